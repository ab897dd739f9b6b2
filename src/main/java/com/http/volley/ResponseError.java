/*
 * Plain mutable holder. Its fields start as 0 or null until the sender fills them in.
 */
package com.http.volley;

/**
 * A failed API reply as handed to data listeners: the server's code and message, and the reply
 * body (content) for errors that carry data.
 */
public class ResponseError {
    public int code;
    public String message;
    public String content;
}
