/*
 * Abstract base for share targets that holds the share activity they run in and, by default, only
 * logs activity results and any returned data string.
 */
package app.alravex.share.internal;

import android.content.Intent;
import android.util.Log;

import app.alravex.share.DShareActivity;

abstract public class BaseShare implements IShare {
    public DShareActivity activity;

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("BaseShare", "onActivityResult：requestCode == " + requestCode + ", resultCode == " + resultCode);
        if(data!=null){
            Log.e("BaseShare", "data: " + data.getDataString());
        }
    }
}
