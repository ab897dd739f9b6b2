// Stand-in for Google User Messaging Platform (UMP) ConsentRequestParameters: not served.
package com.google.android.ump;

public class ConsentRequestParameters {
    public static class Builder {
        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
