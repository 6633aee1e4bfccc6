// Stand-in for the network library's call: one request, run in the background by enqueue.
package com.bytedance.retrofit2;

import g.main.ApiCallback;

public interface Call<T> {
    void enqueue(ApiCallback<T> callback);
}
