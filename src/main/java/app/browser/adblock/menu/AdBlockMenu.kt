/*
 * Builds a browser overflow menu from one inflated layout, shows it in a modal ListPopupWindow,
 * and turns each tap or switch change into an integer action code passed to the listener's
 * onMenuAction. The constructor fills the blocked-ad counter and the switch states from
 * SharedPreferences, then attaches ToggleListener or MenuClickListener instances whose index picks
 * the code to send. The listener field is read only when an event happens, so it can be assigned
 * after construction. MenuAdapter gives the popup that single view as its only row.
 */
package app.browser.adblock.menu

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.ListPopupWindow
import androidx.appcompat.widget.SwitchCompat
import app.browser.ui.BrowserMenuCallback
import app.util.CommonUtils
import com.renlario.adblocker.web.browser.R
import com.renlario.fast.web.browser.ActivityCreator
import com.renlario.fast.web.browser.MainBrowser
import com.renlario.fast.web.browser.SettingsB
import androidx.appcompat.app.AppCompatDelegate

@SuppressLint("SetTextI18n")
class AdBlockMenu(
    val context: Context,
    blockedAdCount: Int,
    val preferences: SharedPreferences
) {

    /**
     * Fully set up in init. Of all the menu actions, only the ad blocker settings click dismisses
     * it from within this class.
     */
    val popupWindow = ListPopupWindow(context)
    /**
     * While this is null, every action that only forwards a code does nothing, and taps on those
     * rows are silently ignored.
     */
    var listener: MenuActionListener? = null

    init {
        val menuView = View.inflate(context, R.layout.menu_checked_view2, null)
        val adBlockSettings = menuView.findViewById<LinearLayout>(R.id.ad_block_settings)
        val adBlockerSwitch = menuView.findViewById<SwitchCompat>(R.id.adBlocker)
        val darkModeSwitch = menuView.findViewById<SwitchCompat>(R.id.night)
        val downloadsLayout = menuView.findViewById<LinearLayout>(R.id.down_nav)
        val historyLayout = menuView.findViewById<LinearLayout>(R.id.hist_nav)
        val bookmarksLayout = menuView.findViewById<LinearLayout>(R.id.bookmark)
        val offlinePagesLayout = menuView.findViewById<LinearLayout>(R.id.offline_nav)
        val textSizeLayout = menuView.findViewById<LinearLayout>(R.id.text_size_nav)
        val blockImagesSwitch = menuView.findViewById<SwitchCompat>(R.id.no_image_nav)
        val removeAdsButton = menuView.findViewById<LinearLayout>(R.id.remove_ads_nav)
        val moreAppsButton = menuView.findViewById<LinearLayout>(R.id.more_apps_nav)
        val settingsButton = menuView.findViewById<LinearLayout>(R.id.settings_nav)
        val adCountTextView = menuView.findViewById<TextView>(R.id.blockedAdCount)
        val closeMenuButton = menuView.findViewById<ImageView>(R.id.exit_app)

        val blockedAdsMessage = context.getString(R.string.ad_blocking_enabled)
        val disabledMessage = context.getString(R.string.ad_blocking_disabled)

        // The message, a space, then the count captured at construction, for example the message
        // followed by " 12" when 12 ads were blocked.
        adCountTextView.text = "$blockedAdsMessage $blockedAdCount"
        // A missing key counts as enabled, so a fresh install starts with the switch on.
        adBlockerSwitch.isChecked = preferences.getBoolean("adblock_key", true)

        if (!adBlockerSwitch.isChecked) {
            adCountTextView.text = disabledMessage
        }

        // Both reads happen before the change listener is attached, so setting the initial state
        // fires no callback and writes nothing back.
        adBlockerSwitch.isChecked = preferences.getBoolean("adblock_key", true)
        // Saves the new state, then sends code 0. Turning the switch back on restores the count
        // from when the menu was built, not a live count.
        adBlockerSwitch.setOnCheckedChangeListener { _, isChecked ->
            CommonUtils.putBooleanPreference(preferences, "adblock_key", isChecked)
            (listener as BrowserMenuCallback?)?.onMenuAction(0)

            if (isChecked) {
                adCountTextView.text = "$blockedAdsMessage $blockedAdCount"
            } else {
                adCountTextView.text = disabledMessage
            }
        }

        val appTheme = preferences.getString("app_theme", "0")
        // Only the stored value "1" checks the switch. A missing key reads as "0", so the switch
        // starts unchecked.
        darkModeSwitch.isChecked = appTheme.equals("1")

        darkModeSwitch.setOnCheckedChangeListener(ToggleListener(0, this))
        // Row-to-code mapping: downloads through text size send 2 to 6, remove ads sends 8, more
        // apps 9, settings 10, exit 123. The ad blocker settings row opens an activity instead of
        // sending a code.
        downloadsLayout.setOnClickListener(MenuClickListener(4, this)) // Downloads
        historyLayout.setOnClickListener(MenuClickListener(5, this)) // History
        bookmarksLayout.setOnClickListener(MenuClickListener(6, this)) // Bookmarks
        offlinePagesLayout.setOnClickListener(MenuClickListener(7, this)) // Offline Pages
        textSizeLayout.setOnClickListener(MenuClickListener(8, this)) // Text Size
        blockImagesSwitch.isChecked = preferences.getBoolean(context.getString(R.string.sp_images), false)
        blockImagesSwitch.setOnCheckedChangeListener(ToggleListener(1, this))
        removeAdsButton.setOnClickListener(MenuClickListener(9, this)) // Remove Ads
        moreAppsButton.setOnClickListener(MenuClickListener(0, this)) // More Your Apps
        settingsButton.setOnClickListener(MenuClickListener(1, this)) // Settings
        closeMenuButton.setOnClickListener(MenuClickListener(2, this)) // Exit app
        adBlockSettings.setOnClickListener(MenuClickListener(3, this)) // Ad Blocker Settings


        val backgroundDrawable = context.getDrawable(R.drawable.crop_bag)
        // The background is cleared before the drawable is set.
        popupWindow.setBackgroundDrawable(null)
        popupWindow.setBackgroundDrawable(backgroundDrawable)

        // On API 23 and lower the popup gets a custom animation and moves up 45dp; on newer
        // versions it moves down 45dp. For example, at density 2.0 the offset is -90 or +90 px.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            popupWindow.setAnimationStyle(R.style.popupAnimation5)
            popupWindow.setVerticalOffset((context.resources.displayMetrics.density * -45f).toInt())
        } else {
            popupWindow.setVerticalOffset((context.resources.displayMetrics.density * 45f).toInt())
        }

        // 220dp wide, so 660 px at density 3.0.
        popupWindow.width = (context.resources.displayMetrics.density * 220f).toInt()
        popupWindow.setModal(true)
        // The whole menu is handed over as the adapter's single item.
        popupWindow.setAdapter(MenuAdapter(menuView))
    }

    /**
     * Index 0 is the dark mode switch and index 1 is the block images switch; any other index
     * throws.
     */
    private class ToggleListener(private val index: Int, val menu: AdBlockMenu) : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
            when (index) {
                0 -> {
                    (menu.listener as BrowserMenuCallback?)?.onMenuAction(1)

                    // Flips on the stored theme, not on isChecked: "1" becomes "2" with setDefaultNightMode(-1),
                    // anything else becomes "1" with setDefaultNightMode(2).
                    if (menu.preferences.getString("app_theme", "0").equals("1", false)) {
                        menu.preferences.edit()?.putString("app_theme", "2")?.apply()
                        AppCompatDelegate.setDefaultNightMode(-1)
                    } else {
                        menu.preferences.edit()?.putString("app_theme", "1")?.apply()
                        AppCompatDelegate.setDefaultNightMode(2)
                    }

                    // Requires the menu's context to be a MainBrowser; with any other context this
                    // cast throws ClassCastException.
                    ActivityCreator.applyActivityAnimation(menu.context as MainBrowser)
                }

                // Only sends code 7. The images preference is read in init but not written here.
                1 -> (menu.listener as BrowserMenuCallback?)?.onMenuAction(7)
                else -> throw NullPointerException()
            }
        }

    }

    /**
     * The index, fixed when the listener is created in init, selects the branch. Each branch
     * either forwards a code or, for index 3, starts the settings activity.
     */
    private class MenuClickListener(private val index: Int, private val menu: AdBlockMenu) : View.OnClickListener {

        override fun onClick(view: View?) {
            when (index) {
                0 -> (menu.listener as BrowserMenuCallback?)?.onMenuAction(9)
                1 -> (menu.listener as BrowserMenuCallback?)?.onMenuAction(10)
                2 -> (menu.listener as BrowserMenuCallback?)?.onMenuAction(123)
                3 -> {
                    // FLAG_ACTIVITY_NEW_TASK lets startActivity work from any Context, and the
                    // action string marks this launch as aimed at the ad block settings.
                    val settingsIntent = Intent(menu.context, SettingsB::class.java)
                    settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    settingsIntent.setAction("to_adblock_settings")
                    menu.context.startActivity(settingsIntent)
                    ActivityCreator.applyActivityAnimation(menu.context as MainBrowser)
                    menu.popupWindow.dismiss()
                }
                4 -> (menu.listener as BrowserMenuCallback?)?.onMenuAction(2)
                5 -> (menu.listener as BrowserMenuCallback?)?.onMenuAction(3)
                6 -> (menu.listener as BrowserMenuCallback?)?.onMenuAction(4)
                7 -> (menu.listener as BrowserMenuCallback?)?.onMenuAction(5)
                8 -> (menu.listener as BrowserMenuCallback?)?.onMenuAction(6)
                9 -> (menu.listener as BrowserMenuCallback?)?.onMenuAction(8)

                else -> throw NullPointerException()
            }
        }
    }

    /**
     * getCount always returns 1 and getView returns the same view every time, ignoring
     * convertView. getItem and getItemId return placeholder values, null and 0.
     */
    private class MenuAdapter(private val menuView: View) : BaseAdapter() {

        override fun getCount(): Int = 1
        override fun getItem(position: Int): Any? = null
        override fun getItemId(position: Int): Long = 0
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View = menuView

    }

    /**
     * Codes come from the mappings in init and the two listener classes, for example 123 for the
     * exit button.
     */
    interface MenuActionListener {
        fun onMenuAction(id: Int)
    }
}
