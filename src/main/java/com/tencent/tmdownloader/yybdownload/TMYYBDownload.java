/*
 * Forwards downloads, detail pages, task lists and web pages to YybAppStore by action name and
 * target. It answers state queries from YybAppStore.getState, keyed by the same target: a url for
 * downloads and web pages, a package name for detail and task-list pages. Registered listeners
 * hear a hand-off only when YybAppStore.handOff accepts it, and initTMAssistantCallYYBApi also
 * sets the shared GlobalUtil context.
 */
package com.tencent.tmdownloader.yybdownload;

import android.content.Context;

import com.tencent.tmassistantbase.module.entry.IYYBDownloadInterface;
import com.tencent.tmassistantbase.util.GlobalUtil;
import com.tencent.ysdk.stubs.YybAppStore;

import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The module that hands downloads and pages to the app store, found by name by the facade. Every
 * hand-off the store takes is told to the listeners with the state the store gives it.
 */
public class TMYYBDownload implements IYYBDownloadInterface {

    /**
     * Lazily created by get under a class lock; volatile so other threads see it fully built.
     */
    private static volatile TMYYBDownload instance;
    private final CopyOnWriteArrayList<ITMAssistantCallBackListener> listeners = new CopyOnWriteArrayList<ITMAssistantCallBackListener>();

    public static TMYYBDownload get() {
        if (instance == null) {
            synchronized (TMYYBDownload.class) {
                if (instance == null) {
                    instance = new TMYYBDownload();
                }
            }
        }
        return instance;
    }

    private TMYYBDownload() {
    }

    /**
     * The state sent is read from YybAppStore right after the hand-off, for the same target;
     * download and web-page hand-offs pass a null param, so listeners must not rely on it being
     * set.
     */
    private void handOff(String action, String target, TMAssistantCallYYBParamStruct param) {
        if (YybAppStore.handOff(action, target)) {
            for (ITMAssistantCallBackListener listener : listeners) {
                listener.onDownloadTaskStateChanged(param, YybAppStore.getState(target), 0, "");
            }
        }
    }

    /**
     * Null when YybAppStore has no state for the target, so a url or package that was never handed
     * off gives null.
     */
    private static TMAssistantCallYYBTaskInfo taskInfo(String target) {
        Integer state = YybAppStore.getState(target);
        return state == null ? null : new TMAssistantCallYYBTaskInfo(target, state);
    }

    /**
     * 0 when the app store is there to take hand-offs, 1 when it is not installed.
     */
    @Override
    public int initTMAssistantCallYYBApi(Context context) {
        // Stores the application context in the shared GlobalUtil, which TMSDKDownload reads too.
        GlobalUtil.getInstance().setContext(context.getApplicationContext());
        return YybAppStore.isInstalled() ? 0 : 1;
    }

    @Override
    public TMAssistantCallYYBTaskInfo getYYBDownloadTaskState(String url) {
        return taskInfo(url);
    }

    @Override
    public TMAssistantCallYYBTaskInfo getYYBDownloadTaskState(TMAssistantCallYYBParamStruct param) {
        // Uses the package name as the key, the same target that startToAppDetail and
        // startToYYBDownloadTaskList hand off.
        return taskInfo(param.taskPackageName);
    }

    @Override
    public boolean isYYBSupportFileDownload() {
        return YybAppStore.isInstalled();
    }

    @Override
    public boolean isYYBSupportInstallStateCallback() {
        return YybAppStore.isInstalled();
    }

    @Override
    public void pauseFileDownload(String url) {
        YybAppStore.pause(url);
    }

    @Override
    public boolean registerCallYYBListener(ITMAssistantCallBackListener listener) {
        // False for null or for a listener that is already registered.
        return listener != null && listeners.addIfAbsent(listener);
    }

    @Override
    public boolean unregisterCallYYBListener(ITMAssistantCallBackListener listener) {
        return listeners.remove(listener);
    }

    @Override
    public void startDownloadFileByYYB(String url, Map params) {
        handOff("download", url, null);
    }

    @Override
    public void startToAppDetail(Context context, TMAssistantCallYYBParamStruct param, boolean autoDownload, boolean autoInstall, int actionFlag) {
        handOff("appdetail", param.taskPackageName, param);
    }

    @Override
    public void startToWebView(Context context, String url) {
        handOff("webview", url, null);
    }

    @Override
    public void startToYYBDownloadTaskList(Context context, TMAssistantCallYYBParamStruct param, boolean autoDownload, boolean autoInstall, int actionFlag) {
        handOff("tasklist", param.taskPackageName, param);
    }

    @Override
    public void destroy() {
        // Clears only the listeners; later hand-offs still go through but are reported to no one.
        listeners.clear();
    }
}
