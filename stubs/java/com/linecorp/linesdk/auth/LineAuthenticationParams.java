// Stand-in for the LINE SDK LineAuthenticationParams: the LINE SDK is not served.
package com.linecorp.linesdk.auth;

import com.linecorp.linesdk.Scope;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LineAuthenticationParams implements Serializable {
    private final ArrayList<Scope> scopes;

    LineAuthenticationParams(List<Scope> scopes) {
        this.scopes = new ArrayList<>(scopes);
    }

    public static class Builder {
        private List<Scope> scopes = new ArrayList<>();

        public Builder scopes(List<Scope> scopes) {
            this.scopes = scopes;
            return this;
        }

        public LineAuthenticationParams build() {
            return new LineAuthenticationParams(scopes);
        }
    }
}
