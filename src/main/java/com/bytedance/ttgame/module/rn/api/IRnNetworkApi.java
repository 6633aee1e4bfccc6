/*
 * Retrofit declarations for sending generic requests to a caller-supplied absolute URL and reading
 * the body back as a raw string. The first parameter of each method decides whether the client's
 * common parameters are appended. Caller headers and an opaque extra-info object travel with each
 * request.
 */
package com.bytedance.ttgame.module.rn.api;

import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.http.AddCommonParam;
import com.bytedance.retrofit2.http.Body;
import com.bytedance.retrofit2.http.ExtraInfo;
import com.bytedance.retrofit2.http.FieldMap;
import com.bytedance.retrofit2.http.FormUrlEncoded;
import com.bytedance.retrofit2.http.GET;
import com.bytedance.retrofit2.http.HeaderList;
import com.bytedance.retrofit2.http.POST;
import com.bytedance.retrofit2.http.QueryMap;
import com.bytedance.retrofit2.http.Url;

import g.main.JsonRequestBody;
import g.main.NameValuePair;

import java.util.List;
import java.util.Map;

/**
 * @description: reactnative sdk内部获取信息的接口
 */

public interface IRnNetworkApi {

    /**
     * Sends the map entries as query parameters on a GET to the given URL.
     */
    @GET
    Call<String> getRequestGet(@AddCommonParam boolean addDefaultParams, @Url String url,
                               @QueryMap Map<String, String> map, @HeaderList List<NameValuePair> headers,
                               @ExtraInfo Object extraInfo);

    /**
     * Form-encodes the params map into the POST body. Headers and params come in the opposite
     * order to the GET method.
     */
    @FormUrlEncoded
    @POST
    Call<String> getRequestPost(@AddCommonParam boolean addDefaultParams, @Url String url,
                                @HeaderList List<NameValuePair> headers, @FieldMap Map<String, String> params,
                                @ExtraInfo Object extraInfo);

    /**
     * Posts a prepared JSON body as-is, with no form encoding.
     */
    @POST
    Call<String> getRequestPostJSON(@AddCommonParam boolean addDefaultParams, @Url String url,
                                    @HeaderList List<NameValuePair> headers, @Body JsonRequestBody body,
                                    @ExtraInfo Object extraInfo);
}
