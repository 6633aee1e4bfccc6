/*
 * Retrofit declarations for the page service's relative endpoints: gecko bundle lists, activity
 * and notify lists, key-value config, invitation pre-binding, invitation-code regexps and common
 * bundles. GET methods send their map as query parameters, and the form-encoded POSTs send theirs
 * as body fields. Some return raw strings and others typed response models.
 */
package com.bytedance.ttgame.rn.api;

import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.http.FieldMap;
import com.bytedance.retrofit2.http.FormUrlEncoded;
import com.bytedance.retrofit2.http.GET;
import com.bytedance.retrofit2.http.POST;
import com.bytedance.retrofit2.http.Path;
import com.bytedance.retrofit2.http.QueryMap;
import com.bytedance.ttgame.rn.model.ActivityListResponse;
import com.bytedance.ttgame.rn.model.ActivityProcessResponse;
import com.bytedance.ttgame.rn.model.CommonResponse;
import com.bytedance.ttgame.rn.model.GeckoPackageResponse;
import com.bytedance.ttgame.rn.model.NotifyResponse;
import com.bytedance.ttgame.rn.model.PreBindResponse;
import com.bytedance.ttgame.rn.model.RegxResponse;

import java.util.Map;

/**
 * @description: reactnative sdk内部获取信息的接口
 */

public interface IRnApi {
    @GET("gumiho/api/v2/gecko_package")
    Call<GeckoPackageResponse> getBundleList(@QueryMap Map<String, Object> map);

    /**
     * Labelled V3 but maps to the v2 rule list, and returns the raw string rather than a parsed
     * model.
     */
    @GET("gumiho/api/v2/rule/list")
    Call<String> getActivityListV3(@QueryMap Map<String, Object> map);

    @GET("gumiho/api/v2/notify/list")
    Call<NotifyResponse> getNotifyList(@QueryMap Map<String, Object> map);

    @GET("gumiho/api/v1/activity/list")
    Call<ActivityListResponse> getActivityList(@QueryMap Map<String, Object> map);

    /**
     * Same response model as getActivityList, at the v2 list path.
     */
    @GET("gumiho/api/v1/activity/list/v2")
    Call<ActivityListResponse> getActivityListV2(@QueryMap Map<String, Object> map);

    @GET("gumiho/api/v1/config/get")
    Call<String> getKVConfig(@QueryMap Map<String, Object> map);

    /**
     * The v1 pre-bind returns a raw string. The v2 variant below returns a parsed PreBindResponse.
     */
    @FormUrlEncoded
    @POST("grelationship/api/v1/invitation/pre-bind")
    Call<String> invitationPreBind(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("grelationship/api/v1/invitation/pre-bind/v2")
    Call<PreBindResponse> invitationPreBindV2(@FieldMap Map<String, String> map);

    @GET("grelationship/api/v1/invitation/code/regexp")
    Call<RegxResponse> getRegexp(@QueryMap Map<String, String> params);

    @GET("gumiho/api/v1/front/common")
    Call<CommonResponse> getCommonBundle(@QueryMap Map<String, String> map);

    /**
     * The leading slash makes this path resolve from the host root rather than below the base URL
     * path. The appid argument is substituted into the path segment.
     */
    @FormUrlEncoded
    @POST("/act/{appid}/activities")
    Call<ActivityProcessResponse> getHostAndGuestRelationship(@FieldMap Map<String, String> map, @Path("appid") String appid);

}
