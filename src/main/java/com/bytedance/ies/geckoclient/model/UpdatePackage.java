/*
 * Server answer for one channel, filled by Gson from the check response. It holds the target
 * version, a full package and a patch each with an id and url, and strategy flags.
 */
package com.bytedance.ies.geckoclient.model;

import com.google.gson.annotations.SerializedName;

public class UpdatePackage {
    @SerializedName("channel")
    private String channel;
    @SerializedName("version")
    private int version;
    @SerializedName("package")
    private PackageModel fullPackage;
    @SerializedName("patch")
    private PackageModel patch;
    @SerializedName("strategies")
    private Strategy strategy = new Strategy();

    public String getChannel() {
        return channel;
    }

    public int getVersion() {
        return version;
    }

    public PackageModel getFullPackage() {
        return fullPackage;
    }

    public PackageModel getPatch() {
        return patch;
    }

    public Strategy getStrategy() {
        return strategy;
    }

    public static class PackageModel {
        @SerializedName("id")
        private int id;
        @SerializedName("url")
        private String url;

        public int getId() {
            return id;
        }

        public String getUrl() {
            return url;
        }
    }

    public static class Strategy {
        @SerializedName("del_if_download_failed")
        private boolean deleteIfFail;
        @SerializedName("del_old_pkg_before_download")
        private boolean deleteOldPackageBeforeDownload;

        public boolean isDeleteIfFail() {
            return deleteIfFail;
        }

        public boolean isDeleteOldPackageBeforeDownload() {
            return deleteOldPackageBeforeDownload;
        }
    }
}
