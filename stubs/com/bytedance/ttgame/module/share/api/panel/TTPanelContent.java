// Stand-in for the game SDK host's share panel content.
package com.bytedance.ttgame.module.share.api.panel;

import com.bytedance.ttgame.module.share.api.entity.TTShareModel;

public class TTPanelContent {
    public final TTShareModel shareModel;

    TTPanelContent(TTShareModel shareModel) {
        this.shareModel = shareModel;
    }
}
