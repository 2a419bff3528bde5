/*
 * Receives each checkAppUpdate result: the updates found, or null when the check failed.
 */
package com.tencent.tmselfupdatesdk;

import com.tencent.tmselfupdatesdk.model.TMAppUpdateInfo;

import java.util.List;

public interface ITMAppUpdateListener {
    void onCheckAppUpdate(List<TMAppUpdateInfo> updates, int errorCode);
}
