package net;

import com.tencent.ysdk.shell.ConfigReader;

/**
 * The report host, e.g. "http://127.0.0.1:18765", from the YSDK_URL setting.
 */
public class Session {

    private final String host;

    public Session() {
        this(ConfigReader.getString("YSDK_URL", ""));
    }

    public Session(String host) {
        this.host = host.endsWith("/") ? host.substring(0, host.length() - 1) : host;
    }

    public String getHost() {
        return host;
    }
}
