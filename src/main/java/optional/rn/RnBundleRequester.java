/*
 * Fetches lists of bundle channel names from a remote API in three variants and hands them to a
 * caller-supplied BundleLoadInfo. Each request builds a body map with a deployment type and an
 * encrypted current-time token, enqueues an asynchronous call, and reports begin and end tracking
 * events around the enqueue. Responses with code 0 reach the caller through onSuccess, and
 * transport failures reach it through onFailed with the throwable's text. The bundle-list variant
 * also pushes a mode, a selected bundle and the preload names into the shared BridgeHost singleton
 * before reporting success.
 */
package optional.rn;

import android.text.TextUtils;

import com.bytedance.retrofit2.Call;
import com.bytedance.ttgame.rn.api.IRnApi;
import com.bytedance.ttgame.rn.model.ActivityListResponse;
import com.bytedance.ttgame.rn.model.CommonResponse;
import com.bytedance.ttgame.rn.model.GeckoPackage;
import com.bytedance.ttgame.rn.model.GeckoPackageResponse;

import g.main.ApiCallback;
import g.main.ApiResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RnBundleRequester implements BundleLoadListener {

    @Override
    public void requestCommonBundles(final BundleLoadInfo info) {
        BridgeTracker.reportEvent("rn_gecko_request", "begin", "getCommonBundle");

        HashMap body = new HashMap();
        body.put("deployment_type", "online");

        try {
            // The token is the encryption of the current epoch-millisecond time written as a
            // decimal string. If encrypt throws, the request is still sent, just without an
            // aes_token entry, and the error is only tracked.
            String aesToken = BridgeHost.getInstance().encrypt(String.valueOf(System.currentTimeMillis()));
            body.put("aes_token", aesToken);
        } catch (Exception e1) {
            BridgeTracker.reportEvent("rn_gecko_request", "error", "getCommonBundle error=aestoken error");
            e1.printStackTrace();
        }

        Call<CommonResponse> call = BridgeHost.getInstance().getService(IRnApi.class).getCommonBundle(body);
        call.enqueue(new ApiCallback<CommonResponse>() {
            @Override
            public void onResponse(Call<CommonResponse> call, ApiResponse<CommonResponse> response) {
                // onSuccess fires only when the response has a body with code 0 and a non-null
                // data field. Any other response calls neither onSuccess nor onFailed.
                if(response != null && response.body() != null && response.body().code == 0) {
                    final CommonResponse data =  response.body();
                    if(data.data != null) {
                        final List<String> bundlenames = new ArrayList<>();
                        // The list always holds exactly one entry, the common channel name, and it
                        // is added without the emptiness check that requestBundleList applies.
                        bundlenames.add(data.data.geckoCommonChannelName);
                        info.onSuccess(bundlenames);
                    }
                }
            }

            @Override
            public void onFailure(Call<CommonResponse> call, Throwable throwable) {
                info.onFailed(throwable.toString());
                BridgeTracker.reportEvent("rn_gecko_request", "error", throwable.toString());
                throwable.printStackTrace();
            }
        });
        // This runs right after enqueue, before any response arrives, so the end event marks when
        // the call was dispatched rather than when it completed.
        BridgeTracker.reportEvent("rn_gecko_request", "end", "getCommonBundle");
    }

    @Override
    public void requestActivityBundles(final BundleLoadInfo info) {
        BridgeTracker.reportEvent("rn_gecko_request", "begin", "getActivityBundle");

        HashMap body = new HashMap();
        body.put("deployment_type", "online");
        // Role and server ids are read from static fields at request time, so they must be set
        // before this method is called.
        body.put("show_type", RnConfigManager.SHOW_TYPE_NONE);
        body.put("role_id", InvitationRegexpStore.roleId);
        body.put("server_id", InvitationRegexpStore.serverId);

        try {
            String aesToken = BridgeHost.getInstance().encrypt(String.valueOf(System.currentTimeMillis()));
            body.put("aes_token", aesToken);
        } catch (Exception e1) {
            BridgeTracker.reportEvent("rn_gecko_request", "error", "getActivityBundle error=aestoken error");
            e1.printStackTrace();
        }

        Call<ActivityListResponse> call = BridgeHost.getInstance().getService(IRnApi.class).getActivityList(body);
        call.enqueue(new ApiCallback<ActivityListResponse>() {
            @Override
            public void onResponse(Call<ActivityListResponse> call, ApiResponse<ActivityListResponse> response) {
                if(response != null && response.body() != null && response.body().code == 0) {
                    Logger.warning("gsdk_bundle", "pull activity bundles");
                    // The conversion of the response into channel names is delegated entirely to
                    // RnConfigManager.loadActivityList.
                    final List<String> bundlenames = RnConfigManager.loadActivityList(response.body());
                    info.onSuccess(bundlenames);
                }
            }

            @Override
            public void onFailure(Call<ActivityListResponse> call, Throwable throwable) {
                info.onFailed(throwable.toString());
                BridgeTracker.reportEvent("rn_gecko_request", "error", "getActivityBundle error=" + throwable.toString());
                throwable.printStackTrace();
            }
        });
        BridgeTracker.reportEvent("rn_gecko_request", "end", "getActivityBundle");
    }

    @Override
    public void requestBundleList(final BundleLoadInfo info) {
        BridgeTracker.reportEvent("rn_gecko_request", "begin", "getActivityBundleV2");

        HashMap body = new HashMap();
        body.put("deployment_type", "online");

        try {
            String aesToken = BridgeHost.getInstance().encrypt(String.valueOf(System.currentTimeMillis()));
            body.put("aes_token", aesToken);
        } catch (Exception e1) {
            e1.printStackTrace();
            BridgeTracker.reportEvent("rn_gecko_request", "error", "getActivityBundleV2 error = aestoken error");
        }

        Call<GeckoPackageResponse> call = BridgeHost.getInstance().getService(IRnApi.class).getBundleList(body);
        call.enqueue(new ApiCallback<GeckoPackageResponse>() {
            @Override
            public void onResponse(Call<GeckoPackageResponse> call, ApiResponse<GeckoPackageResponse> response) {
                if(response != null && response.body() != null && response.body().code == 0) {
                    Logger.warning("gsdk_bundle", "pull activity bundles");
                    final GeckoPackageResponse data = response.body();
                    final List<String> bundlenames = new ArrayList<>();
                    final List<String> preloadbundlenames = new ArrayList<>();
                    if(data != null) {
                        if(data.data != null) {
                            GeckoPackageResponse.GeckoBundle pkgData = data.data;
                            // The mode arrives as a string and is parsed here. A non-numeric value
                            // throws NumberFormatException inside the callback, before onSuccess
                            // is reached.
                            int mode = Integer.parseInt(pkgData.mode);
                            BridgeHost.getInstance().setBundleMode(mode);
                            List<GeckoPackage> gpList = pkgData.packages;
                            if(gpList != null && gpList.size() > 0) {
                                for(int i = 0; i < gpList.size(); i++) {
                                    GeckoPackage gp = gpList.get(i);
                                    String channelname = gp.gecko_channel_name;
                                    if(gp.preload == 1) {
                                        // 这里通过preload标记记录一下所有需要预加载的bundle的名字
                                        preloadbundlenames.add(channelname);
                                    }
                                    // In any mode other than single or multi, every package with
                                    // package_type 1 is passed to setSelectedBundle in list order.
                                    // For example, packages A and B that both have type 1 give one
                                    // call with A and then one with B.
                                    if(mode != RnConfigManager.MODE_SINGLE && mode != RnConfigManager.MODE_MULTI
                                        && gp.package_type == 1) {
                                        BridgeHost.getInstance().setSelectedBundle(channelname);
                                    }
                                    // Null or empty names are left out of the result list, but a
                                    // package flagged for preload has already been added to the
                                    // preload list whatever its name.
                                    if(!TextUtils.isEmpty(channelname)) {
                                        bundlenames.add(channelname);
                                    }
                                }
                            }
                        }
                        // This runs whenever the body is non-null, even when data or its packages
                        // are missing, in which case it receives an empty list.
                        BridgeHost.getInstance().checkPermissions(preloadbundlenames);
                    }

                    // The list passed here may be empty, for example when the package list is null
                    // or has no named entries.
                    info.onSuccess(bundlenames);
                }
            }

            @Override
            public void onFailure(Call<GeckoPackageResponse> call, Throwable throwable) {
                info.onFailed(throwable.toString());
                // Unlike the other two failure handlers, this one reports getMessage, which can be
                // null, instead of toString.
                BridgeTracker.reportEvent("rn_gecko_request", "error", "getActivityBundleV2 error=" + throwable.getMessage());
                throwable.printStackTrace();
            }
        });
        BridgeTracker.reportEvent("rn_gecko_request", "end", "getActivityBundleV2");
    }
}
