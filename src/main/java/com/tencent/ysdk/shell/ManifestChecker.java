/*
 * Checks the manifest entries needed for QQ login and reports each problem it finds. checkManifest
 * runs two independent try blocks against the app context's PackageManager. The first requires
 * AuthActivity to have singleTask launch mode and noHistory. The second checks AssistActivity,
 * then checks that intents built from the configured QQ app id resolve to AuthActivity. Most
 * problems go through reportConfigError, which records the error via ConfigCheckBase and logs a
 * fixed warning; the AssistActivity checks only log the warning.
 */
package com.tencent.ysdk.shell;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.tencent.ysdk.shell.framework.YSDKManager;

public class ManifestChecker extends ConfigCheckBase {

    private static void showConfigWarning() {
        Logger.error("YSDK_CHECK", "* 注意：YSDK配置检测模块检测到您QQ接入相关配置错误,请通过下面的链接检查确认：");
        Logger.error("YSDK_CHECK", "* http://wiki.open.qq.com/wiki/%E5%BE%AE%E4%BF%A1%E4%B8%8E%E6%89%8BQ%E6%8E%A5%E5%85%A5#3.1_.E6.89.8BQ.E6.8E.A5.E5.85.A5AndroidMainfest.E4.BF.AE.E6.94.B9");
    }

    /**
     * Records the error first and then logs the warning, so every reported manifest error is
     * followed by the same guidance text.
     */
    private static void reportConfigError(String error) {
        ConfigCheckBase.reportError(error);
        showConfigWarning();
    }

    protected static void checkManifest() {

        Context context = YSDKManager.getInstance().getAppContext();
        String pkgName = context.getPackageName();

        //check authactiviy declared in manifest required
        try {
            ComponentName cn = new ComponentName(pkgName, "com.tencent.tauth.AuthActivity");
            ActivityInfo authActInfo = context.getPackageManager().getActivityInfo(cn, PackageManager.GET_META_DATA);
            if (authActInfo.launchMode != ActivityInfo.LAUNCH_SINGLE_TASK) {
                reportConfigError("AndroidMainfest: the launchMode of com.tencent.tauth.AuthActivity should be singleTask, now is:" + authActInfo.launchMode);
            }

            // Masks out the noHistory bit; the check fails when that bit is 0, whatever other
            // flags are set.
            if ((authActInfo.flags & ActivityInfo.FLAG_NO_HISTORY) != ActivityInfo.FLAG_NO_HISTORY) {
                reportConfigError("AndroidMainfest: the noHistory of com.tencent.tauth.AuthActivity must be true");
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // Reached when getActivityInfo cannot find AuthActivity, so the launch-mode and
            // noHistory checks are skipped.
            reportConfigError("AndroidMainfest: activity: com.tencent.tauth.AuthActivity" + "has not been declared in AndroidMainfest.xml !");
        }


        //assisitactiviy declared in manifest required
        try {
            ComponentName cn = new ComponentName(pkgName, "com.tencent.connect.common.AssistActivity");
            ActivityInfo assistActInfo = context.getPackageManager().getActivityInfo(cn, PackageManager.GET_META_DATA);

            // These two checks only log the warning and never call reportError, so they leave no
            // error record.
            if (!isValidActivity(assistActInfo, "com.tencent.connect.common.AssistActivity")) {
                showConfigWarning();
            }

            //check declared in manifest required
            if (!isDeclaredActivity(assistActInfo, "com.tencent.connect.common.AssistActivity")) {
                showConfigWarning();
            }

            Intent authActIntent = new Intent();
            // The intent carries only a tencent<QQ app id>:// data URI, so this first lookup tests
            // the manifest's scheme against the app id from config.
            authActIntent.setData(Uri.parse("tencent" + YSDKManager.getInstance().getQqAppId() + "://"));
            if (!ConfigCheckBase.canResolveIntent(authActIntent, "com.tencent.tauth.AuthActivity")) {
                reportConfigError("AndroidMainfest: QQ AppID in ysdkconf.ini  must be the same as configed in AndroidMainfest.xml");
            }

            // The same intent is checked again after adding the VIEW action and the DEFAULT and
            // BROWSABLE categories; a failure at this stage is reported as a category error.
            authActIntent.setAction(Intent.ACTION_VIEW);
            authActIntent.addCategory(Intent.CATEGORY_DEFAULT);
            authActIntent.addCategory(Intent.CATEGORY_BROWSABLE);
            if (!ConfigCheckBase.canResolveIntent(authActIntent, "com.tencent.tauth.AuthActivity")) {
                reportConfigError("AndroidMainfest: AuthActivity Category Error");
            }


        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // The app-id and category checks sit inside this try block, so they are skipped when
            // AssistActivity is not declared.
            reportConfigError("AndroidMainfest: activity: com.tencent.connect.common.AssistActivity" + "has not been declared in AndroidMainfest.xml !");
        }
    }

}
