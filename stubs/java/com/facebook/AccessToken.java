// Stand-in for the Facebook SDK AccessToken.
package com.facebook;

import java.util.Set;

public final class AccessToken {
    /**
     * Kept only in memory in this stub, while the SDK also caches the current token on the device.
     */
    private static AccessToken current;

    private final String token;
    private final Set<String> permissions;

    public AccessToken(String token, Set<String> permissions) {
        this.token = token;
        this.permissions = permissions;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    public String getToken() {
        return token;
    }

    public Set<String> getPermissions() {
        return permissions;
    }
}
