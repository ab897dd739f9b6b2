/*
 * Static helpers for share code: looking up a string resource through the application's available
 * context, and checking whether a package is installed.
 */
package app.alravex.share.internal;

import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.TransactionTooLargeException;

import androidx.annotation.StringRes;

import app.alravex.share.DShareActivity;

import com.obtalin.AppApplication;

public class Tools {

    /**
     * Returns null both for id 0 and for an id the resources cannot resolve, so callers must
     * handle null.
     */
    public static String getResourceString(@StringRes int id){
        if(id!=0){
            try{
                return AppApplication.getAvalibleContext().getResources().getString(id);
            }catch (Resources.NotFoundException e){
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    public static boolean isPackageInstalled(DShareActivity activity, String packagename) {
        PackageManager pm = activity.getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (Exception e) {
            // If the GET_ACTIVITIES query fails because the reply was too large for the binder
            // transaction, it retries once with GET_SIGNATURES. Any other failure, including a
            // package that is not found, counts as not installed.
            if(e instanceof TransactionTooLargeException){
                try {
                    pm.getPackageInfo(packagename, PackageManager.GET_SIGNATURES);
                    return true;
                }catch (Exception ee) {
                    return false;
                }
            }
            return false;
        }
    }
}
