// Stand-in for the game SDK host's share panel: the system share sheet; its result reaches the content's callback.
package com.bytedance.ttgame.module.share;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.bytedance.ttgame.module.share.api.IShareService;
import com.bytedance.ttgame.module.share.api.entity.TTShareModel;
import com.bytedance.ttgame.module.share.api.entity.TTShareResult;
import com.bytedance.ttgame.module.share.api.panel.TTPanelContent;
import com.bytedance.ttgame.module.share.api.panel.TTShareItemType;

public class ShareService implements IShareService {
    public static final int REQUEST_CODE_SHARE = 0x5348;
    public static final int SHARE_SUCCESS = 10000;
    public static final int SHARE_CANCELLED = 10001;

    private TTShareModel pendingShare;

    @Override
    public void showPanel(Activity activity, TTPanelContent panelContent) {
        TTShareModel model = panelContent.shareModel;
        StringBuilder text = new StringBuilder();
        if (!TextUtils.isEmpty(model.text)) {
            text.append(model.text);
        }
        if (!TextUtils.isEmpty(model.linkUrl)) {
            text.append(text.length() > 0 ? " " : "").append(model.linkUrl);
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, model.title);
        send.putExtra(Intent.EXTRA_TEXT, text.toString());
        pendingShare = model;
        activity.startActivityForResult(Intent.createChooser(send, model.title), REQUEST_CODE_SHARE);
    }

    @Override
    public void handleShareResultOnActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_SHARE || pendingShare == null) {
            return;
        }
        TTShareModel model = pendingShare;
        pendingShare = null;
        if (model.eventCallback == null) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            model.eventCallback.onShareResultEvent(new TTShareResult(TTShareItemType.SYSTEM, SHARE_SUCCESS, ""));
        } else {
            model.eventCallback.onShareResultEvent(new TTShareResult(TTShareItemType.SYSTEM, SHARE_CANCELLED, "cancelled"));
        }
    }
}
