// Stand-in for the game SDK host's share panel content builder.
package com.bytedance.ttgame.module.share.api.panel;

import android.app.Activity;

import com.bytedance.ttgame.module.share.api.entity.TTShareModel;

public class TTPanelContentBuilder {
    private final Activity activity;
    private TTShareModel shareModel;
    private String panelId;

    public TTPanelContentBuilder(Activity activity) {
        this.activity = activity;
    }

    public TTPanelContentBuilder withShareContent(TTShareModel shareModel) {
        this.shareModel = shareModel;
        return this;
    }

    public TTPanelContentBuilder withPanelId(String panelId) {
        this.panelId = panelId;
        return this;
    }

    public TTPanelContent build() {
        return new TTPanelContent(activity, shareModel, panelId);
    }
}
