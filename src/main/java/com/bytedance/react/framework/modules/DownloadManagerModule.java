/*
 * Lets RN start and cancel image downloads through an ImageDownloader built on the system
 * DownloadManager. It releases that downloader when the React instance is torn down.
 */
package com.bytedance.react.framework.modules;

import android.app.DownloadManager;
import android.content.Context;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.module.annotations.ReactModule;

import optional.rn.ImageDownloader;

import javax.annotation.Nonnull;

/**
 * 图片下载模块
 */
@ReactModule(name = DownloadManagerModule.MODULE_NAME)
public class DownloadManagerModule extends ReactContextBaseJavaModule {
    public static final String MODULE_NAME = "DownloadManagerModule";

    private ImageDownloader imageDownloader;

    public DownloadManagerModule(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
        // Created once per module instance, and kept until onCatalystInstanceDestroy releases it.
        imageDownloader = new ImageDownloader((DownloadManager) reactContext.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    @Nonnull
    @Override
    public String getName() {
        return MODULE_NAME;
    }

    @ReactMethod
    public void downloadImage(String src) {
        imageDownloader.downloadImage(src);
    }

    @ReactMethod
    public void cancelDownload(double downloadId) {
        // JS numbers reach Java as double, so the id is cast back to long. Any fraction is
        // dropped, so 12.0 becomes 12.
        imageDownloader.cancelDownload((long) downloadId);
    }

    @Override
    public void onCatalystInstanceDestroy() {
        super.onCatalystInstanceDestroy();
        // The base cleanup runs first, then the downloader is released along with the bridge.
        imageDownloader.release();
    }
}
