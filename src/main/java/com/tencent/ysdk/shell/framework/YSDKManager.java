/*
 * Keeps process-wide SDK state in one lazily created instance. That state is the host activity and
 * its application context given to init, plus settings read from ConfigReader on every getter
 * call. init must run before the activity and context getters, which return null until then. init
 * also marks the game as foreground through PluginHelper. The login activity and plugin context
 * are the same objects as the activity and application context.
 */
package com.tencent.ysdk.shell.framework;

import android.app.Activity;
import android.content.Context;

import com.tencent.ysdk.shell.ConfigReader;

/**
 * The SDK's entry: the host game calls init with its activity before any other job.
 */
public class YSDKManager {

    private static YSDKManager instance = null;
    private Activity activity;
    private Context appContext;

    /**
     * Synchronizing creation ensures threads calling at once share a single instance.
     */
    public static synchronized YSDKManager getInstance() {
        if (instance == null) {
            instance = new YSDKManager();
        }
        return instance;
    }

    private YSDKManager() {
    }

    /**
     * Keeps the game's activity and its application context; calling again replaces both.
     */
    public void init(Activity activity) {
        this.activity = activity;
        this.appContext = activity.getApplicationContext();
        PluginHelper.setForeground(true);
    }

    public Activity getActivity() {
        return activity;
    }

    public Activity getLoginActivity() {
        return activity;
    }

    public Context getAppContext() {
        return appContext;
    }

    public Context getPluginContext() {
        return appContext;
    }

    public String getChannel() {
        return ConfigReader.getString("CHANNEL", "");
    }

    public String getOfferId() {
        return ConfigReader.getString("OFFER_ID", "");
    }

    public String getQqAppId() {
        return ConfigReader.getString("QQ_APP_ID", "");
    }

    public boolean isDebugEnabled() {
        // parseBoolean is true only for "true" in any letter case, so any other value, including
        // an empty one, disables debug.
        return Boolean.parseBoolean(ConfigReader.getString("YSDK_DEBUG", "false"));
    }
}
