package com.bytedance.ttgame.module.rn.smartrouter;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.Keep;

import com.bytedance.ttgame.sdk.module.utils.AesCbcUtils;

import optional.rn.InvitationRegexpStore;

/**
 * @Description 实现IInvite自由处理跳转逻辑
 */
@Keep
public class InviteBindMgr implements InviteRouter.IInvite {

    @Override
    public void open(Context context, Intent intent) {
        InvitationRegexpStore.primaryHost = AesCbcUtils.decrypt(intent.getStringExtra("host_gsdk_open_id"));
        InvitationRegexpStore.secondaryHost = intent.getStringExtra("host_server_id");
        InvitationRegexpStore.tertiaryHost = intent.getStringExtra("host_role_id");
        InvitationRegexpStore.fallbackHost = intent.getStringExtra("activity_id");
        InvitationRegexpStore.backupHost = intent.getStringExtra("page_id");
        InvitationRegexpStore.setCachedRegexp(intent.getStringExtra("invitation_code"));
    }
}
