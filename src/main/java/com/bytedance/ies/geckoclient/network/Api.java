/*
 * Builds and sends the client's HTTP calls: update check, device registration, message
 * acknowledgement and package download, all through the shared NetworkClient instance. Bodies are
 * serialized with the shared Gson, and paths without a scheme are joined to the api host.
 * NetworkClient must be initialized before any call, and setApiHost called before relative paths
 * are used, because the host starts empty.
 */
package com.bytedance.ies.geckoclient.network;

import android.net.Uri;

import com.bytedance.ies.geckoclient.GLog;
import com.bytedance.ies.geckoclient.GeckoClient;
import com.bytedance.ies.geckoclient.gson.GsonUtil;
import com.bytedance.ies.geckoclient.model.CheckRequestBodyModel;
import com.bytedance.ies.geckoclient.model.CheckResponseModel;
import com.bytedance.ies.geckoclient.model.GeckoConfig;
import com.bytedance.ies.geckoclient.model.OperatorResponse;
import com.bytedance.ies.geckoclient.model.UpdatePackage;
import com.bytedance.ies.geckoclient.util.CommonParamsUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class Api {
    private static final String CHECK_PATH = "/gecko/server/check";
    private static final String REGISTER_PATH = "/gecko/server/device/register";
    private static final String WS_ACK_PATH = "/gecko/server/ws/ack";

    private final GeckoConfig mGeckoConfig;
    private String mApiHost = "";
    /**
     * Timeouts are kept in milliseconds, 10 s for api calls and 60 s for downloads, and each
     * applies to both connect and read.
     */
    private long mApiTimeout = 10 * 1000;
    private long mDownloadTimeout = 60 * 1000;

    public Api(GeckoConfig geckoConfig) {
        mGeckoConfig = geckoConfig;
    }

    public void setApiHost(String host) {
        mApiHost = host;
    }

    /**
     * Converted to milliseconds once, so callers may pass any unit; 2 MINUTES becomes 120000.
     */
    public void setDownloadTimeout(long timeout, TimeUnit timeUnit) {
        mDownloadTimeout = timeUnit.toMillis(timeout);
    }

    public void setApiTimeout(long timeout, TimeUnit timeUnit) {
        mApiTimeout = timeUnit.toMillis(timeout);
    }

    /**
     * Rebuilt on each call from the config and current device information, with the sdk version
     * number sent as a string.
     */
    public CheckRequestBodyModel.Common getCommon() {
        return new CheckRequestBodyModel.Common(mGeckoConfig.getAppId(), mGeckoConfig.getAppVersion(),
                mGeckoConfig.getDeviceId(), String.valueOf(CommonParamsUtil.getSdkVersion(GeckoClient.getContext())),
                CommonParamsUtil.getDeviceBrand());
    }

    public List<UpdatePackage> checkUpdate(CheckRequestBodyModel body, Map<String, String> params) throws Exception {
        Uri.Builder builder = Uri.parse(getUrl(CHECK_PATH)).buildUpon();
        // Uri.Builder url-encodes the extra query parameters; null means none.
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        String response = post(builder.build().toString(), GsonUtil.inst().gson().toJson(body));
        CheckResponseModel model = GsonUtil.inst().gson().fromJson(response, CheckResponseModel.class);
        // An empty response makes fromJson return null and malformed JSON makes it throw. Either
        // case, like a non-zero status, reaches the caller as an exception, with the raw response
        // in the message here.
        if (model == null || model.getStatus() != 0) {
            throw new IOException("check update failed: " + response);
        }
        // Callers always get a list, never null.
        return model.getData() == null ? new ArrayList<UpdatePackage>() : model.getData();
    }

    public void download(String url, File file) throws Exception {
        // An absolute url from the server passes through getUrl unchanged.
        NetworkClient.inst().downloadFile(getUrl(url), file, mDownloadTimeout);
    }

    public void registerDevice() throws Exception {
        // Registration sends the same common block that the check uses, and its response is only
        // logged.
        String response = post(getUrl(REGISTER_PATH), GsonUtil.inst().gson().toJson(getCommon()));
        GLog.d("register device: " + response);
    }

    public void wsAckStatic(OperatorResponse response) throws Exception {
        String result = post(getUrl(WS_ACK_PATH), GsonUtil.inst().gson().toJson(response));
        GLog.d("ws ack: " + result);
    }

    private String post(String url, String body) throws Exception {
        return NetworkClient.inst().doPost(url, body, mApiTimeout);
    }

    /** url without scheme is a path on the api host */
    private String getUrl(String url) {
        if (url.contains("://")) {
            return url;
        }
        String host = mApiHost.endsWith("/") ? mApiHost.substring(0, mApiHost.length() - 1) : mApiHost;
        return host + (url.startsWith("/") ? url : "/" + url);
    }
}
