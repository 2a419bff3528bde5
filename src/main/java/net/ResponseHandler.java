package net;

/**
 * What a task's callbacks learn of the exchange: the full url and the HTTP status, -1 when no
 * reply came.
 */
public class ResponseHandler {

    public final String url;
    public int statusCode = -1;

    public ResponseHandler(String url) {
        this.url = url;
    }
}
