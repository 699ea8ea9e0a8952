/*
 * Static helpers for the downloads screen: system bar colouring, speed and ETA text, a solid
 * status bar colour, and short toasts. Light theme means the is_dark string resource does not
 * equal "isDark". In dark theme, animateStatusBarColor and setSystemBarColors do nothing. The two
 * format methods return an empty string for negative input; otherwise they pick the largest unit
 * that reaches 1.
 */
package app.download.ui;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.renlario.adblocker.web.browser.R;

import java.text.DecimalFormat;

public class DownloadUtils {
    /**
     * On Android M and later it fades the status bar from white to color over 500 ms and adds
     * light bar flags. On API 21 and 22 it sets the colour at once, without animation.
     */
    public static void animateStatusBarColor(Activity activity, int color) {
        boolean isLightTheme = !activity.getString(R.string.is_dark).equals("isDark");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && isLightTheme) {
            View decor = activity.getWindow().getDecorView();
            int options = decor.getSystemUiVisibility();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The light-bar flags are set, whatever state they were in.
                options |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
                options |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                ValueAnimator animation = ValueAnimator.ofObject(new ArgbEvaluator(),
                        Color.WHITE, color);
                animation.setDuration(500);
                animation.addUpdateListener(new StatusBarTintListener(activity.getWindow()));
                animation.start();
            } else {
                // SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR belongs to API 26, so this branch adds only
                // the status bar flag.
                options |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                activity.getWindow().setStatusBarColor(color);
                ValueAnimator animation = ValueAnimator.ofObject(new ArgbEvaluator(),
                        Color.WHITE, color);
                animation.setDuration(500);
                animation.addUpdateListener(new StatusBarColorListener(activity.getWindow()));
                animation.start();
            }
            // The flags are written back only after the animation has started.
            activity.getWindow().getDecorView().setSystemUiVisibility(options);
        } else if (Build.VERSION.SDK_INT == 21 && isLightTheme) {
            activity.getWindow().setStatusBarColor(color);
        } else if (Build.VERSION.SDK_INT == 22 && isLightTheme) {
            activity.getWindow().setStatusBarColor(color);
        }
    }

    public static String formatSpeed(Context context, long speed) {
        if (speed < 0) {
            return "";
        }

        // Units step by 1000 and use the ".##" pattern. For example, 2_500_000 gives 2.5 in the MB
        // string, 2_500 gives 2.5 in the KB string, and 999 stays a plain count.
        double muls = (double) speed / (double) 1_000_000;
        if (muls >= 1) {
            DecimalFormat decimalFormat = new DecimalFormat(".##");
            double mbs = (double) speed / (double) 1_000_000;
            return context.getString(R.string.download_speed_mb, decimalFormat.format(mbs));
        }

        double kbs = (double) speed / (double) 1_000;
        if (kbs >= 1) {
            DecimalFormat decimalFormat = new DecimalFormat(".##");
            return context.getString(R.string.download_speed_kb, decimalFormat.format(kbs));
        }

        // Below 1000, the raw long itself is passed to the bytes string.
        return context.getString(R.string.download_speed_bytes, speed);
    }

    public static String formatEta(Context context, long eta) {
        if (eta < 0) {
            return "";
        }

        // The value is divided by 1000 to get seconds, then split into whole hours, minutes and
        // seconds. For example, 3_725_000 gives 3725 s, which is 1 h, 2 min, 5 s, and uses the
        // hours string.
        int seconds = (int) (eta / 1000L);
        long hours = (int) (seconds / 3600);
        seconds = (int) (seconds - (hours * 3600L));
        long minutes = (int) (seconds / 60);
        seconds = (int) (seconds - (minutes * 60L));

        if (hours > 0) {
            return context.getString(R.string.download_eta_hrs, hours, minutes, seconds);
        }

        // Minutes only appear when hours is 0. For example, 59_000 gives just the seconds string
        // with 59.
        if (minutes > 0) {
            return context.getString(R.string.download_eta_min, minutes, seconds);
        }

        return context.getString(R.string.download_eta_sec, seconds);
    }

    /**
     * On M and later it sets the status bar colour, plus the navigation bar colour from O, and
     * adds light bar flags. On API 21 and 22 the status bar becomes gray whatever color is passed.
     */
    public static void setSystemBarColors(Activity activity, int color) {
        boolean isLightTheme = !activity.getString(R.string.is_dark).equals("isDark");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && isLightTheme) {
            View decor = activity.getWindow().getDecorView();
            int options = decor.getSystemUiVisibility();
            // OR sets the flags, so repeated calls give the same result.
            options |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                options |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
                activity.getWindow().setNavigationBarColor(color);
            }

            activity.getWindow().setStatusBarColor(color);
            activity.getWindow().getDecorView().setSystemUiVisibility(options);
        } else if (Build.VERSION.SDK_INT == 21 && isLightTheme) {
            activity.getWindow().setStatusBarColor(Color.GRAY);
        } else if (Build.VERSION.SDK_INT == 22 && isLightTheme) {
            activity.getWindow().setStatusBarColor(Color.GRAY);
        }
    }

    public static void setSolidStatusBarColor(Activity activity, int color) {
        Window window = activity.getWindow();
        // Drawing system bar backgrounds must be enabled and translucent status cleared for
        // setStatusBarColor to take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(color);
    }

    /**
     * Shows a short toast with the given text.
     */
    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
