/*
 * Shows the browser's open tabs as two grids, one for normal tabs and one for private tabs
 * (App.privateTabs), and lets the user switch between them, select a tab, reorder, close tabs or
 * open a menu. Which grid is shown depends on the "Private_br" shared preference, which only
 * animateModeSwitch changes. On each switch it also turns WebView cookie acceptance on or off and
 * asks the MainBrowser host to apply its private-browsing flag. Both adapters send their callbacks
 * to this fragment as its DragListener. onItemClear deletes the closed tab's saved state through
 * HistoryDao, records closed normal tabs as recently closed, and selects a neighbouring tab.
 * Layout runs in two columns, or three compact columns on a wide screen or in landscape, and it
 * can only be rebuilt after onViewCreated has set up the views and adapters.
 */
package app.browser.adblock.menu

import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.SharedPreferences
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.preference.PreferenceManager
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.webkit.CookieManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import app.browser.lists.TabsAdapter
import app.browser.view.DragListener
import app.browser.view.SwipeCallback
import app.browser.view.BrowserUtils
import app.history.HistoryDao

import com.renlario.adblocker.web.browser.R
import com.renlario.fast.web.browser.ActivityCreator
import com.renlario.fast.web.browser.App
import com.renlario.fast.web.browser.MainBrowser

import java.lang.ref.WeakReference

import org.greenrobot.eventbus.EventBus

class TabFragment : Fragment(), View.OnClickListener, DragListener {

    /**
     * Set by onMove and by every mode switch; it makes onDragStarted reselect a tab even when its
     * position matches MainBrowser.currentTabIndex. onDragStarted clears it after each selection.
     */
    var modified: Boolean = false
    /**
     * Becomes true in onViewCreated once the adapters and recyclers exist; updateLayout checks it
     * before touching those lateinit fields.
     */
    var ready: Boolean = false
    @JvmField var paused = false
    /**
     * Stored by updateLayout and read by onViewCreated, so a call made before the view exists
     * still picks the span count and compact mode.
     */
    var wideLayout = false
    /**
     * Only one of the two recyclers is visible at a time, chosen from the current mode.
     */
    lateinit var normalTabRecycler: RecyclerView
    lateinit var secretTabRecycler: RecyclerView
    lateinit var normalTabAdapter: TabsAdapter
    lateinit var secretTabAdapter: TabsAdapter
    lateinit var addTabButton: AppCompatImageButton
    lateinit var clearAllView: AppCompatImageView
    /**
     * Each helper is attached to its own recycler and is also handed to the matching adapter as
     * its listener.
     */
    lateinit var touchHelper: ItemTouchHelper
    lateinit var sTouchHelper: ItemTouchHelper
    lateinit var tabButton: AppCompatImageButton
    /**
     * Shows the size of the active mode's list: App.tabs in normal mode, App.privateTabs in
     * private mode.
     */
    lateinit var tabNumberView: TextView
    /**
     * Assigned in onViewCreated; isPrivateMode and any code that calls it will throw
     * UninitializedPropertyAccessException before then.
     */
    lateinit var preferences: SharedPreferences

    /**
     * Never assigned here, so the owner must set it before the user taps the tab button or selects
     * or closes a tab.
     */
    lateinit var listener: BrowserTab.BrowserTabListener
    /**
     * Created once per view; onItemClear opens it before each deletion and closes its helper
     * afterwards.
     */
    lateinit var monitor: HistoryDao
    /**
     * The tab treated as the one on screen; onItemClear compares a closed tab with it by identity
     * (===) to decide whether to reset the progress bar.
     */
    lateinit var session: BrowserTab

    /**
     * Only ever leaves private mode and does nothing in normal mode; the tab button calls it when
     * the private list is empty.
     */
    fun resetMode() {
        if (isPrivateMode()) animateModeSwitch()
    }

    /**
     * A missing key counts as normal mode.
     */
    fun isPrivateMode() = preferences.getBoolean("Private_br", false)

    /**
     * Both branches refresh MainBrowser.screenHeight and screenWidth. Only after onViewCreated
     * (ready) do they switch the adapters' compact flag and install new grids: three columns when
     * largeScreen is true, otherwise two.
     */
    fun updateLayout(context: Context, largeScreen: Boolean) {
        wideLayout = largeScreen
        if (wideLayout) {
            val displayMetrics = DisplayMetrics()
            // The context must be an Activity, or the cast throws ClassCastException.
            val m = (context as Activity).window.windowManager
            m.defaultDisplay.getMetrics(displayMetrics)
            MainBrowser.screenHeight = displayMetrics.heightPixels
            MainBrowser.screenWidth = displayMetrics.widthPixels
            if (ready) {
                normalTabAdapter.compactMode = true
                secretTabAdapter.compactMode = true
                val layoutManager = GridLayoutManager(context, 3, RecyclerView.VERTICAL, false)
                val sManager = GridLayoutManager(context, 3, RecyclerView.VERTICAL, false)
                secretTabRecycler.layoutManager = sManager
                normalTabRecycler.layoutManager = layoutManager
                // Detaching and reattaching the adapters discards item views built for the old
                // mode, so every row is bound again with the new compactMode flags.
                normalTabRecycler.adapter = null
                secretTabRecycler.adapter = null
                secretTabRecycler.adapter = secretTabAdapter
                normalTabRecycler.adapter = normalTabAdapter
                normalTabAdapter.notifyDataSetChanged()
                secretTabAdapter.notifyDataSetChanged()
            }
        } else {
            val displayMetrics = DisplayMetrics()
            val m = (context as Activity).window.windowManager
            m.defaultDisplay.getMetrics(displayMetrics)
            MainBrowser.screenHeight = displayMetrics.heightPixels
            MainBrowser.screenWidth = displayMetrics.widthPixels
            if (ready) {
                normalTabAdapter.compactMode = false
                secretTabAdapter.compactMode = false
                val layoutManager = GridLayoutManager(context, 2, RecyclerView.VERTICAL, false)
                val sManager = GridLayoutManager(context, 2, RecyclerView.VERTICAL, false)
                secretTabRecycler.layoutManager = sManager
                normalTabRecycler.layoutManager = layoutManager
                normalTabRecycler.adapter = null
                secretTabRecycler.adapter = null
                secretTabRecycler.adapter = secretTabAdapter
                normalTabRecycler.adapter = normalTabAdapter
                normalTabAdapter.notifyDataSetChanged()
                secretTabAdapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * Switches modes based on the stored preference, which is written only when the final
     * animation ends. isPrivateMode therefore still reports the old mode while the animation runs,
     * and calling this again during that time starts the same direction again.
     */
    fun animateModeSwitch() {
        if (isPrivateMode()) {
            timber.Timber.d("Get called outside")
            // Leave private mode: fade out the private list, then slide the normal list in
            secretTabRecycler.clearAnimation()
            // The slide-in of the normal list starts from this fade-out's onAnimationStart, so the
            // two animations run together rather than one after the other.
            val animation2 = AnimationUtils.loadAnimation(
                context,
                R.anim.fade_out
            )
            secretTabRecycler.startAnimation(animation2)
            animation2.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {
                    normalTabRecycler.clearAnimation()
                    val animation1 = AnimationUtils.loadAnimation(
                        context,
                        R.anim.slide_right
                    )
                    normalTabRecycler.startAnimation(animation1)
                    animation1.setAnimationListener(object : Animation.AnimationListener {
                        override fun onAnimationStart(animation: Animation) {
                            // The normal list becomes visible as it starts sliding in, while the
                            // private list stays visible until the slide ends.
                            normalTabRecycler.visibility = View.VISIBLE
                            timber.Timber.d("Get called")
                        }

                        override fun onAnimationEnd(animation: Animation) {
                            timber.Timber.d("get Called end")
                            secretTabRecycler.visibility = View.GONE
                            modified = true
                            preferences.edit().putBoolean("Private_br", false).apply()
                            // Cookies come back only if the user's cookie preference (default
                            // true) allows them, so leaving private mode keeps a user's opt-out.
                            if (preferences.getBoolean(getString(R.string.sp_cookies), true)) {
                                CookieManager.getInstance().setAcceptCookie(true)
                            }
                            // Counts App.tabs, because the mode is normal from this point.
                            val tabCount = App.tabs.size
                            tabNumberView.text = tabCount.toString()
                            // The host must be a MainBrowser; the flag is applied after the
                            // preference write above, so it runs once the mode has already
                            // changed.
                            val weakReference = WeakReference(context as MainBrowser)
                            val activityReference: ActivityCreator = weakReference.get()!!
                            activityReference.applyPrivateBrowsingFlag()
                        }

                        override fun onAnimationRepeat(animation: Animation) {}
                    })
                }

                override fun onAnimationEnd(animation: Animation) {}

                override fun onAnimationRepeat(animation: Animation) {}
            })
        } else {
            normalTabRecycler.clearAnimation()
            val animation = AnimationUtils.loadAnimation(
                context,
                R.anim.slide_left
            )
            normalTabRecycler.startAnimation(animation)
            animation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {
                    // An empty private list stays hidden, so the switch ends on an empty area
                    // rather than an empty grid.
                    if (App.privateTabs.size == 0) secretTabRecycler.visibility = View.GONE
                    else secretTabRecycler.visibility = View.VISIBLE
                }

                override fun onAnimationEnd(animation: Animation) {
                    normalTabRecycler.visibility = View.GONE
                    modified = true
                    // The mode becomes private only once the normal list has slid out; cookie
                    // acceptance is then turned off whatever the cookie preference says.
                    preferences.edit().putBoolean("Private_br", true).apply()

                    CookieManager.getInstance().setAcceptCookie(false)
                    secretTabRecycler.clearAnimation()
                    val animation12 = AnimationUtils.loadAnimation(
                        context,
                        R.anim.fade_in
                    )
                    secretTabRecycler.startAnimation(animation12)
                    // Rebinds the private grid so it shows the current contents of App.privateTabs
                    // when it fades in.
                    secretTabAdapter.notifyDataSetChanged()
                    val tabCount = App.privateTabs.size
                    tabNumberView.text = tabCount.toString()
                    val weakReference = WeakReference(context as MainBrowser)
                    val activityReference: ActivityCreator = weakReference.get()!!
                    activityReference.applyPrivateBrowsingFlag()
                }

                override fun onAnimationRepeat(animation: Animation) {}
            })
        }
    }

    /**
     * A null view is ignored; each id maps to one action.
     */
    override fun onClick(v: View?) {
        if (v != null) {
            when (v.id) {
                // Opening a tab goes through the EventBus to MainBrowser as a MessageEvent
                // carrying the single string "addTab".
                R.id.addTab -> EventBus.getDefault().post(MainBrowser.MessageEvent(arrayOf<Any>("addTab")))
                R.id.tab_button -> {
                    when {
                        // Out of tabs while in private mode
                        isPrivateMode() && App.privateTabs.size == 0 -> resetMode()
                        else -> listener.showTabs()
                    }
                }

                R.id.clear_al -> {
                    val popUpView =
                        View.inflate(activity, R.layout.tab_pop_up, null)
                    val recentlyClosed =
                        popUpView.findViewById<LinearLayout>(R.id.recently_closed)
                    val modeRow = popUpView.findViewById<LinearLayout>(R.id.tab_mode)
                    val clearAll = popUpView.findViewById<LinearLayout>(R.id.clear_All)
                    val modeIcon = popUpView.findViewById<ImageView>(R.id.mode_icon)
                    val modeText = popUpView.findViewById<TextView>(R.id.mode_text)
                    popUpView.setBackgroundResource(R.drawable.pop_shadow)
                    val popUp = PopupWindow(
                        popUpView,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    // Rows are told apart by the code passed to TabPopupClickListener: 0 for the
                    // mode row and 1 for recently closed tabs. The clear-all row has its own
                    // listener, and every listener gets the popup so it can dismiss it.
                    modeRow.setOnClickListener(TabPopupClickListener(0, this, popUp))
                    recentlyClosed.setOnClickListener(
                        TabPopupClickListener(
                            1,
                            this,
                            popUp
                        )
                    )
                    clearAll.setOnClickListener(
                        CloseAllTabsClickListener(
                            this,
                            popUp
                        )
                    )

                    // In private mode the mode row reads as a way back to normal mode, with a back
                    // arrow.
                    if (isPrivateMode()) {
                        modeIcon.setImageResource(R.drawable.ic_arrow_back_black_24dp)
                        modeText.text = getString(R.string.back_to_normal_mode)
                    }
                    // A focusable PopupWindow with a background drawable is dismissed by touches
                    // outside it; the transparent drawable leaves the pop_shadow background
                    // visible.
                    popUp.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                    popUp.isFocusable = true
                    // Negative offsets of 150 dp on both axes move the menu up and to the left of
                    // the anchor button.
                    popUp.showAsDropDown(
                        clearAllView,
                        (-BrowserUtils.dpToPx(activity, 150f)).toInt(),
                        (-BrowserUtils.dpToPx(activity, 150f)).toInt()
                    )
                }
            }
        }
    }

    /**
     * Follows updateLayout's rebuild, but the choice comes from orientation: landscape gives three
     * compact columns, anything else two. wideLayout is not updated here, so a later onViewCreated
     * still uses the value last given to updateLayout.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            val displayMetrics = DisplayMetrics()
            val m = requireActivity().window.windowManager
            m.defaultDisplay.getMetrics(displayMetrics)
            MainBrowser.screenHeight = displayMetrics.heightPixels
            MainBrowser.screenWidth = displayMetrics.widthPixels
            // Uses isAdded rather than ready as its guard.
            if (isAdded) {
                normalTabAdapter.compactMode = true
                secretTabAdapter.compactMode = true
                val layoutManager = GridLayoutManager(context, 3, RecyclerView.VERTICAL, false)
                val sManager = GridLayoutManager(context, 3, RecyclerView.VERTICAL, false)
                secretTabRecycler.layoutManager = sManager
                normalTabRecycler.layoutManager = layoutManager
                normalTabRecycler.adapter = null
                secretTabRecycler.adapter = null
                secretTabRecycler.adapter = secretTabAdapter
                normalTabRecycler.adapter = normalTabAdapter
                normalTabAdapter.notifyDataSetChanged()
                secretTabAdapter.notifyDataSetChanged()
            }
        } else {
            val displayMetrics = DisplayMetrics()
            val m = requireActivity().window.windowManager
            m.defaultDisplay.getMetrics(displayMetrics)
            MainBrowser.screenHeight = displayMetrics.heightPixels
            MainBrowser.screenWidth = displayMetrics.widthPixels
            if (isAdded) {
                normalTabAdapter.compactMode = false
                secretTabAdapter.compactMode = false
                val layoutManager = GridLayoutManager(context, 2, RecyclerView.VERTICAL, false)
                val sManager = GridLayoutManager(context, 2, RecyclerView.VERTICAL, false)
                secretTabRecycler.layoutManager = sManager
                normalTabRecycler.layoutManager = layoutManager
                normalTabRecycler.adapter = null
                secretTabRecycler.adapter = null
                secretTabRecycler.adapter = secretTabAdapter
                normalTabRecycler.adapter = normalTabAdapter
                normalTabAdapter.notifyDataSetChanged()
                secretTabAdapter.notifyDataSetChanged()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Only inflates the layout; all views are looked up and wired in onViewCreated.
        return inflater.inflate(R.layout.tab_fragment, container, false)
    }

    /**
     * Positions are ignored; any reorder just forces the next tap on the current position to
     * reselect.
     */
    override fun onMove(fromPosition: Int, toPosition: Int) {
        modified = true
    }

    override fun onPause() {
        super.onPause()
        // MainBrowser.showPanel clears this flag before each opening of the panel, so onResume
        // refreshes the panel when it opens, not when the app comes back from the background.
        paused = true
        timber.Timber.d("onPause")
    }

    override fun onResume() {
        super.onResume()
        // When paused is false, the visible grid and the tab count are set again from the stored
        // mode.
        if (isAdded && !paused) {
            when {
                isPrivateMode() -> {
                    secretTabRecycler.visibility = View.VISIBLE
                    normalTabRecycler.visibility = View.GONE
                    secretTabAdapter.notifyDataSetChanged()
                }
                else -> {
                    secretTabRecycler.visibility = View.GONE
                    normalTabRecycler.visibility = View.VISIBLE
                    normalTabAdapter.notifyDataSetChanged()
                }
            }
            // Handler() binds to the main looper here, and the mode is read again when the scroll
            // runs 350 ms later, so it follows a switch made in between.
            Handler().postDelayed({
                when {
                    isPrivateMode() -> secretTabRecycler.smoothScrollToPosition(MainBrowser.currentTabIndex)
                    else -> normalTabRecycler.smoothScrollToPosition(MainBrowser.currentTabIndex)
                }
            }, 350)
            val tab = when {
                isPrivateMode() -> App.privateTabs.size
                else -> App.tabs.size
            }
            tabNumberView.text = tab.toString()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val activity = requireActivity()
        // Must come first: isPrivateMode, called just below, reads this field.
        preferences = PreferenceManager.getDefaultSharedPreferences(activity)
        monitor = HistoryDao(activity)
        // If the selected position is out of range for the current list, session is the tab the
        // browser shows.
        try {
            session = if (isPrivateMode()) App.privateTabs[MainBrowser.currentTabIndex] else App.tabs[MainBrowser.currentTabIndex]
        } catch (e: Exception) {
            session = (activity as MainBrowser).currentTab
        }
        normalTabAdapter = TabsAdapter(activity)
        // Only the private adapter is given a list here; the normal adapter is built from the
        // activity alone.
        secretTabAdapter = TabsAdapter(activity, App.privateTabs)
        val layoutManager = GridLayoutManager(activity, 2, RecyclerView.VERTICAL, false)
        val sManager = GridLayoutManager(activity, 2, RecyclerView.VERTICAL, false)
        // A wide layout stored before the view existed gives three columns from the start, with no
        // rebuild needed.
        if (wideLayout) {
            sManager.spanCount = 3
            layoutManager.spanCount = 3
        }
        val secretItemHelperCallback = SwipeCallback(secretTabAdapter)
        val normalItemHelperCallback = SwipeCallback(normalTabAdapter)
        sTouchHelper = ItemTouchHelper(secretItemHelperCallback)
        touchHelper = ItemTouchHelper(normalItemHelperCallback)
        secretTabRecycler = view.findViewById(R.id.s_tab_Recycle)
        normalTabRecycler = view.findViewById(R.id.tab_recycle)
        sManager.isSmoothScrollbarEnabled = true
        addTabButton = view.findViewById(R.id.addTab)
        clearAllView = view.findViewById(R.id.clear_al)
        val tipText = view.findViewById<LinearLayout>(R.id.notice_content)
        tabButton = view.findViewById(R.id.tab_button)
        tabNumberView = view.findViewById(R.id.tab_number)
        tabButton.setOnClickListener(this)
        addTabButton.setOnClickListener(this)
        clearAllView.setOnClickListener(this)
        secretTabRecycler.layoutManager = sManager
        normalTabAdapter.listener = touchHelper
        // Set before the normal recycler gets its layout manager and adapter, but everything below
        // runs in this same main-thread call, so updateLayout cannot see the partial state.
        ready = true
        secretTabAdapter.listener = sTouchHelper
        (normalTabRecycler.itemAnimator!! as SimpleItemAnimator).supportsChangeAnimations = false
        (secretTabRecycler.itemAnimator!! as SimpleItemAnimator).supportsChangeAnimations = false
        normalTabRecycler.layoutManager = layoutManager
        normalTabRecycler.adapter = normalTabAdapter
        secretTabRecycler.adapter = secretTabAdapter
        // attach the touch helpers to their recyclers
        touchHelper.attachToRecyclerView(normalTabRecycler)
        sTouchHelper.attachToRecyclerView(secretTabRecycler)
        // Compact cells match the three-column grid chosen above.
        normalTabAdapter.compactMode = wideLayout
        secretTabAdapter.compactMode = wideLayout
        when {
            isPrivateMode() -> {
                secretTabRecycler.visibility = View.VISIBLE
                normalTabRecycler.visibility = View.GONE
                secretTabAdapter.notifyDataSetChanged()
            }
            else -> {
                secretTabRecycler.visibility = View.GONE
                normalTabRecycler.visibility = View.VISIBLE
                normalTabAdapter.notifyDataSetChanged()
            }
        }
        // Both adapters get this fragment as moveHandler; it supplies DragListener's onMove,
        // onDragStarted and onItemClear.
        normalTabAdapter.moveHandler = this
        secretTabAdapter.moveHandler = this
    }

    /**
     * Selects a tab. For example, with currentTabIndex 2, tapping position 2 with modified false
     * only calls showTabs. After a drag, modified is true, so the tab is selected again and the
     * session is reloaded and resumed.
     */
    override fun onDragStarted(itemView: View?, session: BrowserTab?, position: Int) {
        when {
            // The selected tab is already the current one
            MainBrowser.currentTabIndex == position && !modified -> listener.showTabs()
            isPrivateMode() -> {
                listener.selectTab(session)
                listener.showTabs()
                // Read after selectTab, from MainBrowser.currentTabIndex rather than from the
                // session argument.
                this.session = App.privateTabs[MainBrowser.currentTabIndex]
                this.session.resume()
            }
            else -> {
                listener.selectTab(session)
                listener.showTabs()
                this.session = App.tabs[MainBrowser.currentTabIndex]
                this.session.resume()
            }
        }
        modified = false
    }

    /**
     * Closes the tab at position in the active list, updates storage, and then selects a tab from
     * the list that remains.
     */
    override fun onItemClear(position: Int) {
        // The host must be a MainBrowser; its progress bar is the one reset below.
        val progressBar = WeakReference(context as MainBrowser).get()!!.progressBar
        // Branches on the Boolean's string form, "true" or "false", so exactly one arm runs.
        when (isPrivateMode().toString()){
            "true" -> {
                val wvc = secretTabAdapter.getTab(position)
                // Check first if you are the visible tab
                if (wvc === session) {
                    val webView = session.customWebView
                    if (!webView.isFullyLoaded) {
                        progressBar.visibility = View.INVISIBLE
                        progressBar.progress = 0
                    }
                }
                // Private tabs only have their saved state deleted, with no recently-closed
                // record.
                monitor.open(true)
                monitor.deleteSavedTab(wvc.tabId)
                monitor.helper.close()
                secretTabAdapter.removeTab(secretTabAdapter.getTab(position))
                secretTabAdapter.notifyItemRemoved(position)
            }
            "false" -> {
                val wvc = normalTabAdapter.getTab(position)
                if (wvc === session) {
                    val webView = session.customWebView
                    if (!webView.isFullyLoaded) {
                        progressBar.visibility = View.INVISIBLE
                        progressBar.progress = 0
                    }
                }
                // Pauses the tab held as session, whether or not it is the one being closed.
                session.pause()
                monitor.open(true)
                val tabId: Int = wvc.tabId
                val title: String? = wvc.title
                // remember the closed tab so it can be reopened
                if (title != null && title.isNotEmpty() && tabId != -1) {
                    val values = ContentValues()
                    values.put("closed_tab_id", tabId)
                    values.put("closed_tab_title", title)
                    monitor.db.insert("recently_closed", null, values)
                }
                monitor.deleteSavedTab(wvc.tabId)
                monitor.helper.close()
                // The tab is looked up again by position and removed through the adapter, then the
                // removal is animated at the same position.
                normalTabAdapter.removeTab(normalTabAdapter.getTab(position))
                normalTabAdapter.notifyItemRemoved(position)
            }
        }
        when {
            isPrivateMode() -> when {
                // there are private tabs left
                App.privateTabs.listIterator().hasNext() -> {
                    // Now the last index of the shortened list. Position 0 selects the tab that
                    // moved into slot 0. A single remaining tab (index 0) is selected otherwise.
                    // In all other cases the left neighbour is selected. Example: closing position
                    // 2 of 4 tabs leaves 3, so closingLast is 2 and index 1 is selected.
                    val closingLast = App.privateTabs.size - 1
                    when {
                        closingLast == 0 || position == 0 -> when {
                            position == 0 -> {
                                listener.selectTab(App.privateTabs[position])
                                // Redraws the highlight, then rebinds the newly current cell.
                                secretTabAdapter.refreshCurrentTab()
                                secretTabAdapter.refreshTab(secretTabAdapter.getTab(MainBrowser.currentTabIndex))
                                session = App.privateTabs[MainBrowser.currentTabIndex]
                                // and also resume
                                session.resume()
                            }
                            else -> {
                                listener.selectTab(App.privateTabs[closingLast])
                                secretTabAdapter.refreshCurrentTab()
                                secretTabAdapter.refreshTab(secretTabAdapter.getTab(MainBrowser.currentTabIndex))
                                session = App.privateTabs[MainBrowser.currentTabIndex]
                                session.resume()
                            }
                        }
                        else -> {
                            listener.selectTab(App.privateTabs[position - 1])
                            secretTabAdapter.refreshCurrentTab()
                            secretTabAdapter.refreshTab(secretTabAdapter.getTab(MainBrowser.currentTabIndex))
                            session = App.privateTabs[MainBrowser.currentTabIndex]
                            session.resume()
                        }
                    }
                }
                else -> {
                    // Private mode stays on with an empty, hidden grid, and the count shows 0. The
                    // next tap on the tab button then calls resetMode and returns to normal mode.
                    secretTabRecycler.visibility = View.GONE
                    val tab = when {
                        isPrivateMode() -> App.privateTabs.size
                        else -> App.tabs.size
                    }
                    tabNumberView.text = tab.toString()
                }
            }
            else -> when {
                // there are normal tabs left
                App.tabs.listIterator().hasNext() -> {
                    // Same choice as the private branch. For example, closing position 1 of 2 tabs
                    // leaves closingLast 0, so index 0 is selected.
                    val closingLast = App.tabs.size - 1
                    when {
                        closingLast == 0 || position == 0 -> when {
                            position == 0 -> {
                                listener.selectTab(App.tabs[position])
                                normalTabAdapter.refreshCurrentTab()
                                normalTabAdapter.refreshTab(normalTabAdapter.getTab(MainBrowser.currentTabIndex))
                                // and also resume
                                session = App.tabs[MainBrowser.currentTabIndex]
                                session.resume()
                            }
                            else -> {
                                listener.selectTab(App.tabs[closingLast])
                                normalTabAdapter.refreshCurrentTab()
                                normalTabAdapter.refreshTab(normalTabAdapter.getTab(MainBrowser.currentTabIndex))
                                session = App.tabs[MainBrowser.currentTabIndex]
                                session.resume()
                            }
                        }
                        else -> {
                            listener.selectTab(App.tabs[position - 1])
                            normalTabAdapter.refreshCurrentTab()
                            normalTabAdapter.refreshTab(normalTabAdapter.getTab(MainBrowser.currentTabIndex))
                            session = App.tabs[MainBrowser.currentTabIndex]
                            session.resume()
                        }
                    }
                }
                else -> {
                    // With no normal tabs left, the current tab is cleared and the switcher
                    // closes on a fresh tab.
                    listener.updateTab(null)
                    listener.onAllTabsClosed()
                }
            }
        }
    }

    companion object {
        @JvmField
        val DEFAULT_POSITION = 0
    }
}
