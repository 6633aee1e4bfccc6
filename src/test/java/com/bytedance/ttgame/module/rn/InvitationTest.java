/*
 * Covers the invitation flow: an invite deep link supplies the inviter, logging in fetches the
 * invitation-code regexp, and the code is matched from the clipboard. A role update followed by
 * invitationPreBind then sends both the pre-bind and the v2 bind forms. Static fields of
 * InvitationRegexpStore carry this state between calls, so each test clears them at start. The
 * invite_on flag in the start config decides whether the clipboard is read at all.
 */
package com.bytedance.ttgame.module.rn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.bytedance.ttgame.module.rn.api.model.GmUploadInfo;
import com.bytedance.ttgame.sdk.module.account.dao.LoginEvent;
import com.bytedance.ttgame.sdk.module.utils.AesCbcUtils;
import com.bytedance.ttgame.sdk.module.utils.ClipboardUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import optional.rn.InvitationRegexpStore;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class InvitationTest {
    private static final String REGEXP = "/grelationship/api/v1/invitation/code/regexp";
    private static final String PRE_BIND = "/grelationship/api/v1/invitation/pre-bind";
    /**
     * The v2 bind path extends the pre-bind path, but form() compares paths exactly, so the two
     * requests are still told apart.
     */
    private static final String BIND = "/grelationship/api/v1/invitation/pre-bind/v2";

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * The store's fields are static and outlive a test, so inviter, code and regexp are cleared
     * after each start.
     */
    private RNService start(boolean inviteOn) {
        RNService service = TestHost.start("{\"bundleMode\":1,\"invite_on\":" + inviteOn + "}");
        InvitationRegexpStore.inviterOpenId = null;
        InvitationRegexpStore.setInvitationCode(null);
        InvitationRegexpStore.saveRegexp(null);
        return service;
    }

    private void copy(String text) {
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("", text));
    }

    private void logIn() {
        // A LoginEvent on the default EventBus starts the regexp fetch; the wait ends once the
        // server's pattern is stored.
        EventBus.getDefault().post(new LoginEvent());
        TestHost.await(() -> "GSDK[A-Z0-9]{6}".equals(InvitationRegexpStore.getRegexp()));
    }

    /**
     * Waits for at least one request on this path, then splits each matching body on & and on the
     * first =, URL-decoding both sides; if the path was hit more than once, later values overwrite
     * earlier ones.
     */
    private static Map<String, String> form(int from, String path) throws Exception {
        TestHost.await(() -> TestHost.received(from, path));
        Map<String, String> fields = new HashMap<>();
        for (StandInServer.Request r : TestHost.server().requests().subList(from, TestHost.server().requests().size())) {
            if (r.path.equals(path)) {
                for (String pair : r.body.split("&")) {
                    String[] kv = pair.split("=", 2);
                    fields.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
                }
            }
        }
        return fields;
    }

    @Test
    public void inviteLinkThenLoginThenPreBindSendsInviterAndClipboardCode() throws Exception {
        RNService service = start(true);
        int from = TestHost.server().requests().size();

        // The inviter id is sent encrypted and URL-encoded, and the pre-bind below must carry it
        // decrypted as "inviter-7".
        TestHost.routed("snssdk" + TestHost.APP_ID + "://bt.InviteBind?host_gsdk_open_id="
                + URLEncoder.encode(AesCbcUtils.encrypt("inviter-7"), StandardCharsets.UTF_8.name())
                + "&host_server_id=s9&host_role_id=r9&activity_id=act3&page_id=p2");
        // The regexp (GSDK plus six capital letters or digits) picks GSDKAB12CD out of the
        // surrounding text.
        copy("come play! GSDKAB12CD");
        logIn();
        assertEquals("GSDKAB12CD", InvitationRegexpStore.getInvitationCode());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GmUploadInfo info = new GmUploadInfo();
        info.setRoleid("guest-role");
        info.setServerId("guest-server");
        service.updateGameConfig(activity, info);
        service.invitationPreBind(activity);

        Map<String, String> preBind = form(from, PRE_BIND);
        assertEquals("inviter-7", preBind.get("host_gsdk_open_id"));
        assertEquals("s9", preBind.get("host_server_id"));
        assertEquals("r9", preBind.get("host_role_id"));
        assertEquals("act3", preBind.get("activity_id"));
        assertEquals("guest-server", preBind.get("guest_server_id"));
        assertEquals("guest-role", preBind.get("guest_role_id"));
        Map<String, String> bind = form(from, BIND);
        assertEquals("GSDKAB12CD", bind.get("invitation_code"));
        assertEquals("guest-server", bind.get("server_id"));
        assertEquals("guest-role", bind.get("role_id"));
        // Once the code has been bound the clipboard is emptied, asynchronously, hence the wait.
        TestHost.await(() -> ClipboardUtils.INSTANCE.getText(app).isEmpty());
    }

    @Test
    public void codeIsMatchedAgainWhenTheAppComesToForegroundAndOnlyWithInviteOn() {
        start(true);
        copy("GSDK000001");
        logIn();
        assertEquals("GSDK000001", InvitationRegexpStore.getInvitationCode());
        copy("new code GSDK000002 here");
        // Starting an activity brings the app to the foreground, and that is what re-reads the
        // clipboard; idle lets the work run.
        Robolectric.buildActivity(Activity.class).setup();
        TestHost.idle(100);
        assertEquals("GSDK000002", InvitationRegexpStore.getInvitationCode());

        // invite_on off: the clipboard is not read, no code
        start(false);
        copy("GSDK000003");
        logIn();
        assertNull(InvitationRegexpStore.getInvitationCode());
        // The clipboard is left as it was, showing it was neither consumed nor cleared.
        assertEquals("GSDK000003", ClipboardUtils.INSTANCE.getText(app));
    }
}
