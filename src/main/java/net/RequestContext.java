package net;

import java.util.HashMap;

/**
 * One request: the path on the report host and the params sent with it.
 */
public class RequestContext {

    public String url = "";
    public final HashMap<String, String> params = new HashMap<String, String>();
}
