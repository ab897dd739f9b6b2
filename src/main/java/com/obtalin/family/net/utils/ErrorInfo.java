/*
 * Immutable failure report whose params echo the request's form fields, so onError can tell which
 * command failed.
 */
package com.obtalin.family.net.utils;

import java.util.Map;

/**
 * A request that got no usable reply: the HTTP status code, or -2 when the call itself failed.
 */
public class ErrorInfo {
    public final int code;
    public final String message;
    public final Map<String, String> params;

    public ErrorInfo(int code, String message, Map<String, String> params) {
        this.code = code;
        this.message = message;
        this.params = params;
    }
}
