/*
 * show and showTip go through TipHelper, while showWithGravity builds its own short toast from the
 * app's available context.
 */
package helper;

import android.widget.Toast;

import com.obtalin.AppApplication;
import com.obtalin.util.TipHelper;

/**
 * Short toasts of string resources.
 */
public class ToastUtils {

    public static void show(int resId) {
        TipHelper.showStringRes(resId, Toast.LENGTH_SHORT);
    }

    public static void showTip(int resId) {
        TipHelper.showTip(resId, Toast.LENGTH_SHORT);
    }

    public static void showWithGravity(int resId, int gravity) {
        Toast toast = Toast.makeText(AppApplication.getAvalibleContext(), resId, Toast.LENGTH_SHORT);
        // Zero x and y offsets place the toast flush against the edge that gravity names.
        toast.setGravity(gravity, 0, 0);
        toast.show();
    }
}
