/*
 * Runs one update check as a Runnable. It first loads stored versions into packages not yet marked
 * stored, then posts one check request keyed by the configured access key, keeps the server
 * entries that need updating, and reports them or any exception to an ICheckListener. The package
 * objects are changed in place by the load step, and the request body reads their versions
 * afterwards, so that load must come first.
 */
package com.bytedance.ies.geckoclient;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.ies.geckoclient.model.CheckRequestBodyModel;
import com.bytedance.ies.geckoclient.model.GeckoConfig;
import com.bytedance.ies.geckoclient.model.GeckoPackage;
import com.bytedance.ies.geckoclient.model.UpdatePackage;
import com.bytedance.ies.geckoclient.network.Api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CheckUpdateTask implements Runnable {
    private final Api mApi;
    private final List<GeckoPackage> mPackages;
    private final LocalInfoHelper mLocalInfoHelper;
    private final GeckoConfig mGeckoConfig;
    private final boolean mForceUpdate;
    private final ICheckListener mListener;
    private final Map<String, String> mRequestParam;

    public CheckUpdateTask(Context context, Api api, List<GeckoPackage> packages, LocalInfoHelper localInfoHelper,
                           GeckoConfig geckoConfig, boolean forceUpdate, ICheckListener listener,
                           String inactiveDir, String accessKeyDir, Map<String, String> requestParam) {
        mApi = api;
        mPackages = packages;
        mLocalInfoHelper = localInfoHelper;
        mGeckoConfig = geckoConfig;
        mForceUpdate = forceUpdate;
        mListener = listener;
        mRequestParam = requestParam;
    }

    /**
     * Builds the check body from one ChannelInfo per package with its current version, all under
     * the single access key from the config, plus Api's common device block. For packages a at 3
     * and b at 0 the deployment is {accessKey: [(a,3),(b,0)]}.
     */
    protected CheckRequestBodyModel getRequestBodyModel(List<GeckoPackage> geckoPackageList) {
        List<CheckRequestBodyModel.ChannelInfo> infoList = new ArrayList<>();
        for (GeckoPackage geckoPackage : geckoPackageList) {
            infoList.add(new CheckRequestBodyModel.ChannelInfo(geckoPackage.getChannel(), geckoPackage.getVersion()));
        }
        Map<String, List<CheckRequestBodyModel.ChannelInfo>> deployment = new HashMap<>();
        deployment.put(mGeckoConfig.getAccessKey(), infoList);
        return new CheckRequestBodyModel(mApi.getCommon(), deployment);
    }

    @Override
    public void run() {
        try {
            for (GeckoPackage geckoPackage : mPackages) {
                // Packages already marked stored skip the store read. loadLocalInfo sets a version
                // only when the store holds one above zero.
                if (!geckoPackage.isLocalInfoStored()) {
                    mLocalInfoHelper.loadLocalInfo(geckoPackage);
                }
            }
            // Failures in the network call or in parsing land in the catch below and become
            // onCheckUpdateFail.
            List<UpdatePackage> response = mApi.checkUpdate(getRequestBodyModel(mPackages), mRequestParam);
            // only the requested channels whose server version differs from the local one
            List<UpdatePackage> updatePackageList = new ArrayList<>();
            for (UpdatePackage updatePackage : response) {
                for (GeckoPackage geckoPackage : mPackages) {
                    // With forceUpdate every matching channel is kept. Otherwise only inequality
                    // is tested: local 3 against server 3 is dropped, while 3 against 4, or 4
                    // against 3, is kept. Server entries that name no requested channel are
                    // ignored.
                    if (TextUtils.equals(geckoPackage.getChannel(), updatePackage.getChannel())
                            && (mForceUpdate || geckoPackage.getVersion() != updatePackage.getVersion())) {
                        updatePackageList.add(updatePackage);
                    }
                }
            }
            mListener.onCheckUpdateSuccess(mPackages, updatePackageList, mForceUpdate);
        } catch (Exception e) {
            GLog.e("check update failed: " + e.getMessage());
            mListener.onCheckUpdateFail(e);
        }
    }
}
