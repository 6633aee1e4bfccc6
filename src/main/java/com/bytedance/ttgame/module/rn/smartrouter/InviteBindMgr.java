/*
 * Receives an invitation intent and copies the inviter's open id, server id, role id, activity id,
 * page id and invitation code into static fields of InvitationRegexpStore. Later readers of those
 * fields see the values from the most recent open call.
 */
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
        // The open id extra is decrypted with AES-CBC before storing. The other extras are stored
        // as plain strings.
        InvitationRegexpStore.inviterOpenId = AesCbcUtils.decrypt(intent.getStringExtra("host_gsdk_open_id"));
        InvitationRegexpStore.inviterServerId = intent.getStringExtra("host_server_id");
        InvitationRegexpStore.inviterRoleId = intent.getStringExtra("host_role_id");
        InvitationRegexpStore.inviteActivityId = intent.getStringExtra("activity_id");
        InvitationRegexpStore.sharePageType = intent.getStringExtra("page_id");
        InvitationRegexpStore.setInvitationCode(intent.getStringExtra("invitation_code"));
    }
}
