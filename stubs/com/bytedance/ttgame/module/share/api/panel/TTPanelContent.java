// Stand-in for the game SDK host's share panel content.
package com.bytedance.ttgame.module.share.api.panel;

import android.app.Activity;

import com.bytedance.ttgame.module.share.api.entity.TTShareModel;

public class TTPanelContent {
    public final Activity activity;
    public final TTShareModel shareModel;
    public final String panelId;

    TTPanelContent(Activity activity, TTShareModel shareModel, String panelId) {
        this.activity = activity;
        this.shareModel = shareModel;
        this.panelId = panelId;
    }
}
