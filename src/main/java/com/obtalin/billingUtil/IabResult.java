/*
 * Immutable pair of a billing response code and a message built from it.
 */
package com.obtalin.billingUtil;

/**
 * Outcome of a billing call: the response code and a message that names it.
 */
public class IabResult {
    public final int response;
    public final String message;

    public IabResult(int response, String message) {
        this.response = response;
        // Example: (5, "Failed") gives "Failed (response: 5)". A null or blank message with code 5
        // gives "Response code 5".
        this.message = (message == null || message.trim().isEmpty())
                ? "Response code " + response
                : message + " (response: " + response + ")";
    }

    public String getMessage() {
        return message;
    }
}
