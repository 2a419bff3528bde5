/*
 * Loads a picture on TaskExecutor's worker, downloading an http(s) string and decoding a file path
 * otherwise, then passes the result to deliver, which moves to the UI thread to set the ImageView
 * and call back.
 */
package com.tencent.ysdk.shell;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.File;

/**
 * Loads an ad picture, from an http(s) URL or a local file path, off the main thread, and sets it
 * on the main thread before calling back there.
 */
public class AdImageLoader {

    public interface LoadCallback {
        void onSuccess();

        void onFailure();
    }

    public static void loadImage(final String imageUrl, final ImageView imageView, final LoadCallback callback) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The prefix test is case-sensitive, and a null string falls through to the file
                // branch.
                if (imageUrl != null && (imageUrl.startsWith("http://") || imageUrl.startsWith("https://"))) {
                    ViewUtils.downloadBitmap(imageUrl, new ViewUtils.BitmapCallback() {
                        @Override
                        public void onSuccess(Bitmap bitmap) {
                            deliver(bitmap, imageView, callback);
                        }

                        @Override
                        public void onFailure() {
                            deliver(null, imageView, callback);
                        }
                    });
                } else {
                    Bitmap bitmap = null;
                    // A null, missing or directory path leaves bitmap null, as does a file that
                    // decodeFile cannot read, so deliver reports onFailure.
                    if (imageUrl != null && new File(imageUrl).isFile()) {
                        bitmap = BitmapFactory.decodeFile(imageUrl);
                    }
                    deliver(bitmap, imageView, callback);
                }
            }
        });
    }

    private static void deliver(final Bitmap bitmap, final ImageView imageView, final LoadCallback callback) {
        UiUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null bitmap leaves the view as it was; callback must not be null on either
                // path.
                if (bitmap == null) {
                    callback.onFailure();
                } else {
                    imageView.setImageBitmap(bitmap);
                    callback.onSuccess();
                }
            }
        });
    }
}
