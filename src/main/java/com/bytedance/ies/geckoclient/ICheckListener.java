/*
 * Callback for CheckUpdateTask. Success gets the packages asked about, the server entries kept for
 * updating and the force flag; failure gets the exception.
 */
package com.bytedance.ies.geckoclient;

import com.bytedance.ies.geckoclient.model.GeckoPackage;
import com.bytedance.ies.geckoclient.model.UpdatePackage;

import java.util.List;

public interface ICheckListener {
    void onCheckUpdateSuccess(List<GeckoPackage> requestGeckoPackageList, List<UpdatePackage> updatePackageList, boolean forceUpdate);

    void onCheckUpdateFail(Exception e);
}
