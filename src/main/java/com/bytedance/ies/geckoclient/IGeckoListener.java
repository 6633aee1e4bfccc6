/*
 * Callbacks for the stages of a package's life: local info loaded, the server check result,
 * download and activation outcomes tagged with a package id, and the start of a download with a
 * flag for patch versus full package. Each failure callback carries the exception next to the
 * package it concerns.
 */
package com.bytedance.ies.geckoclient;

import com.bytedance.ies.geckoclient.model.GeckoPackage;
import com.bytedance.ies.geckoclient.model.UpdatePackage;

import java.util.List;

public interface IGeckoListener {
    void onLocalInfoUpdate(List<GeckoPackage> pkg);

    void onCheckServerVersionSuccess(List<GeckoPackage> requestPackageList, List<UpdatePackage> response);

    void onCheckServerVersionFail(List<GeckoPackage> packages, Exception e);

    void onDownloadPackageSuccess(int packageId, GeckoPackage geckoPackage);

    void onDownloadPackageFail(int packageId, GeckoPackage geckoPackage, Exception e);

    void onActivatePackageSuccess(int packageId, GeckoPackage geckoPackage);

    void onActivatePackageFail(int packageId, GeckoPackage geckoPackage, Exception e);

    void onStartDownload(GeckoPackage geckoPackage, boolean isPatch);
}
