/*
 * Downloads one channel's full package as a zip into a hidden .inactive folder under the gecko
 * directory, unpacks it beside the zip, and activates the result into the package's folder,
 * reporting each stage to an IUpdateListener. The stages run in order and stop at the first
 * failure. The package's version is changed only after activation succeeds. The GeckoPackage must
 * already hold the UpdatePackage chosen by the check.
 */
package com.bytedance.ies.geckoclient;

import com.bytedance.ies.geckoclient.model.GeckoPackage;
import com.bytedance.ies.geckoclient.model.UpdatePackage;
import com.bytedance.ies.geckoclient.network.Api;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class UpdateTask implements Runnable {
    /**
     * Codes passed to onUpdateStatusFail to tell which stage failed.
     */
    static final int ERROR_DOWNLOAD = 1;
    static final int ERROR_UNZIP = 2;

    private final Api mApi;
    private final GeckoPackage mPackage;
    private final String mGeckoDir;
    private final IUpdateListener mListener;

    public UpdateTask(Api api, GeckoPackage geckoPackage, String geckoDir, boolean forceUpdate, IUpdateListener listener) {
        mApi = api;
        mPackage = geckoPackage;
        mGeckoDir = geckoDir;
        mListener = listener;
    }

    @Override
    public void run() {
        UpdatePackage response = mPackage.getUpdatePackage();
        String channel = mPackage.getChannel();
        // no bspatch library ships with the module: a patch update falls back to the full package
        boolean isPatch = false;
        File inactiveDir = new File(mGeckoDir, ".inactive");
        File zipFile = new File(inactiveDir, channel + ".zip");

        mListener.onUpdatePackageStatus(isPatch, GeckoClient.UPDATE_STATUS_DOWNLOAD, mPackage);
        try {
            // Api resolves a relative url against the api host. A null full package throws here
            // and is reported as a download failure.
            mApi.download(response.getFullPackage().getUrl(), zipFile);
        } catch (Exception e) {
            GLog.e("download " + channel + " failed: " + e.getMessage());
            // The partial zip is removed so that a retry starts from nothing.
            zipFile.delete();
            mListener.onUpdateStatusFail(isPatch, GeckoClient.UPDATE_STATUS_DOWNLOAD, mPackage, response, e, ERROR_DOWNLOAD);
            return;
        }
        mListener.onUpdateStatusSuccess(isPatch, GeckoClient.UPDATE_STATUS_DOWNLOAD, mPackage, response);

        mListener.onUpdatePackageStatus(isPatch, GeckoClient.UPDATE_STATUS_ZIP, mPackage);
        try {
            File unzipDir = new File(inactiveDir, channel);
            // Clears files left by an earlier attempt so that contents from two downloads don't
            // mix.
            LocalInfoHelper.deleteFile(unzipDir);
            unzip(zipFile, unzipDir);
            // Replaces the live folder named by getDir with the unzipped one and writes the
            // activation marker.
            LocalInfoHelper.activate(unzipDir, new File(mGeckoDir, mPackage.getDir()));
        } catch (Exception e) {
            GLog.e("unzip " + channel + " failed: " + e.getMessage());
            mListener.onUpdateStatusFail(isPatch, GeckoClient.UPDATE_STATUS_ZIP, mPackage, response, e, ERROR_UNZIP);
            return;
        } finally {
            // Runs on success and on failure alike, so the zip never outlives this stage.
            zipFile.delete();
        }
        // Listeners see the new version in onUpdateDone, which fires before the success callback
        // for the unzip stage.
        mPackage.setVersion(response.getVersion());
        mListener.onUpdateDone(mPackage);
        mListener.onUpdateStatusSuccess(isPatch, GeckoClient.UPDATE_STATUS_ZIP, mPackage, response);
    }

    /**
     * Extracts each entry of the zip under dir. Names containing ../ are skipped, directory
     * entries become folders, and parents are created for files. The inner read loop stops at -1,
     * which marks the end of the current entry, not of the archive.
     */
    private static void unzip(File zipFile, File dir) throws IOException {
        ZipInputStream in = new ZipInputStream(new FileInputStream(zipFile));
        try {
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                if (entry.getName().contains("../")) {
                    continue;
                }
                File file = new File(dir, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                file.getParentFile().mkdirs();
                FileOutputStream out = new FileOutputStream(file);
                try {
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                } finally {
                    out.close();
                }
            }
        } finally {
            in.close();
        }
    }
}
