/*
 * Static helpers with no state, used by the screens before or around their requests.
 * isNetworkConnectedAvail decides whether a request is sent at all, and hideSoftKeyboard runs
 * before the login checks. getDeviceID reads the platform's per-device id. showToast cuts a long
 * toast short with a delayed cancel.
 */
package multi.atoz_multi.recharge.Utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

/**
 * Small helpers shared by the screens: keyboard, connectivity, device id and toasts.
 */
public class Utils {

    /**
     * Hides the soft keyboard from the view that has the focus, if any.
     */
    public static void hideSoftKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        // With no focused view the keyboard is left as it is.
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /**
     * True when the device has an active network that is connected.
     */
    public static boolean isNetworkConnectedAvail(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no active network, which counts as not
        // connected.
        return info != null && info.isConnected();
    }

    /**
     * The device's ANDROID_ID, sent with recharges as deviceId.
     */
    public static String getDeviceID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Shows a toast for about duration milliseconds.
     */
    public static void showToast(Context context, String message, int duration) {
        // The toast starts with LENGTH_LONG, and the delayed cancel only shortens it: a duration
        // of 1500 hides it after about 1.5 s. A duration longer than LENGTH_LONG changes nothing.
        // The no-argument Handler needs the calling thread to have a Looper, such as the main
        // thread.
        final Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
        toast.show();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                toast.cancel();
            }
        }, duration);
    }
}
