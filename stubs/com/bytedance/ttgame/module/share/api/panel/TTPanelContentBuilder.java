// Stand-in for the game SDK host's share panel content builder.
package com.bytedance.ttgame.module.share.api.panel;

import android.app.Activity;

import com.bytedance.ttgame.module.share.api.entity.TTShareModel;

public class TTPanelContentBuilder {
    private TTShareModel shareModel;

    public TTPanelContentBuilder(Activity activity) {
    }

    public TTPanelContentBuilder withShareContent(TTShareModel shareModel) {
        this.shareModel = shareModel;
        return this;
    }

    public TTPanelContentBuilder withPanelId(String panelId) {
        return this;
    }

    public TTPanelContent build() {
        return new TTPanelContent(shareModel);
    }
}
