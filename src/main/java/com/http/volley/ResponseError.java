package com.http.volley;

/**
 * A failed API reply as handed to data listeners: the server's code and message.
 */
public class ResponseError {
    public int code;
    public String message;
}
