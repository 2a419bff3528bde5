/*
 * Hands out one shared PatchInfo per key, creating it on first request, and reports it as the
 * YSDK_APK_PATCH event before dropping it.
 */
package com.tencent.ysdk.shell;

import java.util.HashMap;
import java.util.Map;

/**
 * Each patch job's PatchInfo by its key, and its report once the job ends.
 */
public class PatchInfoStore {

    private static final PatchInfoStore instance = new PatchInfoStore();
    private final Map<String, PatchInfo> infos = new HashMap<String, PatchInfo>();

    public static PatchInfoStore getInstance() {
        return instance;
    }

    public synchronized PatchInfo getPatchInfo(String key) {
        // Callers asking for the same key get the same object until report removes it.
        PatchInfo info = infos.get(key);
        if (info == null) {
            info = new PatchInfo(key);
            infos.put(key, info);
        }
        return info;
    }

    public void report(PatchInfo info) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("errorCode", String.valueOf(info.errorCode));
        params.put("algorithm", String.valueOf(info.patchAlgorithm));
        params.put("newApkSize", String.valueOf(info.newApkSize));
        params.put("patchSize", String.valueOf(info.patchSize));
        params.put("totalEntryCount", String.valueOf(info.totalEntryCount));
        params.put("resumed", String.valueOf(info.resumed));
        params.put("mergeCost", String.valueOf(info.mergeEndTime - info.mergeStartTime));
        params.put("extraInfo", info.extraInfo);
        // The event carries resultCode and errorMessage directly and the chosen fields as string
        // parameters; this call runs outside the lock.
        StatisticsReporter.reportEvent("YSDK_APK_PATCH", info.resultCode, info.errorMessage, params);
        synchronized (this) {
            // Once the key is removed, a later getPatchInfo for it starts a new PatchInfo.
            infos.remove(info.key);
        }
    }
}
