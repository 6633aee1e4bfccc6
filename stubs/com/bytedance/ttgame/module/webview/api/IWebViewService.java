// Stand-in for the game SDK host's web view service.
package com.bytedance.ttgame.module.webview.api;

import android.content.Context;
import android.os.Bundle;

public interface IWebViewService {
    void showWebView(Context context, String title, String url, Bundle extra);
}
