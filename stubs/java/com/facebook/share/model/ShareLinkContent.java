// Stand-in for the Facebook SDK ShareLinkContent.
package com.facebook.share.model;

import android.net.Uri;

public final class ShareLinkContent extends ShareContent {
    /**
     * These setters drop their arguments, while the SDK's builder keeps them in the content it
     * shares.
     */
    public static class Builder {
        public Builder setQuote(String quote) {
            return this;
        }

        public Builder setContentUrl(Uri contentUrl) {
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent();
        }
    }
}
