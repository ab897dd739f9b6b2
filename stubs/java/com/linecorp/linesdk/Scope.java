// Stand-in for the LINE SDK Scope: the LINE SDK is not served.
package com.linecorp.linesdk;

import java.io.Serializable;

public final class Scope implements Serializable {
    public static final Scope PROFILE = new Scope("profile");

    private final String code;

    private Scope(String code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return code;
    }
}
