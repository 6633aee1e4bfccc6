/*
 * Pluggable transport that either posts a body and returns the response text or streams a url into
 * a file, each within a timeout in milliseconds.
 */
package com.bytedance.ies.geckoclient.network;

import java.io.File;

public interface INetwork {
    String doPost(String url, String body, long timeoutMillis) throws Exception;

    void downloadFile(String url, File file, long timeoutMillis) throws Exception;
}
