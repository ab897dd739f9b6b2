/*
 * Checked exception carrying an IabResult. Every constructor funnels into the (IabResult,
 * Exception) one, which takes the message from the result and stores the result for getResult.
 */
package com.obtalin.billingUtil;

public class IabException extends Exception {

    public IabException(IabResult r) {
        this(r, null);
    }
    public IabResult getResult() {
        return mResult;
    }
    public IabException(int response, String message) {
        this(new IabResult(response, message));
    }
    public IabException(IabResult r, Exception cause) {
        super(r.getMessage(), cause);
        mResult = r;
    }
    public IabException(int response, String message, Exception cause) {
        this(new IabResult(response, message), cause);
    }

    IabResult mResult;

}
