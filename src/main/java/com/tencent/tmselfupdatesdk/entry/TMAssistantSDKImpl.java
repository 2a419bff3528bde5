/*
 * Implements the TMAssistantSDK entry point as a lazily created singleton that forwards every call
 * to one of three backends. Self-update and app-update calls go straight to TMSelfUpdate. Plain
 * download calls look up the TMSDKDownload module, and YYB calls look up the TMYYBDownload module,
 * each by class name through Reflect on every call. When that lookup throws ReflectException, the
 * method logs an error and returns a fixed fallback instead of failing. The init methods first run
 * initGlobal, which records the application context and starts beacon reporting, and only then
 * hand the call on.
 */
package com.tencent.tmselfupdatesdk.entry;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.tencent.tmassistantbase.aidl.TMAssistantDownloadTaskInfo;
import com.tencent.tmassistantbase.common.GlobalManager;
import com.tencent.tmassistantbase.module.entry.ISDKCommonInterface;
import com.tencent.tmassistantbase.module.entry.ISDKDownloadInterface;
import com.tencent.tmassistantbase.module.entry.IYYBDownloadInterface;
import com.tencent.tmassistantbase.st.beacon.BeaconReportManager;
import com.tencent.tmassistantbase.util.GlobalUtil;
import com.tencent.tmassistantbase.util.TMLog;
import com.tencent.tmdownloader.yybdownload.ITMAssistantCallBackListener;
import com.tencent.tmdownloader.yybdownload.TMAssistantCallYYBParamStruct;
import com.tencent.tmdownloader.yybdownload.TMAssistantCallYYBTaskInfo;
import com.tencent.tmselfupdatesdk.IDownloadStateListener;
import com.tencent.tmselfupdatesdk.ITMAppUpdateListener;
import com.tencent.tmselfupdatesdk.ITMSelfUpdateListener;
import com.tencent.tmselfupdatesdk.TMAssistantSDK;
import com.tencent.tmselfupdatesdk.TMSelfUpdate;
import com.tencent.tmselfupdatesdk.YYBDownloadListener;
import com.tencent.tmselfupdatesdk.model.TMAppUpdateInfo;
import com.tencent.tmselfupdatesdk.util.Reflect;
import com.tencent.tmselfupdatesdk.util.ReflectException;

import java.util.ArrayList;
import java.util.Map;

/**
 * Keeps no backend reference between calls: each method fetches its backend again, so the only
 * state shared across calls is mContext and the singleton itself.
 */
public class TMAssistantSDKImpl extends TMAssistantSDK {
   private static final String TAG = "TMAssistantSDK_Impl";
   /**
    * Application context saved by initGlobal; it stays null until one of the init methods has run.
    * Keeping the application context rather than the caller's context stops this long-lived
    * singleton from holding an Activity.
    */
   private Context mContext;
   /**
    * Must stay volatile for the double-checked locking in get(), so another thread cannot see a
    * reference to an object whose construction has not finished.
    */
   private static volatile TMAssistantSDKImpl sInstance;

   /**
    * Private so that get() is the only way to obtain an instance.
    */
   private TMAssistantSDKImpl() {
   }

   public static TMAssistantSDKImpl get() {
      // Unlocked first check keeps the common path, where the instance already exists, free of
      // synchronization.
      if(sInstance == null) {
         synchronized(TMAssistantSDKImpl.class) {
            // Checked again under the lock because another thread may have created the instance
            // between the first check and acquiring the lock.
            if(sInstance == null) {
               sInstance = new TMAssistantSDKImpl();
            }
         }
      }

      return sInstance;
   }

   /**
    * Parses the literal, so the result is 2023; the 1000 fallback is returned only if parsing
    * throws.
    */
   public static int getSDKBuildNo() {
      try {
         return Integer.parseInt("2023");
      } catch (Throwable e) {
         e.printStackTrace();
         return 1000;
      }
   }

   public static String getSDKName() {
      return "selfUpdate";
   }

   /**
    * Fixed version values reported to callers; they are not read from any build metadata here.
    */
   public static int getSDKVersionCode() {
      return 3081;
   }

   public static String getSDKVersionName() {
      return "3.0.10";
   }

   /**
    * Shared setup run first by initDownloader, initSelfUpdate, initSelfUpdateDebug and
    * initTMAssistantCallYYBApi, so repeated init calls repeat all three steps.
    */
   private void initGlobal(Context context) {
      // A null context throws NullPointerException here, before any backend sees the init call.
      this.mContext = context.getApplicationContext();
      GlobalUtil.getInstance().setContext(this.mContext);
      // Beacon reporting is started on every init call; nothing here guards against starting it
      // twice.
      BeaconReportManager.getInstance().init();
   }

   @Override
   public void cancelDownloadTask(String url) throws Exception {
      try {
         // The null check covers get() yielding no instance, and the catch covers the reflective
         // lookup itself failing. In both cases the cancel does nothing beyond the log entry.
         ISDKDownloadInterface downloadInterface = Reflect.on("com.tencent.tmdownloader.sdkdownload.TMSDKDownload").call("get").get();
         if(downloadInterface != null) {
            downloadInterface.cancelDownloadTask(url);
         }
      } catch (ReflectException e) {
         // A missing module is reported only through this log line; the declared Exception is not
         // thrown for it.
         Log.e("TMAssistantSDK", "使用SDK下载模块未加载，请使用包含此模块的SDK！");
      }
   }

   /**
    * The TMSelfUpdate calls below use no reflection, so any exception TMSelfUpdate throws
    * propagates to the caller unchanged.
    */
   @Override
   public void cancelYYBDownload() {
      TMSelfUpdate.get().cancelYYBDownload();
   }

   @Override
   public void checkAppUpdate(ArrayList<String> packageNames) {
      TMSelfUpdate.get().checkAppUpdate(packageNames);
   }

   @Override
   public void checkSelfUpdate() {
      TMSelfUpdate.get().checkSelfUpdate();
   }

   @Override
   public void checkYYBDownloaded() {
      TMSelfUpdate.get().checkYYBDownloaded();
   }

   /**
    * Returns TMSelfUpdate's state code as is; nothing here maps or checks the value.
    */
   @Override
   public int checkYYBInstallState() throws Exception {
      return TMSelfUpdate.get().checkYYBInstallState();
   }

   @Override
   public void destroy() {
      // Unlike the download lookup below, this lookup has no catch around it, so a
      // ReflectException here leaves destroy before the download module is reached.
      ISDKCommonInterface selfUpdateInterface = Reflect.on("com.tencent.tmselfupdatesdk.TMSelfUpdate").call("get").get();
      if(selfUpdateInterface != null) {
         selfUpdateInterface.destroy();
      }

      // Caught on its own so that, when the download module cannot be found, destroying the
      // self-update side still stands and only a log line is added.
      try {
         ISDKDownloadInterface downloadInterface = Reflect.on("com.tencent.tmdownloader.sdkdownload.TMSDKDownload").call("get").get();
         if(downloadInterface != null) {
            downloadInterface.destroy();
         }
      } catch (ReflectException e) {
         Log.e("TMAssistantSDK", "使用SDK下载模块未加载，请使用包含此模块的SDK！");
      }

   }

   @Override
   public TMAssistantDownloadTaskInfo getAppUpdateState(TMAppUpdateInfo updateInfo) {
      return TMSelfUpdate.get().getAppUpdateState(updateInfo);
   }

   /**
    * Returns 0 both when the module is missing and when get() yields null.
    */
   @Override
   public int getDownloadServiceVersion() {
      try {
         ISDKDownloadInterface downloadInterface = Reflect.on("com.tencent.tmdownloader.sdkdownload.TMSDKDownload").call("get").get();
         if(downloadInterface != null) {
            return downloadInterface.getDownloadServiceVersion();
         }
      } catch (ReflectException e) {
         Log.e("TMAssistantSDK", "使用SDK下载模块未加载，请使用包含此模块的SDK！");
      }

      return 0;
   }

   /**
    * Returns null when the download module is unavailable, so callers must handle null as well as
    * a real task state.
    */
   @Override
   public TMAssistantDownloadTaskInfo getDownloadTaskState(String url) throws Exception {
      try {
         ISDKDownloadInterface downloadInterface = Reflect.on("com.tencent.tmdownloader.sdkdownload.TMSDKDownload").call("get").get();
         if(downloadInterface != null) {
            return downloadInterface.getDownloadTaskState(url);
         }
      } catch (ReflectException e) {
         Log.e("TMAssistantSDK", "使用SDK下载模块未加载，请使用包含此模块的SDK！");
      }

      return null;
   }

   /**
    * Looks up the task by URL. The overload below looks it up by the parameter struct; both return
    * null without a YYB module.
    */
   @Override
   public TMAssistantCallYYBTaskInfo getYYBDownloadTaskState(String url) {
      try {
         IYYBDownloadInterface yybInterface = Reflect.on("com.tencent.tmdownloader.yybdownload.TMYYBDownload").call("get").get();
         if(yybInterface != null) {
            return yybInterface.getYYBDownloadTaskState(url);
         }
      } catch (ReflectException e) {
         Log.e("TMAssistantSDK", "使用应用宝下载模块未加载，请使用包含此模块的SDK！");
      }

      return null;
   }

   @Override
   public TMAssistantCallYYBTaskInfo getYYBDownloadTaskState(TMAssistantCallYYBParamStruct param) throws Exception {
      try {
         IYYBDownloadInterface yybInterface = Reflect.on("com.tencent.tmdownloader.yybdownload.TMYYBDownload").call("get").get();
         if(yybInterface != null) {
            return yybInterface.getYYBDownloadTaskState(param);
         }
      } catch (ReflectException e) {
         Log.e("TMAssistantSDK", "使用应用宝下载模块未加载，请使用包含此模块的SDK！");
      }

      return null;
   }

   /**
    * initGlobal runs before the lookup, so the context and reporting are set up even when the
    * download module turns out to be absent.
    */
   @Override
   public void initDownloader(Context context) {
      this.initGlobal(context);

      try {
         // The caller's original context is passed on here, not the application context stored by
         // initGlobal.
         ISDKDownloadInterface downloadInterface = Reflect.on("com.tencent.tmdownloader.sdkdownload.TMSDKDownload").call("get").get();
         if(downloadInterface != null) {
            downloadInterface.initDownloader(context);
         }
      } catch (ReflectException e) {
         Log.e("TMAssistantSDK", "使用SDK下载模块未加载，请使用包含此模块的SDK！");
      }

   }

   /**
    * Returns TMSelfUpdate's result code unchanged. The debug variant below takes the same path and
    * calls initSelfUpdateDebug instead.
    */
   @Override
   public int initSelfUpdate(Context context, String channelId, ITMSelfUpdateListener selfUpdateListener, YYBDownloadListener yybDownloadListener, Bundle extras) throws Exception {
      this.initGlobal(context);
      return TMSelfUpdate.get().initSelfUpdate(context, channelId, selfUpdateListener, yybDownloadListener, extras);
   }

   @Override
   public int initSelfUpdateDebug(Context context, String channelId, ITMSelfUpdateListener selfUpdateListener, YYBDownloadListener yybDownloadListener, Bundle extras) throws Exception {
      this.initGlobal(context);
      return TMSelfUpdate.get().initSelfUpdateDebug(context, channelId, selfUpdateListener, yybDownloadListener, extras);
   }

   /**
    * Falls back to 0 when the YYB module cannot be found, the same value returned when the module
    * is missing.
    */
   @Override
   public int initTMAssistantCallYYBApi(Context context) {
      this.initGlobal(context);

      try {
         IYYBDownloadInterface yybInterface = Reflect.on("com.tencent.tmdownloader.yybdownload.TMYYBDownload").call("get").get();
         if(yybInterface != null) {
            return yybInterface.initTMAssistantCallYYBApi(context);
         }
      } catch (ReflectException e) {
         Log.e("TMAssistantSDK", "使用应用宝下载模块未加载，请使用包含此模块的SDK！");
      }

      return 0;
   }

   /**
    * Reports true without a download module, treating an absent module as having no unfinished
    * downloads.
    */
   @Override
   public boolean isAllDownloadFinished() throws Exception {
      try {
         ISDKDownloadInterface downloadInterface = Reflect.on("com.tencent.tmdownloader.sdkdownload.TMSDKDownload").call("get").get();
         if(downloadInterface != null) {
            return downloadInterface.isAllDownloadFinished();
         }
      } catch (ReflectException e) {
         Log.e("TMAssistantSDK", "使用SDK下载模块未加载，请使用包含此模块的SDK！");
      }

      return true;
   }

   /**
    * Both capability checks fall back to false, so a missing YYB module reads as not supporting
    * the feature.
    */
   @Override
   public boolean isYYBSupportFileDownload() {
      try {
         IYYBDownloadInterface yybInterface = Reflect.on("com.tencent.tmdownloader.yybdownload.TMYYBDownload").call("get").get();
         if(yybInterface != null) {
            return yybInterface.isYYBSupportFileDownload();
         }
      } catch (ReflectException e) {
         Log.e("TMAssistantSDK", "使用应用宝下载模块未加载，请使用包含此模块的SDK！");
      }

      return false;
   }

   @Override
   public boolean isYYBSupportInstallStateCallback() {
      try {
         IYYBDownloadInterface yybInterface = Reflect.on("com.tencent.tmdownloader.yybdownload.TMYYBDownload").call("get").get();
         if(yybInterface != null) {
            return yybInterface.isYYBSupportInstallStateCallback();
         }
      } catch (ReflectException e) {
         Log.e("TMAssistantSDK", "使用应用宝下载模块未加载，请使用包含此模块的SDK！");
      }

      return false;
   }

   @Override
   public void onActivityResume() {
      TMSelfUpdate.get().onActivityResume();
   }

   @Override
   public void pauseAppUpdate(ArrayList<String> packageNames) {
      TMSelfUpdate.get().pauseAppUpdate(packageNames);
   }

   /**
    * The pause request is dropped, apart from the log line, when the module is missing.
    */
   @Override
   public void pauseDownloadTask(String url) throws Exception {
      try {
         ISDKDownloadInterface downloadInterface = Reflect.on("com.tencent.tmdownloader.sdkdownload.TMSDKDownload").call("get").get();
         if(downloadInterface != null) {
            downloadInterface.pauseDownloadTask(url);
         }
      } catch (ReflectException e) {
         Log.e("TMAssistantSDK", "使用SDK下载模块未加载，请使用包含此模块的SDK！");
      }
   }

   /**
    * Routed to the YYB module, unlike pauseDownloadTask, which goes to the SDK download module.
    */
   @Override
   public void pauseFileDownload(String url) {
      try {
         IYYBDownloadInterface yybInterface = Reflect.on("com.tencent.tmdownloader.yybdownload.TMYYBDownload").call("get").get();
         if(yybInterface != null) {
            yybInterface.pauseFileDownload(url);
         }
      } catch (ReflectException e) {
         Log.e("TMAssistantSDK", "使用应用宝下载模块未加载，请使用包含此模块的SDK！");
      }
   }

   @Override
   public void registerAppUpdateListener(ITMAppUpdateListener listener) {
      TMSelfUpdate.get().registerAppUpdateListener(listener);
   }

   /**
    * Falls back to true even though no listener was stored anywhere, so a true result does not
    * prove registration took place.
    */
   @Override
   public boolean registerCallYYBListener(ITMAssistantCallBackListener listener) {
      try {
         IYYBDownloadInterface yybInterface = Reflect.on("com.tencent.tmdownloader.yybdownload.TMYYBDownload").call("get").get();
         if(yybInterface != null) {
            return yybInterface.registerCallYYBListener(listener);
         }
      } catch (ReflectException e) {
         Log.e("TMAssistantSDK", "使用应用宝下载模块未加载，请使用包含此模块的SDK！");
      }

      return true;
   }

   /**
    * Same true fallback as registerCallYYBListener; the listener is kept only if the download
    * module exists.
    */
   @Override
   public boolean registerDownloadStateListener(IDownloadStateListener listener) {
      try {
         ISDKDownloadInterface downloadInterface = Reflect.on("com.tencent.tmdownloader.sdkdownload.TMSDKDownload").call("get").get();
         if(downloadInterface != null) {
            return downloadInterface.registerDownloadStateListener(listener);
         }
      } catch (ReflectException e) {
         Log.e("TMAssistantSDK", "使用SDK下载模块未加载，请使用包含此模块的SDK！");
      }

      return true;
   }

   /**
    * Without the download module, the limit is discarded, so setting it before the module is
    * present has no later effect from this class.
    */
   @Override
   public void setDownloadSDKMaxTaskNum(int maxTaskNum) throws Exception {
      try {
         ISDKDownloadInterface downloadInterface = Reflect.on("com.tencent.tmdownloader.sdkdownload.TMSDKDownload").call("get").get();
         if(downloadInterface != null) {
            downloadInterface.setDownloadSDKMaxTaskNum(maxTaskNum);
         }
      } catch (ReflectException e) {
         Log.e("TMAssistantSDK", "使用SDK下载模块未加载，请使用包含此模块的SDK！");
      }

   }

   /**
    * As with the task limit, the Wi-Fi-only setting is discarded when the module is missing.
    */
   @Override
   public void setDownloadSDKWifiOnly(boolean wifiOnly) throws Exception {
      try {
         ISDKDownloadInterface downloadInterface = Reflect.on("com.tencent.tmdownloader.sdkdownload.TMSDKDownload").call("get").get();
         if(downloadInterface != null) {
            downloadInterface.setDownloadSDKWifiOnly(wifiOnly);
         }
      } catch (ReflectException e) {
         Log.e("TMAssistantSDK", "使用SDK下载模块未加载，请使用包含此模块的SDK！");
      }

   }

   @Override
   public void startAppUpdate(ArrayList<String> packageNames) {
      TMSelfUpdate.get().startAppUpdate(packageNames);
   }

   @Override
   public void startAppUpdateByPkg(ArrayList<String> packageNames) {
      TMSelfUpdate.get().startAppUpdateByPkg(packageNames);
   }

   /**
    * The raw params map is handed to the YYB module unchanged; nothing here checks its contents.
    */
   @Override
   public void startDownloadFileByYYB(String url, Map params) {
      try {
         IYYBDownloadInterface yybInterface = Reflect.on("com.tencent.tmdownloader.yybdownload.TMYYBDownload").call("get").get();
         if(yybInterface != null) {
            yybInterface.startDownloadFileByYYB(url, params);
         }
      } catch (ReflectException e) {
         Log.e("TMAssistantSDK", "使用应用宝下载模块未加载，请使用包含此模块的SDK！");
      }

   }

   @Override
   public void startPreDownloadYYB(boolean preDownload) {
      // Forwards the flag to TMSelfUpdate without changing it.
      TMSelfUpdate.get().startPreDownloadYYB(preDownload);
   }

   @Override
   public int startSelfUpdate(boolean useYYB) throws Exception {
      return TMSelfUpdate.get().startSelfUpdate(useYYB);
   }

   /**
    * All four startDownloadTask overloads share one pattern: they forward to the matching overload
    * of the download module and return 0 when it is unavailable. A caller cannot tell that
    * fallback apart from a module that itself returned 0.
    */
   @Override
   public int startDownloadTask(String url, int taskType, String contentType, String fileName, Map headers, Bundle extras) throws Exception {
      try {
         ISDKDownloadInterface downloadInterface = Reflect.on("com.tencent.tmdownloader.sdkdownload.TMSDKDownload").call("get").get();
         if(downloadInterface != null) {
            return downloadInterface.startDownloadTask(url, taskType, contentType, fileName, headers, extras);
         }
      } catch (ReflectException e) {
         Log.e("TMAssistantSDK", "使用SDK下载模块未加载，请使用包含此模块的SDK！");
      }

      return 0;
   }

   /**
    * Shortest overload: passes only the URL, content type and extras.
    */
   @Override
   public int startDownloadTask(String url, String contentType, Bundle extras) throws Exception {
      try {
         ISDKDownloadInterface downloadInterface = Reflect.on("com.tencent.tmdownloader.sdkdownload.TMSDKDownload").call("get").get();
         if(downloadInterface != null) {
            return downloadInterface.startDownloadTask(url, contentType, extras);
         }
      } catch (ReflectException e) {
         Log.e("TMAssistantSDK", "使用SDK下载模块未加载，请使用包含此模块的SDK！");
      }

      return 0;
   }

   /**
    * Adds an explicit file name to the three-argument form.
    */
   @Override
   public int startDownloadTask(String url, String contentType, String fileName, Bundle extras) throws Exception {
      try {
         ISDKDownloadInterface downloadInterface = Reflect.on("com.tencent.tmdownloader.sdkdownload.TMSDKDownload").call("get").get();
         if(downloadInterface != null) {
            return downloadInterface.startDownloadTask(url, contentType, fileName, extras);
         }
      } catch (ReflectException e) {
         Log.e("TMAssistantSDK", "使用SDK下载模块未加载，请使用包含此模块的SDK！");
      }

      return 0;
   }

   /**
    * Adds request headers to the three-argument form; the map is passed through untouched.
    */
   @Override
   public int startDownloadTask(String url, String contentType, Map headers, Bundle extras) throws Exception {
      try {
         ISDKDownloadInterface downloadInterface = Reflect.on("com.tencent.tmdownloader.sdkdownload.TMSDKDownload").call("get").get();
         if(downloadInterface != null) {
            return downloadInterface.startDownloadTask(url, contentType, headers, extras);
         }
      } catch (ReflectException e) {
         Log.e("TMAssistantSDK", "使用SDK下载模块未加载，请使用包含此模块的SDK！");
      }

      return 0;
   }

   /**
    * Opens a YYB page through the module. When the module is missing, the call ends after logging
    * and does not throw.
    */
   @Override
   public void startToAppDetail(Context context, TMAssistantCallYYBParamStruct param, boolean autoDownload, boolean autoInstall, int actionFlag) throws Exception {
      try {
         IYYBDownloadInterface yybInterface = Reflect.on("com.tencent.tmdownloader.yybdownload.TMYYBDownload").call("get").get();
         if(yybInterface != null) {
            yybInterface.startToAppDetail(context, param, autoDownload, autoInstall, actionFlag);
         }
      } catch (ReflectException e) {
         Log.e("TMAssistantSDK", "使用应用宝下载模块未加载，请使用包含此模块的SDK！");
      }
   }

   /**
    * Same fallback as startToAppDetail: a missing YYB module means the URL is not opened.
    */
   @Override
   public void startToWebView(Context context, String url) throws Exception {
      try {
         IYYBDownloadInterface yybInterface = Reflect.on("com.tencent.tmdownloader.yybdownload.TMYYBDownload").call("get").get();
         if(yybInterface != null) {
            yybInterface.startToWebView(context, url);
         }
      } catch (ReflectException e) {
         Log.e("TMAssistantSDK", "使用应用宝下载模块未加载，请使用包含此模块的SDK！");
      }
   }

   /**
    * Takes the same arguments as startToAppDetail but calls startToYYBDownloadTaskList instead.
    */
   @Override
   public void startToYYBDownloadTaskList(Context context, TMAssistantCallYYBParamStruct param, boolean autoDownload, boolean autoInstall, int actionFlag) throws Exception {
      try {
         IYYBDownloadInterface yybInterface = Reflect.on("com.tencent.tmdownloader.yybdownload.TMYYBDownload").call("get").get();
         if(yybInterface != null) {
            yybInterface.startToYYBDownloadTaskList(context, param, autoDownload, autoInstall, actionFlag);
         }
      } catch (ReflectException e) {
         Log.e("TMAssistantSDK", "使用应用宝下载模块未加载，请使用包含此模块的SDK！");
      }
   }

   @Override
   public void startYYBInstallIfDownloaded() {
      TMSelfUpdate.get().startYYBInstallIfDownloaded();
   }

   /**
    * Passes serverType straight to GlobalManager; no range check is made here.
    */
   @Override
   public void switchEnvironment(int serverType) {
      GlobalManager.self().setServerTypeDebugMode(serverType);
   }

   @Override
   public void switchLog(boolean enable) {
      // The switch request is logged first, then applied.
      TMLog.i(TAG, "switchLog enable=" + enable);
      GlobalManager.self().switchLog(enable);
   }

   @Override
   public void unRegisterAppUpdateListener(ITMAppUpdateListener listener) {
      TMSelfUpdate.get().unRegisterAppUpdateListener(listener);
   }

   /**
    * Removal counterpart of registerDownloadStateListener despite the different name. It also
    * falls back to true when the module is missing.
    */
   @Override
   public boolean unRegisterDownloadTaskListener(IDownloadStateListener listener) {
      try {
         ISDKDownloadInterface downloadInterface = Reflect.on("com.tencent.tmdownloader.sdkdownload.TMSDKDownload").call("get").get();
         if(downloadInterface != null) {
            return downloadInterface.unRegisterDownloadTaskListener(listener);
         }
      } catch (ReflectException e) {
         Log.e("TMAssistantSDK", "使用SDK下载模块未加载，请使用包含此模块的SDK！");
      }

      return true;
   }

   /**
    * Removal counterpart of registerCallYYBListener, with the same true fallback when the YYB
    * module cannot be found.
    */
   @Override
   public boolean unregisterCallYYBListener(ITMAssistantCallBackListener listener) {
      try {
         IYYBDownloadInterface yybInterface = Reflect.on("com.tencent.tmdownloader.yybdownload.TMYYBDownload").call("get").get();
         if(yybInterface != null) {
            return yybInterface.unregisterCallYYBListener(listener);
         }
      } catch (ReflectException e) {
         Log.e("TMAssistantSDK", "使用应用宝下载模块未加载，请使用包含此模块的SDK！");
      }

      return true;
   }
}
