// Stand-in for the game SDK host's web view: opens the URL with the system's viewer, title and extras attached.
package com.bytedance.ttgame.module.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.bytedance.ttgame.module.webview.api.IWebViewService;

public class WebViewService implements IWebViewService {
    @Override
    public void showWebView(Context context, String title, String url, Bundle extra) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.putExtra("title", title);
        if (extra != null) {
            intent.putExtras(extra);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
