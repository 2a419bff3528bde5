/*
 * Builds key-value maps for message-bar events and sends them through ExceptionReporter. The
 * events are page enter, page leave, load, jump click and exit click. Each public helper fills its
 * own HashMap and calls reportEvent, which takes the platform and open id from the current login
 * result held by LoginManager. reportEventWithVersion then adds the message-box version and stamps
 * the report with the current time.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.module.user.UserLoginRet;

import java.util.HashMap;
import java.util.Map;

public class MsgBarReporter {

  public static void reportPageIn(String msgId, String businessId) {
    Map kvMap = new HashMap();
    kvMap.put("msg_id", msgId);
    kvMap.put("business_id", businessId);
    kvMap.put("report_element", "page");
    reportEvent("YSDK_MsgBar_PageIn", 0, "MsgBarPageIn", kvMap);
  }

  public static void reportMsgBarLoad(String event, int ret, String msg, String msgId, String msgUrl) {
    Map kvMap = new HashMap();
    // msgId and msgUrl are each written under two keys, pushId/msg_id and loadH5/msg_url, so both
    // key names reach the report.
    kvMap.put("pushId", msgId);
    kvMap.put("loadH5", msgUrl);
    kvMap.put("msg_id", msgId);
    kvMap.put("msg_url", msgUrl);
    reportEvent(event, ret, msg, kvMap);
  }

  public static void reportPageOut(String msgId, String businessId, int stayTime) {
    Map kvMap = new HashMap();
    kvMap.put("msg_id", msgId);
    kvMap.put("business_id", businessId);
    // Stay time is sent as its decimal string, so 1500 becomes "1500"; the unit is whatever the
    // caller passes.
    kvMap.put("stay_duration", String.valueOf(stayTime));
    kvMap.put("report_element", "page");
    reportEvent("YSDK_MsgBar_PageOut", 0, "MsgBarPageOut", kvMap);
  }

  public static void reportEvent(String event, int ret, String msg, Map kvMap) {
    // getUserLoginRet() must return a non-null object, since its platform and open_id fields are
    // read directly.
    UserLoginRet userLoginRet = LoginManager.getInstance().getUserLoginRet();
    reportEventWithVersion(event, ret, msg, userLoginRet.platform, userLoginRet.open_id, kvMap);
  }

  private static void reportEventWithVersion(String event, int ret, String msg, int platform, String openId, Map kvMap) {
    // 传入 null 时版本号只写入临时 Map，上报参数仍为 null
    Map versionMap = kvMap;
    if (versionMap == null) {
        versionMap = new HashMap();
    }
    // When the caller supplies a map, the version is written into that same map, so it is included
    // in the report and still present in the caller's map afterwards.
    versionMap.put("msg_version", MsgBoxManager.getInstance().getMsgBoxVersion());
    ExceptionReporter.report(event, ret, msg, platform, openId, kvMap, System.currentTimeMillis(), true);
  }

  public static void reportClickToJump(String msgId, String businessId) {
    Map kvMap = new HashMap();
    kvMap.put("msg_id", msgId);
    kvMap.put("business_id", businessId);
    kvMap.put("report_element", "msg");
    reportEvent("YSDK_MsgBar_ClickToJump", 0, "MsgBarClickToJump", kvMap);
  }

  public static void reportClickToExit(String msgId, String businessId, int type) {
    Map kvMap = new HashMap();
    kvMap.put("msg_id", msgId);
    kvMap.put("business_id", businessId);
    kvMap.put("click_type", String.valueOf(type));
    kvMap.put("report_element", "msg");
    reportEvent("YSDK_MsgBar_ClickToExit", 0, "MsgBarClickToExit", kvMap);
  }
}
