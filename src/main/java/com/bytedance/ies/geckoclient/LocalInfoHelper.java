/*
 * Keeps each channel's installed version in LocalInfoStore and manages package folders on disk. It
 * reads a stored version into a GeckoPackage, writes one back, deletes folders recursively, and
 * activates an unpacked folder by moving it into place and creating a marker file inside it.
 * activate and deleteFile are static, so UpdateTask and CachePolicy use them without an instance.
 */
package com.bytedance.ies.geckoclient;

import android.content.Context;

import com.bytedance.ies.geckoclient.model.GeckoPackage;

import optional.rn.LocalInfoStore;

import java.io.File;
import java.io.IOException;

public class LocalInfoHelper {
    /**
     * Name of the marker file created inside a package folder after the folder has been moved into
     * place.
     */
    static final String ACTIVATE_FILE = "gecko_activate_done";

    private final LocalInfoStore mStore;

    public LocalInfoHelper(Context context, String name, String rootDir, String geckoDir) {
        mStore = LocalInfoStore.get(context);
    }

    void loadLocalInfo(GeckoPackage geckoPackage) {
        int version = mStore.getVersion(geckoPackage.getChannel());
        // A stored version of zero or below counts as absent. The package is then left untouched
        // and not marked stored, so CheckUpdateTask reads the store again next time.
        if (version > 0) {
            geckoPackage.setVersion(version);
            geckoPackage.setLocalInfoStored(true);
        }
    }

    /**
     * Only logs, and only in debug mode; nothing is persisted.
     */
    void updateStatus(int status, GeckoPackage geckoPackage) {
        GLog.d("package " + geckoPackage.getChannel() + " status " + status);
    }

    /**
     * Unlike updateGeckoInfo, this also marks the package stored, so later checks skip the store
     * read.
     */
    void insertGeckoPackage(GeckoPackage geckoPackage) {
        mStore.putVersion(geckoPackage.getChannel(), geckoPackage.getVersion());
        geckoPackage.setLocalInfoStored(true);
    }

    void updateGeckoInfo(GeckoPackage geckoPackage) {
        mStore.putVersion(geckoPackage.getChannel(), geckoPackage.getVersion());
    }

    /**
     * The store entry is removed first either way; the result reflects only the folder deletion.
     */
    boolean clearPackageByChannel(String geckoDir, String channel) {
        mStore.remove(channel);
        return deleteFile(new File(geckoDir, channel));
    }

    boolean clearAllPackage(String rootDir) {
        mStore.clear();
        boolean result = true;
        // listFiles gives null when rootDir is missing or not a folder, and the result then stays
        // true.
        File[] files = new File(rootDir).listFiles();
        if (files != null) {
            for (File file : files) {
                // With &= the loop goes on after a failed delete, so every entry is tried, and the
                // result is false if any one failed.
                result &= deleteFile(file);
            }
        }
        return result;
    }

    /** moves a package left in the inactive folder into place */
    void checkAndUpdateLocalNewPackage(GeckoPackage geckoPackage, String inactiveDir, String accessKeyDir) {
        File inactive = new File(inactiveDir, geckoPackage.getDir());
        // Nothing to do unless a leftover folder exists for this package. An activation failure is
        // logged, not thrown.
        if (!inactive.isDirectory()) {
            return;
        }
        try {
            activate(inactive, new File(accessKeyDir, geckoPackage.getDir()));
        } catch (IOException e) {
            GLog.e("activate " + geckoPackage.getChannel() + " failed: " + e.getMessage());
        }
    }

    /**
     * The old target is removed first so the rename has a free destination, then the folder is
     * moved, then the marker is created. createNewFile returns false when the marker already
     * exists, and that also counts as failure.
     */
    static void activate(File from, File to) throws IOException {
        if (!deleteFile(to) || !from.renameTo(to)) {
            throw new IOException("can't move " + from + " to " + to);
        }
        if (!new File(to, ACTIVATE_FILE).createNewFile()) {
            throw new IOException("can't mark " + to + " active");
        }
    }

    /**
     * Recursive, deleting children first because a folder must be empty before it can be deleted.
     * Returns true when the path is gone afterwards, including when it never existed. A failed
     * child matters only by keeping its parent from being deleted.
     */
    public static boolean deleteFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        return file.delete() || !file.exists();
    }
}
