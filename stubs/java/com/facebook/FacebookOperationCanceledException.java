// Stand-in for the Facebook SDK FacebookOperationCanceledException.
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException {
    public FacebookOperationCanceledException(String message) {
        super(message);
    }
}
