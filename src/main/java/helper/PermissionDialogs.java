/*
 * Wraps PermissionUtils for the storage and microphone requests and for fetching the two
 * explanation strings. Each request passes rationale, deny and listener on to PermissionUtils and
 * returns its boolean result unchanged.
 */
package helper;

import android.Manifest;
import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.obtalin.util.PermissionUtils;

/**
 * Permission requests that explain themselves: the rationale text (getTitle) is shown when the
 * system allows asking again, the deny text (getMessage) when it was refused for good.
 */
public class PermissionDialogs {

    public static String getTitle(Activity activity, int messageRes) {
        // The argument order differs between the two PermissionUtils calls: getRejectMessage takes
        // the id first, getNeverAskAgainMessage takes the activity first.
        return PermissionUtils.getRejectMessage(messageRes, activity);
    }

    public static String getMessage(Activity activity, int messageRes) {
        return PermissionUtils.getNeverAskAgainMessage(activity, messageRes);
    }

    /** Request code 3, as BaseActivity expects for storage. */
    public static boolean requestStoragePermission(FragmentActivity activity, String rationale, String deny,
                                                   PermissionUtils.OnPermissionHandlerListener listener) {
        // The AutoPermissionHandlerListener wrapper carries both texts along with listener;
        // WRITE_EXTERNAL_STORAGE is the only permission requested.
        return PermissionUtils.checkAndRequestPermissions(activity, 3,
                new PermissionUtils.AutoPermissionHandlerListener(activity, rationale, deny, listener),
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Request code 2, as the singing screen expects for the microphone. */
    public static boolean requestRecordPermission(FragmentActivity activity, String rationale, String deny,
                                                  PermissionUtils.OnPermissionHandlerListener listener) {
        return PermissionUtils.requestRecordAudio(activity, rationale, deny, listener);
    }
}
