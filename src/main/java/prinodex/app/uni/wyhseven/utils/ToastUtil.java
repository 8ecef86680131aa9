/*
 * Shows text through one shared Toast that is reused on every call, so a new message replaces the
 * one on screen rather than queuing behind it.
 */
package prinodex.app.uni.wyhseven.utils;

import android.view.Gravity;
import android.widget.Toast;

import prinodex.app.uni.wyhseven.App;

public class ToastUtil {
    private static Toast toast;
    public static void toast(String msg, int toastLength) {
        toast(msg, toastLength, Gravity.BOTTOM);
    }
    public static void toastLong(String msg) {
        toast(msg, Toast.LENGTH_LONG);
    }

    public static void toastMiddle(String msg) {
        toast(msg, Toast.LENGTH_LONG, Gravity.CENTER);
    }

    public static void toastShort(String msg) {
        toast(msg, Toast.LENGTH_SHORT);
    }

    public static void toast(Object msg, int toastLength, int gravity) {
        if (msg == null) {
            // Null shows as empty text.
            msg = "";
        }
        String msgStr = msg.toString();
        if (toast != null) {
            toast.setText(msgStr);
        } else {
            // Created once with the application context; later calls only change the text, so the
            // first call's length stays.
            toast = Toast.makeText(App.getApp(), msgStr, toastLength);
        }
        // The 100 px vertical offset applies to any gravity.
        toast.setGravity(gravity, 0, 100);
        toast.show();
    }
    public static void toastHide() {
        if(toast!=null){
            toast.cancel();
        }
    }

}
