// Stand-in for the LINE SDK LineAuthenticationConfig: the LINE SDK is not served.
package com.linecorp.linesdk.auth;

import android.content.Context;

import java.io.Serializable;

public class LineAuthenticationConfig implements Serializable {
    private final String channelId;

    LineAuthenticationConfig(String channelId) {
        this.channelId = channelId;
    }

    public static class Builder {
        private final String channelId;

        public Builder(String channelId, Context context) {
            this.channelId = channelId;
        }

        public LineAuthenticationConfig build() {
            return new LineAuthenticationConfig(channelId);
        }
    }
}
