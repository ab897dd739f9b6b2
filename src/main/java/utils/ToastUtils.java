/*
 * Builds a short toast on the application's available context, places it by the given gravity with
 * no x or y offset, and shows it at once.
 */
package utils;

import android.widget.Toast;

import com.obtalin.AppApplication;

/**
 * Short toasts placed by gravity.
 */
public class ToastUtils {

    public static void show(String text, int gravity) {
        Toast toast = Toast.makeText(AppApplication.getAvalibleContext(), text, Toast.LENGTH_SHORT);
        toast.setGravity(gravity, 0, 0);
        toast.show();
    }
}
