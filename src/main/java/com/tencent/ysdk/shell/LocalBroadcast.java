/*
 * Delivers intents within the process to receivers registered with an IntentFilter, matching on
 * the intent's action alone. send picks the matching receivers under the lock, then posts one
 * delivery for each to the main thread. Each delivery checks again that its receiver is still
 * registered, so a receiver unregistered between send and delivery gets nothing.
 */
package com.tencent.ysdk.shell;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Broadcasts inside this process only, delivered on the main thread to the receivers still
 * registered then.
 */
public class LocalBroadcast {

    private static LocalBroadcast instance = null;
    private final Context context;
    /**
     * Insertion order is kept, so deliveries are posted in the order receivers were first
     * registered; registering a receiver again replaces its filter.
     */
    private final Map<BroadcastReceiver, IntentFilter> receivers = new LinkedHashMap<BroadcastReceiver, IntentFilter>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized LocalBroadcast getInstance(Context context) {
        if (instance == null) {
            // Only the application context is kept, so the singleton does not hold on to the first
            // caller's activity or service.
            instance = new LocalBroadcast(context.getApplicationContext());
        }
        return instance;
    }

    private LocalBroadcast(Context context) {
        this.context = context;
    }

    public synchronized void register(BroadcastReceiver receiver, IntentFilter filter) {
        receivers.put(receiver, filter);
    }

    public synchronized void unregister(BroadcastReceiver receiver) {
        receivers.remove(receiver);
    }

    /**
     * Returns whether any registered receiver matches the intent's action.
     */
    public boolean send(final Intent intent) {
        final List<BroadcastReceiver> matched = new ArrayList<BroadcastReceiver>();
        synchronized (this) {
            for (Map.Entry<BroadcastReceiver, IntentFilter> entry : receivers.entrySet()) {
                if (entry.getValue().hasAction(intent.getAction())) {
                    matched.add(entry.getKey());
                }
            }
        }
        for (final BroadcastReceiver receiver : matched) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (LocalBroadcast.this) {
                        if (!receivers.containsKey(receiver)) {
                            return;
                        }
                    }
                    receiver.onReceive(context, intent);
                }
            });
        }
        // True as soon as any receiver matched, even if its delivery is skipped later.
        return !matched.isEmpty();
    }
}
