/*
 * Reports one statistics event, TMSelfUpdate_Init with the host app's package name, through
 * StatisticsReporter after logging it; the single shared instance holds no state.
 */
package com.tencent.tmassistantbase.st.beacon;

import com.tencent.tmassistantbase.util.GlobalUtil;
import com.tencent.tmassistantbase.util.TMLog;
import com.tencent.ysdk.shell.StatisticsReporter;

import java.util.HashMap;
import java.util.Map;

/**
 * The modules' statistics: init reports that the SDK started in the app that GlobalUtil holds.
 */
public class BeaconReportManager {

    private static final BeaconReportManager instance = new BeaconReportManager();

    public static BeaconReportManager getInstance() {
        return instance;
    }

    public void init() {
        Map<String, String> params = new HashMap<String, String>();
        // Needs GlobalUtil's context set first, as TMSDKDownload.initDownloader and
        // TMYYBDownload.initTMAssistantCallYYBApi do.
        params.put("packageName", GlobalUtil.getInstance().getContext().getPackageName());
        TMLog.i("BeaconReportManager", "init " + params);
        StatisticsReporter.reportEvent("TMSelfUpdate_Init", 0, "init", params);
    }
}
