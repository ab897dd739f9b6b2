// Stand-in for the Facebook SDK NativeProtocol: reads the error a Facebook share dialog puts in its result intent.
package com.facebook.internal;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;

public final class NativeProtocol {
    public static Bundle getErrorDataFromResultIntent(Intent resultIntent) {
        return resultIntent.getBundleExtra("error");
    }

    public static FacebookException getExceptionFromErrorData(Bundle errorData) {
        if (errorData == null) {
            return null;
        }
        String type = errorData.getString("error_type");
        String description = errorData.getString("error_description");
        if ("UserCanceled".equalsIgnoreCase(type)) {
            return new FacebookOperationCanceledException(description);
        }
        return new FacebookException(description);
    }
}
