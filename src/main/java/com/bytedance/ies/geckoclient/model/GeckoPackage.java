/*
 * Mutable state for one channel carried through check and update: the installed version, whether
 * it came from or went to the local store, the server entry chosen for updating, and the last
 * error with its code. The version starts at 0, which the check request sends when nothing is
 * stored.
 */
package com.bytedance.ies.geckoclient.model;

public class GeckoPackage {
    private String channel;
    private String dir;
    private int version;
    private boolean localInfoStored;
    private int updateWhenLaunch;
    /**
     * Must be set before an UpdateTask runs for this package, which reads its url and version.
     */
    private UpdatePackage updatePackage;
    private Exception exception;
    private int errorCode;

    public GeckoPackage(String channel) {
        this.channel = channel;
        // The folder name defaults to the channel and has no setter, so package folders are named
        // by channel.
        this.dir = channel;
    }

    public String getChannel() {
        return channel;
    }

    public String getDir() {
        return dir;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public boolean isLocalInfoStored() {
        return localInfoStored;
    }

    public void setLocalInfoStored(boolean localInfoStored) {
        this.localInfoStored = localInfoStored;
    }

    public int getUpdateWhenLaunch() {
        return updateWhenLaunch;
    }

    public UpdatePackage getUpdatePackage() {
        return updatePackage;
    }

    public void setUpdatePackage(UpdatePackage updatePackage) {
        this.updatePackage = updatePackage;
    }

    public Exception getException() {
        return exception;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}
