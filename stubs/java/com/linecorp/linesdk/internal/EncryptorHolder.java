// Stand-in for the LINE SDK EncryptorHolder: the LINE SDK is not served. The stand-in stores no secret, so there is nothing to prepare.
package com.linecorp.linesdk.internal;

import android.content.Context;

public class EncryptorHolder {
    public static void initializeOnWorkerThread(Context context) {
    }
}
