// Stand-in for the network library: turns an annotated interface into calls that send real HTTP requests.
package com.bytedance.retrofit2;

import com.bytedance.retrofit2.http.AddCommonParam;
import com.bytedance.retrofit2.http.Body;
import com.bytedance.retrofit2.http.FieldMap;
import com.bytedance.retrofit2.http.FormUrlEncoded;
import com.bytedance.retrofit2.http.GET;
import com.bytedance.retrofit2.http.HeaderList;
import com.bytedance.retrofit2.http.POST;
import com.bytedance.retrofit2.http.Path;
import com.bytedance.retrofit2.http.QueryMap;
import com.bytedance.retrofit2.http.Url;
import com.ss.android.common.applog.NetUtil;

import g.main.JsonRequestBody;
import g.main.NameValuePair;

import java.io.UnsupportedEncodingException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Retrofit {
    private final String baseUrl;

    public Retrofit(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    @SuppressWarnings("unchecked")
    public <T> T create(final Class<T> api) {
        return (T) Proxy.newProxyInstance(api.getClassLoader(), new Class<?>[]{api}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.invoke(this, args);
            }
            return buildCall(method, args == null ? new Object[0] : args);
        });
    }

    private Call<?> buildCall(Method method, Object[] args) throws Exception {
        HttpCall.Request request = new HttpCall.Request();
        String path;
        if (method.getAnnotation(GET.class) != null) {
            request.method = "GET";
            path = method.getAnnotation(GET.class).value();
        } else if (method.getAnnotation(POST.class) != null) {
            request.method = "POST";
            path = method.getAnnotation(POST.class).value();
        } else {
            // Only @GET and @POST are read in this stub, and any other interface method throws
            // when called, whereas the network library also has annotations for other HTTP verbs.
            throw new IllegalArgumentException("no @GET or @POST on " + method);
        }
        boolean formEncoded = method.getAnnotation(FormUrlEncoded.class) != null;

        String fullUrl = null;
        boolean addCommonParams = false;
        Map<String, String> query = new HashMap<>();
        Map<String, String> fields = new HashMap<>();
        Annotation[][] annotations = method.getParameterAnnotations();
        for (int i = 0; i < args.length; i++) {
            Object arg = args[i];
            for (Annotation annotation : annotations[i]) {
                if (annotation instanceof Url) {
                    fullUrl = (String) arg;
                } else if (annotation instanceof Path) {
                    path = path.replace("{" + ((Path) annotation).value() + "}", encode(String.valueOf(arg)));
                } else if (annotation instanceof QueryMap) {
                    putAll(query, (Map<?, ?>) arg);
                } else if (annotation instanceof FieldMap) {
                    putAll(fields, (Map<?, ?>) arg);
                } else if (annotation instanceof HeaderList) {
                    if (arg != null) {
                        for (Object pair : (List<?>) arg) {
                            request.headers.add((NameValuePair) pair);
                        }
                    }
                } else if (annotation instanceof Body) {
                    JsonRequestBody body = (JsonRequestBody) arg;
                    request.contentType = body.mimeType();
                    request.body = body.getBytes();
                } else if (annotation instanceof AddCommonParam) {
                    addCommonParams = (Boolean) arg;
                }
            }
        }
        if (addCommonParams) {
            NetUtil.putCommonParams(query, true);
        }
        if (formEncoded) {
            request.contentType = "application/x-www-form-urlencoded; charset=UTF-8";
            request.body = formString(fields).getBytes(StandardCharsets.UTF_8);
        }

        request.baseUrl = baseUrl;
        request.target = fullUrl != null ? fullUrl : path;
        request.query = formString(query);
        return new HttpCall<>(request, responseType(method));
    }

    private static Type responseType(Method method) {
        Type returnType = method.getGenericReturnType();
        if (returnType instanceof ParameterizedType) {
            return ((ParameterizedType) returnType).getActualTypeArguments()[0];
        }
        return String.class;
    }

    private static void putAll(Map<String, String> target, Map<?, ?> source) {
        if (source == null) {
            return;
        }
        for (Map.Entry<?, ?> entry : source.entrySet()) {
            if (entry.getKey() != null && entry.getValue() != null) {
                target.put(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
            }
        }
    }

    private static String formString(Map<String, String> params) throws UnsupportedEncodingException {
        List<String> pairs = new ArrayList<>();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            pairs.add(encode(entry.getKey()) + "=" + encode(entry.getValue()));
        }
        return String.join("&", pairs);
    }

    private static String encode(String value) throws UnsupportedEncodingException {
        return URLEncoder.encode(value, "UTF-8");
    }
}
