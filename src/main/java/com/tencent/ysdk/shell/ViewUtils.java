/*
 * Display helpers: screen and decor-view sizes, dp-to-pixel conversion, navigation-bar detection,
 * and a blocking bitmap download reported through BitmapCallback. getNavigationBarHeight combines
 * two private steps. hasNavigationBar decides whether a bar is present, and only then does
 * getNavigationBarDimen read the framework's bar height. Any exception turns the result into 0.
 */
package com.tencent.ysdk.shell;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.io.InputStream;
import java.net.URL;

public class ViewUtils {
    /**
     * Log tag for downloadBitmap failures.
     */
    private static String TAG = "ViewUtils";

	/**
	 * Receives downloadBitmap's result, and a null callback is allowed. If onSuccess throws, the
	 * catch also calls onFailure, so an implementation may see both.
	 */
	public interface BitmapCallback {
        void onSuccess(Bitmap bitmap);
        void onFailure();
    }
	
	/**
	 * 是否有底部虚拟按键
	 * @param activity
	 * @return 高度，0表示没有
	 */
	public static int getNavigationBarHeight(Activity activity) {
        // Stays 0 when no bar is detected. Exceptions are passed to ExceptionReporter with a null
        // first argument and also yield 0.
        int navigationBarHeight = 0;
        try {
            boolean hasNavigationBar = hasNavigationBar(activity);
            if (hasNavigationBar) {
            	navigationBarHeight = getNavigationBarDimen(activity);
            }
        } catch (Exception e) {
        	ExceptionReporter.report(null, e);
        }
        return navigationBarHeight;
    }
	
	/**
	 * 底部高度
	 * @param activity
	 * @return
	 */
	private static int getNavigationBarDimen(Activity activity) {
        int realHeight = 0;
        // getIdentifier returns 0 when the framework has no such dimen, which keeps the height at
        // 0.
        int resourceId = activity.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            realHeight = activity.getResources().getDimensionPixelSize(resourceId);
        }
        return realHeight;
    }
	
	/**
	 * 获取屏幕高度
	 * @param context
	 * @return
	 */
	public static int getScreenHeight(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) (context.getSystemService(Context.WINDOW_SERVICE));
		// getMetrics reports the size available to the app, which can be smaller than the physical
		// size that getRealMetrics gives.
		wm.getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}
	
	 /**
     * 获取屏幕宽度
     * @param context
     * @return 屏幕宽度
     */
	public static int getScreenWidth(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) (context.getSystemService(Context.WINDOW_SERVICE));
		wm.getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	/**
	 * dip转pix
	 * @param context
	 * @param dip
	 * @return
	 */
	public static int dipToPx(Context context, float dip) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds positive results to the nearest pixel: 10 dp at
		// density 2.75 gives 27.5 + 0.5 = 28. For negative input the cast truncates toward zero,
		// so -10 dp gives -27.
		return (int) (dip * density + 0.5f);
	}
	
	/**
	 * 下载图片，不能在主线程中调用
	 * @param picUrl 图片url
	 * @param callback 回调
	 */
	public static void downloadBitmap(String picUrl, BitmapCallback callback) {
	    // Does the network read on the caller's thread; try-with-resources closes the stream
	    // before any callback runs. A malformed URL, an I/O error or an undecodable image (null
	    // bitmap) all end in onFailure.
	    try {
	        URL picFullUrl = new URL(picUrl);
	        Bitmap bitmap;
	        try (InputStream in = picFullUrl.openStream()) {
	            bitmap = BitmapFactory.decodeStream(in);
	        }
	        if(bitmap == null || bitmap.isRecycled()) {
	            if (callback != null) {
	                callback.onFailure();
	            }
	        } else {
	            if (callback != null) {
	                callback.onSuccess(bitmap);
	            }
	        }
	    } catch (Exception e) {
	        Logger.error(TAG, "downloadBitmap e:" + e + "， picUrl：" + picUrl);
	        if (callback != null) {
	            callback.onFailure();
	        }
	    }
	}
	
	 /**
     * 获取当前Activity的DecorView高度
     * @param activity
     * @return 高度
     */
    public static int getDecorViewHeight(Activity activity) {
        int viewHeight = 0;
        // getHeight is 0 until the decor view has been laid out, and the result is also 0 for a
        // null activity.
        if (activity != null) {
            View view = activity.getWindow().getDecorView(); 
            viewHeight = view.getHeight();
        }
        return viewHeight;
    }
    
    /**
     * 获取当前Activity的DecorView宽度
     * @param activity
     * @return 宽度
     */
    public static int getDecorViewWidth(Activity activity) {
        int viewWidth = 0;
        // Follows the same rules as getDecorViewHeight, applied to the width.
        if (activity != null) {
            View view = activity.getWindow().getDecorView(); 
            viewWidth = view.getWidth();
        }
        return viewWidth;
    }
	
	/**
	 * 判断是否含有导航栏，判断视图中view的id是否为navigationBarBackground，且屏幕实际宽度大于可用宽度
	 * @param activity
	 * @return 是否有导航栏
	 */
    private static boolean hasNavigationBar(Activity activity) {
        // Both tests must pass: a direct child of the decor view whose id resolves to the entry
        // name navigationBarBackground, and a usable width smaller than the real width. Example: a
        // real width of 2340 and a usable width of 2214, with that child present, give true. Equal
        // widths give false whatever the children are.
        boolean hasNavigation = false;
        
        WindowManager windowManager = activity.getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        Display d = windowManager.getDefaultDisplay();
        d.getRealMetrics(dm);
        int displayWidth = dm.widthPixels;
        DisplayMetrics newDm = new DisplayMetrics();
        d.getMetrics(newDm);
        int displayNewWidth = newDm.widthPixels;
        
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        int childCount = decorView.getChildCount();
        boolean hasNavigationView = false;
        for (int i=0 ; i<childCount ; i++) {
            View view = decorView.getChildAt(i);
            boolean isNavigation = false;
            // Views with no id are skipped because getResourceEntryName would throw for them.
            if (view != null && view.getId() != View.NO_ID) {
                String idName = activity.getResources().getResourceEntryName(view.getId());
                if ("navigationBarBackground".equals(idName)) {
                    isNavigation = true;
                }
            }
            if (isNavigation) {
                hasNavigationView = true;
                break;
            }
        }
        if (hasNavigationView && displayNewWidth < displayWidth) {
            hasNavigation = true;
        }
        
        return hasNavigation;
    }
}
