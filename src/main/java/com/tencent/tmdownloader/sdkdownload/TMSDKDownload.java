/*
 * Runs HTTP downloads in a small thread pool, one Task per url, each writing into a file under the
 * app's files/tmassistant folder. startDownloadTask creates and queues a Task under the lock on
 * the tasks map. The Task's run fetches the body on a pool thread and reports through setState and
 * progress callbacks. Pause and cancel set the task's stopped flag, which the read loop checks
 * between chunks. A context must be in GlobalUtil, set through initDownloader or another module's
 * init, before a task starts, and listeners are called on whichever thread changes the state.
 */
package com.tencent.tmdownloader.sdkdownload;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.tmassistantbase.aidl.TMAssistantDownloadTaskInfo;
import com.tencent.tmassistantbase.module.entry.ISDKDownloadInterface;
import com.tencent.tmassistantbase.util.GlobalUtil;
import com.tencent.tmassistantbase.util.TMLog;
import com.tencent.tmselfupdatesdk.IDownloadStateListener;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The download module, found by name by the facade: fetches each url over HTTP into the app's
 * files/tmassistant folder, a paused task resuming from the bytes it has, and tells the listeners
 * of every state and progress change.
 */
public class TMSDKDownload implements ISDKDownloadInterface {

    /** startDownloadTask's answers. */
    public static final int START_OK = 0;
    public static final int START_URL_INVALID = 1;
    public static final int START_NOT_WIFI = 2;

    private static final String TAG = "TMSDKDownload";
    /**
     * Created lazily by get; volatile so that get's unlocked first check sees a fully built
     * object.
     */
    private static volatile TMSDKDownload instance;

    /**
     * Url to its latest Task, kept in start order; every access holds this map's monitor, and a
     * cancelled url is removed while finished, failed and paused tasks stay.
     */
    private final Map<String, Task> tasks = new LinkedHashMap<String, Task>();
    /**
     * Copy-on-write, so the callback loops iterate a snapshot and a listener may unregister itself
     * during a callback.
     */
    private final CopyOnWriteArrayList<IDownloadStateListener> listeners = new CopyOnWriteArrayList<IDownloadStateListener>();
    /**
     * With an unbounded queue the pool never grows past its core size, so the core size alone caps
     * how many tasks download at once; the rest wait in the queue in the WAITING state.
     */
    private final ThreadPoolExecutor executor = new ThreadPoolExecutor(2, 2, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    private volatile boolean wifiOnly = false;

    private class Task implements Runnable {
        final String url;
        final String contentType;
        final File file;
        final Map<?, ?> headers;
        final boolean resume;
        volatile int state = TMAssistantDownloadTaskInfo.STATE_WAITING;
        /**
         * Set by pause or cancel; run reads it before starting and between chunks, and it keeps a
         * stopped task from afterwards reporting success or failure.
         */
        volatile boolean stopped = false;
        volatile long received = 0;
        /**
         * -1 when the server gives no length; otherwise the bytes already on disk plus the length
         * of this response.
         */
        volatile long total = 0;

        Task(String url, String contentType, File file, Map<?, ?> headers, boolean resume) {
            this.url = url;
            this.contentType = contentType;
            this.file = file;
            this.headers = headers;
            this.resume = resume;
        }

        boolean running() {
            return state == TMAssistantDownloadTaskInfo.STATE_WAITING || state == TMAssistantDownloadTaskInfo.STATE_DOWNLOADING;
        }

        /**
         * A fresh object built from the current values, so callers never see later changes to the
         * task.
         */
        TMAssistantDownloadTaskInfo info() {
            return new TMAssistantDownloadTaskInfo(url, file.getPath(), state, received, total, contentType);
        }

        @Override
        public void run() {
            // A queued task that pause drops with executor.remove never runs, but this check
            // covers one that a pool thread has already taken.
            if (stopped) {
                return;
            }
            setState(this, TMAssistantDownloadTaskInfo.STATE_DOWNLOADING, 0, "");
            HttpURLConnection connection = null;
            try {
                file.getParentFile().mkdirs();
                // A resumed task continues from the bytes already in the file; a fresh task starts
                // at 0, and the file is truncated below.
                received = resume ? file.length() : 0;
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                if (headers != null) {
                    for (Map.Entry<?, ?> header : headers.entrySet()) {
                        connection.setRequestProperty(String.valueOf(header.getKey()), String.valueOf(header.getValue()));
                    }
                }
                // Asks only for the missing tail; for example, 1000 bytes on disk sends Range:
                // bytes=1000-.
                if (received > 0) {
                    connection.setRequestProperty("Range", "bytes=" + received + "-");
                }
                int code = connection.getResponseCode();
                if (code != 200 && code != 206) {
                    setState(this, TMAssistantDownloadTaskInfo.STATE_FAILED, code, "http " + code);
                    return;
                }
                // A 200 means the server sent the whole body rather than a range, so the file is
                // rewritten from the start.
                if (code == 200) {
                    received = 0;
                }
                long length = connection.getContentLengthLong();
                // For example, 1000 bytes held and a 206 response of 4000 bytes give a total of
                // 5000.
                total = length < 0 ? -1 : received + length;
                try (InputStream in = connection.getInputStream(); RandomAccessFile out = new RandomAccessFile(file, "rw")) {
                    // Cuts off anything past the resume point, which is the whole old file when
                    // received was reset to 0, before appending.
                    out.setLength(received);
                    out.seek(received);
                    byte[] buffer = new byte[8192];
                    int count;
                    // Stops between 8 KB chunks once stopped is set; each chunk is followed by a
                    // progress callback on this pool thread.
                    while (!stopped && (count = in.read(buffer)) > 0) {
                        out.write(buffer, 0, count);
                        received += count;
                        for (IDownloadStateListener listener : listeners) {
                            listener.onDownloadProgressChanged(url, received, total);
                        }
                    }
                }
                // After a pause the loop ends early, so success is reported only when the stream
                // was read to its end; total then becomes the true size, replacing -1 when the
                // length was unknown.
                if (!stopped) {
                    total = received;
                    setState(this, TMAssistantDownloadTaskInfo.STATE_SUCCEED, 0, "");
                }
            } catch (Exception e) {
                // An exception after stopped is set is swallowed, leaving the PAUSED state that
                // pause already reported.
                if (!stopped) {
                    setState(this, TMAssistantDownloadTaskInfo.STATE_FAILED, -1, String.valueOf(e));
                }
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
    }

    /**
     * Lazy creation under a class lock; the volatile field makes the unlocked check see a fully
     * built instance.
     */
    public static TMSDKDownload get() {
        if (instance == null) {
            synchronized (TMSDKDownload.class) {
                if (instance == null) {
                    instance = new TMSDKDownload();
                }
            }
        }
        return instance;
    }

    private TMSDKDownload() {
    }

    /**
     * The state is recorded before listeners are told, so a listener that calls
     * getDownloadTaskState sees the new state.
     */
    private void setState(Task task, int state, int errorCode, String errorMsg) {
        task.state = state;
        TMLog.i(TAG, "state " + state + " " + task.url + " " + errorMsg);
        for (IDownloadStateListener listener : listeners) {
            listener.onDownloadStateChanged(task.url, state, errorCode, errorMsg);
        }
    }

    @Override
    public void initDownloader(Context context) {
        // Stores the application context rather than the caller's, so the shared singleton does
        // not keep an activity.
        GlobalUtil.getInstance().setContext(context.getApplicationContext());
    }

    /**
     * False when there is no active network or no connectivity service; only the active network's
     * type counts.
     */
    private boolean onWifi() {
        ConnectivityManager manager = (ConnectivityManager) GlobalUtil.getInstance().getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * A url already downloading or waiting is left as it is; a paused one resumes from the bytes
     * it has, and any other starts again from an empty file.
     */
    @Override
    public int startDownloadTask(String url, int taskType, String contentType, String fileName, Map headers, Bundle extras) {
        // Rejects null, empty and non-HTTP(S) urls before any step that needs a context.
        if (TextUtils.isEmpty(url) || !(url.startsWith("http://") || url.startsWith("https://"))) {
            return START_URL_INVALID;
        }
        if (wifiOnly && !onWifi()) {
            return START_NOT_WIFI;
        }
        // The lock makes the check of the old task and the put of the new one a single step, so
        // two concurrent starts of one url queue one task, and the second gets START_OK.
        synchronized (tasks) {
            Task old = tasks.get(url);
            if (old != null && old.running()) {
                return START_OK;
            }
            if (TextUtils.isEmpty(fileName)) {
                // Default name from the url: one ending in /a/b.apk?x=1 gives the hex of the url's
                // hashCode, an underscore and b.apk, so urls that share a last segment usually get
                // different files.
                fileName = Integer.toHexString(url.hashCode()) + "_" + lastSegment(url);
            }
            File dir = new File(GlobalUtil.getInstance().getContext().getFilesDir(), "tmassistant");
            File file = new File(dir, fileName);
            // Only a paused task writing to the same file resumes; a failed, succeeded or
            // differently named one restarts, overwriting its file.
            boolean resume = old != null && old.state == TMAssistantDownloadTaskInfo.STATE_PAUSED && old.file.equals(file);
            Task task = new Task(url, contentType, file, headers, resume);
            // Replaces any earlier task for the url, so state queries report the new one.
            tasks.put(url, task);
            executor.execute(task);
        }
        return START_OK;
    }

    /**
     * Takes the text after the last slash, cut at the first question mark; a url ending in a slash
     * gives an empty string.
     */
    private static String lastSegment(String url) {
        String name = url.substring(url.lastIndexOf('/') + 1);
        int query = name.indexOf('?');
        return query < 0 ? name : name.substring(0, query);
    }

    @Override
    public int startDownloadTask(String url, String contentType, Bundle extras) {
        // The shorter overloads route here with taskType 0 and null for the missing file name or
        // headers, so the file name falls back to the url-derived one.
        return startDownloadTask(url, 0, contentType, null, null, extras);
    }

    @Override
    public int startDownloadTask(String url, String contentType, String fileName, Bundle extras) {
        return startDownloadTask(url, 0, contentType, fileName, null, extras);
    }

    @Override
    public int startDownloadTask(String url, String contentType, Map headers, Bundle extras) {
        return startDownloadTask(url, 0, contentType, null, headers, extras);
    }

    @Override
    public void pauseDownloadTask(String url) {
        // The lookup holds the lock, but the pause runs outside it because pause does not touch
        // the map.
        Task task;
        synchronized (tasks) {
            task = tasks.get(url);
        }
        if (task != null) {
            pause(task);
        }
    }

    private void pause(Task task) {
        // Only a waiting or downloading task is paused, so pausing twice or pausing a finished
        // task does nothing and sends no callback.
        if (task.running()) {
            task.stopped = true;
            // Drops a still-queued task from the pool's queue; a running one ends at its next
            // chunk.
            executor.remove(task);
            setState(task, TMAssistantDownloadTaskInfo.STATE_PAUSED, 0, "");
        }
    }

    /**
     * Stops the task, deletes its file and forgets it.
     */
    @Override
    public void cancelDownloadTask(String url) {
        Task task;
        synchronized (tasks) {
            // Removed first, so the url no longer shows in state queries or in
            // isAllDownloadFinished.
            task = tasks.remove(url);
        }
        if (task != null) {
            task.stopped = true;
            executor.remove(task);
            // No state callback is sent for a cancel.
            task.file.delete();
        }
    }

    @Override
    public TMAssistantDownloadTaskInfo getDownloadTaskState(String url) {
        synchronized (tasks) {
            Task task = tasks.get(url);
            // Null for a url that was never started or has since been cancelled.
            return task == null ? null : task.info();
        }
    }

    @Override
    public boolean isAllDownloadFinished() {
        synchronized (tasks) {
            for (Task task : tasks.values()) {
                if (task.running()) {
                    return false;
                }
            }
        }
        // Also true when no task exists.
        return true;
    }

    @Override
    public int getDownloadServiceVersion() {
        return 1;
    }

    @Override
    public boolean registerDownloadStateListener(IDownloadStateListener listener) {
        // False for null or for a listener that is already registered.
        return listener != null && listeners.addIfAbsent(listener);
    }

    @Override
    public boolean unRegisterDownloadTaskListener(IDownloadStateListener listener) {
        return listeners.remove(listener);
    }

    @Override
    public void setDownloadSDKMaxTaskNum(int maxTaskNum) {
        // Values of 0 or below are ignored.
        if (maxTaskNum > 0) {
            // The order keeps core no higher than max at each step, which ThreadPoolExecutor
            // requires: raising from 2 to 4 sets max first, and lowering from 4 to 1 sets core
            // first.
            if (maxTaskNum > executor.getMaximumPoolSize()) {
                executor.setMaximumPoolSize(maxTaskNum);
                executor.setCorePoolSize(maxTaskNum);
            } else {
                executor.setCorePoolSize(maxTaskNum);
                executor.setMaximumPoolSize(maxTaskNum);
            }
        }
    }

    @Override
    public void setDownloadSDKWifiOnly(boolean wifiOnly) {
        // Checked only when a task starts; tasks already running keep going after the network
        // leaves Wi-Fi.
        this.wifiOnly = wifiOnly;
    }

    /**
     * Pauses every running task and drops the listeners.
     */
    @Override
    public void destroy() {
        // Listeners are cleared only after the pauses, so they still hear each PAUSED state.
        synchronized (tasks) {
            for (Task task : tasks.values()) {
                pause(task);
            }
        }
        listeners.clear();
    }
}
