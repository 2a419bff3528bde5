/*
 * Stand-in for the app store app (YYB), a host program that is not rebuilt here. It answers
 * whether it is installed (not, unless a run says so) and takes hand-offs: it records each one and
 * keeps the state of a handed-off target, waiting (1) until paused (3); it downloads nothing.
 */
package com.tencent.ysdk.stubs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YybAppStore {

    public static volatile boolean installed = false;
    private static final Map<String, Integer> states = new HashMap<String, Integer>();
    private static final List<String> handOffs = new ArrayList<String>();

    public static boolean isInstalled() {
        return installed;
    }

    /**
     * Returns false, taking nothing, when the store is not installed.
     */
    public static synchronized boolean handOff(String action, String target) {
        if (!installed) {
            return false;
        }
        handOffs.add(action + ":" + target);
        states.put(target, 1);
        return true;
    }

    /** The target's state, or null when it was never handed off. */
    public static synchronized Integer getState(String target) {
        return states.get(target);
    }

    public static synchronized void pause(String target) {
        if (states.containsKey(target)) {
            states.put(target, 3);
        }
    }

    public static synchronized List<String> getHandOffs() {
        return new ArrayList<String>(handOffs);
    }
}
