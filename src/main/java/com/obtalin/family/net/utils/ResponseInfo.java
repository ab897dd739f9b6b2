/*
 * Immutable; params is kept so that a listener can route the reply by its command through
 * RcParamParser.
 */
package com.obtalin.family.net.utils;

import java.util.Map;

/**
 * An HTTP 2xx reply: the raw body (the server's JSON, whose own "code" may still report an error)
 * and the form parameters the request was sent with.
 */
public class ResponseInfo {
    public final String body;
    public final Map<String, String> params;

    public ResponseInfo(String body, Map<String, String> params) {
        this.body = body;
        this.params = params;
    }
}
