/*
 * Receives UpdateTask progress: a status when each stage begins, success or failure with the
 * server entry when it ends, and onUpdateDone after activation. Failures add the exception and an
 * error code.
 */
package com.bytedance.ies.geckoclient;

import com.bytedance.ies.geckoclient.model.GeckoPackage;
import com.bytedance.ies.geckoclient.model.UpdatePackage;

public interface IUpdateListener {
    void onUpdatePackageStatus(boolean isPatch, int status, GeckoPackage geckoPackage);

    void onUpdateDone(GeckoPackage geckoPackage);

    void onUpdateStatusSuccess(boolean isPatch, int status, GeckoPackage geckoPackage, UpdatePackage response);

    void onUpdateStatusFail(boolean isPatch, int status, GeckoPackage geckoPackage, UpdatePackage response, Exception e, int code);
}
