// Stand-in for the game SDK host's share result: the channel, the error code (10000 is success) and message.
package com.bytedance.ttgame.module.share.api.entity;

import com.bytedance.ttgame.module.share.api.panel.TTShareItemType;

public class TTShareResult {
    public TTShareItemType shareType;
    public int errorCode;
    public String errorMsg;

    public TTShareResult(TTShareItemType shareType, int errorCode, String errorMsg) {
        this.shareType = shareType;
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }
}
