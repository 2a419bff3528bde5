/*
 * Shows a full-screen image ad in its own window above the host activity. show() first builds or
 * reuses the views and attaches them through WindowManager, then loads the image. On success a
 * text countdown runs and the ad hides itself after 3 seconds; a failed load hides it at once. The
 * skip text, an image tap and the timer all end in hideAd, which tolerates repeated calls. The
 * activity and contexts come from YSDKManager, so it must be ready before show() is called.
 */
package com.tencent.ysdk.shell;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.ysdk.shell.framework.YSDKManager;

import java.util.HashMap;

public class SplashAd {
    private String imageUrl;
    private String actionUrl;
    private int screenHeight;
    private int screenWidth;
    private WindowManager windowManager;
    private RelativeLayout adLayout;
    private ImageView adImage;
    private TextView jumpOverText;

    public SplashAd(String imageUrl, String actionUrl) {
        this.imageUrl = imageUrl;
        this.actionUrl = actionUrl;
    }

    /**
     * Fetches the WindowManager lazily and inflates the layout from the plugin context, with
     * resource ids looked up by name. All three views are inflated again together if any of them
     * is null. The screen size is re-read on every call. The layout is added when detached and
     * only relaid out when already attached, because adding an attached view throws.
     */
    private void setupViews() {
        if (windowManager == null) {
            windowManager = (WindowManager) YSDKManager.getInstance().getActivity().getSystemService(Context.WINDOW_SERVICE);
        }
        if (adImage == null || adLayout == null || jumpOverText == null) {
            LayoutInflater inflater = LayoutInflater.from(YSDKManager.getInstance().getPluginContext());
            adLayout = (RelativeLayout) inflater.inflate(ResourceUtils.getLayoutId("com_tencent_ysdk_ad"), null);
            adImage = (ImageView) adLayout.findViewById(ResourceUtils.getViewId("com_tencent_ysdk_ad_imageView"));
            jumpOverText = (TextView) adLayout.findViewById(ResourceUtils.getViewId("com_tencent_ysdk_ad_jumpover"));
            jumpOverText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SplashAd.this.hideAd();
                }
            });
        }
        screenWidth = ViewUtils.getScreenWidth(YSDKManager.getInstance().getAppContext());
        screenHeight = ViewUtils.getScreenHeight(YSDKManager.getInstance().getAppContext());
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.FIRST_SUB_WINDOW);
        layoutParams.height = screenHeight;
        layoutParams.width = screenWidth;
        if (adLayout.getParent() == null) {
            windowManager.addView(adLayout, layoutParams);
        } else {
            windowManager.updateViewLayout(adLayout, layoutParams);
        }
        adLayout.setVisibility(View.VISIBLE);
        // This listener is set anew on each call; a tap opens actionUrl, reports the click and
        // then hides the ad.
        adImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActionReporter.handleAction(YSDKManager.getInstance().getActivity(), actionUrl, 2);
                StatisticsReporter.reportEvent("YSDK_AD_CLICK_AD", 0, actionUrl, null);
                hideAd();
            }
        });
    }

    /**
     * Synchronized and guarded by getParent, so a later call from the timer after a tap only sets
     * GONE again instead of removing a detached view. Any exception, such as a null layout before
     * setupViews, is printed and swallowed.
     */
    private synchronized void hideAd() {
        try {
            adLayout.setVisibility(View.GONE);
            if (adLayout.getParent() != null) {
                windowManager.removeView(adLayout);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void show() {
        setupViews();
        // Each new Handler binds to the Looper of the thread running onSuccess, so the callback
        // must arrive on a thread that has one. All delays count from the same moment: label 2 at
        // 0 s, 1 at 1 s, 0 at 2 s, then hide plus the jump-over event at 3 s.
        AdImageLoader.loadImage(this.imageUrl, this.adImage, new AdImageLoader.LoadCallback() {
            @Override
            public void onSuccess() {
                jumpOverText.setText("跳过 2");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideAd();
                        HashMap params = new HashMap<String, String>();
                        params.put("ACTION_URL", actionUrl);
                        params.put("IMAGE_URL", imageUrl);
                        StatisticsReporter.reportEvent("YSDK_AD_JUMP_OVER_AD", 0, "", null);
                    }
                }, 3000);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        jumpOverText.setText("跳过 0");
                    }
                }, 2000);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        jumpOverText.setText("跳过 1");
                    }
                }, 1000);
            }

            @Override
            public void onFailure() {
                hideAd();
            }
        });
    }
}
