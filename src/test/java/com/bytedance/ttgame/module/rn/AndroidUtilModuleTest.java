/*
 * Calls RNUtilModule methods directly, with the module taken from the package that PackageProvider
 * registers, and checks the JSON each callback receives. Side effects are checked too: requests on
 * TestHost's server, started intents, toasts, log lines and game messages. module(name, activity)
 * resumes a new React context on the given activity; passing null leaves no current activity,
 * which the error tests rely on. Network answers arrive on another thread, so tests poll the
 * Answer's field with TestHost.await.
 */
package com.bytedance.ttgame.module.rn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.bytedance.react.framework.DouYinEntryActivity;
import com.bytedance.ttgame.module.rn.api.model.GmUploadInfo;
import com.bytedance.ttgame.module.rn.api.model.UnityMessage;
import com.bytedance.ttgame.module.share.ShareService;
import com.bytedance.ttgame.sdk.module.core.internal.GameSdkConfig;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import optional.rn.AccountUtil;
import optional.rn.BridgeHost;
import optional.rn.DouYinAuthManager;
import optional.rn.DouYinAuthRequest;
import optional.rn.PackageProvider;
import server.StandInServer;

/** JavaScript calls the native module "AndroidUtil" and reads the {code,msg,data} JSON of its callback. */
@RunWith(RobolectricTestRunner.class)
public class AndroidUtilModuleTest {

    /** a JavaScript callback: keeps the JSON it is answered with */
    static class Answer implements Callback {
        /**
         * volatile because a network thread may write the answer while await polls it from the
         * test thread; it holds only the latest answer, so an Answer reused across calls shows the
         * last one.
         */
        volatile String json;

        @Override
        public void invoke(Object... args) {
            // Keeps the first argument, which must be a String or the cast throws.
            json = (String) args[0];
        }

        /**
         * Parses the latest answer; it fails if no answer has arrived yet.
         */
        JSONObject get() throws Exception {
            return new JSONObject(json);
        }
    }

    /** the module as the registered React package gives it to a React instance, on the given current activity */
    static <T extends NativeModule> T module(String name, Activity activity) {
        // A new context per call, so each test gets fresh module instances rather than sharing
        // one.
        ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        if (activity != null) {
            // onHostResume makes the given activity the context's current activity, which the
            // screen methods act on.
            context.onHostResume(activity);
        }
        // Returns the first module whose getName matches, e.g. "AndroidUtil" for RNUtilModule; the
        // cast is unchecked, so asking for the wrong type fails where the result is used.
        for (NativeModule module : PackageProvider.getInstance().getPackage().createNativeModules(context)) {
            if (name.equals(module.getName())) {
                @SuppressWarnings("unchecked") T found = (T) module;
                return found;
            }
        }
        throw new AssertionError("no native module " + name);
    }

    /**
     * Searches only requests recorded from index from onward and returns the first one matching
     * both method and path; the failure message lists every recorded request.
     */
    private static StandInServer.Request received(int from, String method, String path) {
        for (StandInServer.Request r : TestHost.server().requests().subList(from, TestHost.server().requests().size())) {
            if (r.method.equals(method) && r.path.equals(path)) {
                return r;
            }
        }
        throw new AssertionError("no " + method + " " + path + " in " + TestHost.server().requests());
    }

    @Test
    public void getRequestSendsGetWithCommonParamsFormPostAndJsonPostAndAnswersTheBody() throws Exception {
        TestHost.start();
        RNUtilModule util = module("AndroidUtil", null);
        String base = TestHost.server().url();
        int from = TestHost.server().requests().size();
        Answer get = new Answer();
        Answer form = new Answer();
        Answer json = new Answer();

        // type "get" sends params in the query, together with the common parameters checked below.
        util.getRequest(new JSONObject().put("url", base + "demo/api/v1/page_data").put("type", "get")
                .put("params", new JSONObject().put("page", "1"))
                .put("headers", new JSONObject().put("X-Rn-Test", "get")).toString(), get);
        util.getRequest(new JSONObject().put("url", base + "demo/api/v1/role_data").put("type", "post")
                .put("params", new JSONObject().put("scene", "home"))
                .put("headers", new JSONObject().put("X-Rn-Test", "form")).toString(), form);
        // Upper-case "POST" is accepted, and isJson 1 sends the params as a JSON body; the URL
        // keeps its own kind=json query.
        util.getRequest(new JSONObject().put("url", base + "demo/api/v1/role_data?kind=json").put("type", "POST")
                .put("isJson", 1).put("params", new JSONObject().put("scene", "home")).toString(), json);
        TestHost.await(() -> get.json != null && form.json != null && json.json != null);

        // The expected bodies are read from paths relative to the working directory, so the test
        // must run where stubs/server/data is found.
        String pageData = new String(Files.readAllBytes(Paths.get("stubs/server/data/demo/api/v1/page_data.json")), StandardCharsets.UTF_8);
        String roleData = new String(Files.readAllBytes(Paths.get("stubs/server/data/demo/api/v1/role_data.json")), StandardCharsets.UTF_8);
        assertEquals(pageData, get.json);
        assertEquals(roleData, form.json);
        assertEquals(roleData, json.json);

        StandInServer.Request getReq = received(from, "GET", "/demo/api/v1/page_data");
        assertTrue(getReq.query, getReq.query.contains("page=1"));
        assertTrue(getReq.query, getReq.query.contains("aid=" + TestHost.APP_ID));
        assertTrue(getReq.query, getReq.query.contains("device_platform=android"));
        assertEquals("get", getReq.headers.getFirst("X-Rn-Test"));
        // Both POSTs share one path and may arrive in either order, so they are told apart by the
        // kind=json query.
        List<StandInServer.Request> posts = new ArrayList<>();
        for (StandInServer.Request r : TestHost.server().requests().subList(from, TestHost.server().requests().size())) {
            if (r.method.equals("POST") && r.path.equals("/demo/api/v1/role_data")) {
                posts.add(r);
            }
        }
        assertEquals(2, posts.size());
        StandInServer.Request formReq = posts.get(0).query.contains("kind=json") ? posts.get(1) : posts.get(0);
        StandInServer.Request jsonReq = formReq == posts.get(0) ? posts.get(1) : posts.get(0);
        assertEquals("scene=home", formReq.body);
        assertTrue(formReq.headers.getFirst("Content-Type").startsWith("application/x-www-form-urlencoded"));
        assertEquals("form", formReq.headers.getFirst("X-Rn-Test"));
        assertEquals("{\"scene\":\"home\"}", jsonReq.body);
        assertTrue(jsonReq.headers.getFirst("Content-Type").startsWith("application/json"));
    }

    @Test
    public void getRequestAnswersErrorJsonForEmptyOrUnreadableRequestAndFailedRequest() throws Exception {
        TestHost.start();
        RNUtilModule util = module("AndroidUtil", null);
        Answer empty = new Answer();
        Answer unreadable = new Answer();
        Answer missing = new Answer();

        // Empty and non-JSON requests answer at once with the same error, so only the network call
        // needs awaiting.
        util.getRequest("", empty);
        util.getRequest("not json", unreadable);
        util.getRequest(new JSONObject().put("url", TestHost.server().url() + "demo/api/v1/no_such").put("type", "get").toString(), missing);
        TestHost.await(() -> missing.json != null);

        assertEquals("{\"code\":-1,\"msg\":\"request is empty\",\"data\":{}}", empty.json);
        assertEquals(empty.json, unreadable.json);
        // A path the server has no data for ends in the network error answer, not the
        // empty-request one.
        assertEquals("{\"code\":-1,\"msg\":\"network request error\",\"data\":{}}", missing.json);
    }

    @Test
    public void hostDataMethodsAnswerSuccessJsonWithTheirData() throws Exception {
        RNService service = TestHost.start();
        // Login user, account and role are set before the module is created, so the data methods
        // below read these values.
        GameSdkConfig.setLoginUser("open-1", "token-1");
        AccountUtil.setAccount("secret-1", "cn");
        GmUploadInfo role = new GmUploadInfo();
        role.setRoleid("role-1");
        role.setServerId("server-1");
        role.setRolename("Hero");
        service.updateGameConfig(Robolectric.buildActivity(Activity.class).setup().get(), role);
        RNUtilModule util = module("AndroidUtil", null);
        Answer answer = new Answer();

        util.getUserInfo("{}", answer);
        // channel is an empty string when none has been set.
        assertEquals("{\"code\":0,\"msg\":\"success\",\"data\":{\"access_token\":\"token-1\",\"sdk_open_id\":\"open-1\",\"channel\":\"\"}}", answer.json);
        util.isLogin("{}", answer);
        assertTrue(answer.get().getJSONObject("data").getBoolean("is_login"));
        util.getCommonParams("{}", answer);
        JSONObject common = answer.get().getJSONObject("data");
        assertEquals(TestHost.APP_ID, common.getString("aid"));
        assertEquals("token-1", common.getString("access_token"));
        // did repeats device_id.
        assertEquals(common.getString("device_id"), common.getString("did"));
        util.getGameRoleAndServer("{}", answer);
        JSONObject roleData = answer.get().getJSONObject("data");
        assertEquals("role-1", roleData.getString("role_id"));
        assertEquals("server-1", roleData.getString("server_id"));
        assertEquals("Hero", roleData.getString("role_name"));
        util.getSecretUid("{}", answer);
        assertEquals("secret-1", answer.get().getJSONObject("data").getString("secretUid"));
        util.getEnv("{}", answer);
        assertEquals("online", answer.get().getJSONObject("data").getString("env"));
        assertEquals("cn", answer.get().getJSONObject("data").getString("serverRegion"));

        // Round trip: the ciphertext differs from the input, and decrypting it returns the
        // original text.
        util.aesEncrypt("{\"need_encrypt_data\":\"secret text\"}", answer);
        String encrypted = answer.get().getJSONObject("data").getString("encrypt_data");
        assertNotEquals("secret text", encrypted);
        util.aesDecrypt(new JSONObject().put("need_decrypt_data", encrypted).toString(), answer);
        assertEquals("secret text", answer.get().getJSONObject("data").getString("decrypt_data"));

        util.trackEvent("{\"eventName\":\"rn_click\",\"params\":{\"button\":\"ok\"}}", answer);
        assertEquals("{\"code\":0,\"msg\":\"trackEvent success\",\"data\":{}}", answer.json);
        // The tracked event is seen through its log line, which holds both the event name and the
        // param value.
        assertTrue(ShadowLog.getLogsForTag("AppLogNewUtils").stream().anyMatch(l -> l.msg.contains("rn_click") && l.msg.contains("ok")));
        util.monitorEvent("{\"service_name\":\"rn_page\",\"category\":{\"c\":1},\"metric\":{\"m\":2},\"extra_log\":{}}", answer);
        assertEquals("{\"code\":0,\"msg\":\"monitor send success\",\"data\":{}}", answer.json);
        assertTrue(ShadowLog.getLogsForTag("AppMonitor").stream().anyMatch(l -> l.msg.contains("rn_page")));

        util.isEmulator("{}", answer);
        assertEquals(0, answer.get().getInt("code"));
        // Unlike the other methods, data here is a bare Boolean rather than an object.
        assertTrue(answer.get().get("data") instanceof Boolean);
        util.clearFrescoMemory("{}", answer);
        assertEquals("{\"code\":0,\"msg\":\"\",\"data\":{}}", answer.json);
        // This method answers -1 with an empty msg in this setup.
        util.openAccountManagementPanel("{}", answer);
        assertEquals("{\"code\":-1,\"msg\":\"\",\"data\":{}}", answer.json);
    }

    @Test
    public void screenMethodsActOnTheCurrentActivity() throws Exception {
        RNService service = TestHost.start();
        List<UnityMessage> unity = new ArrayList<>();
        service.registerRNUnityNotificationListener(unity::add);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RNUtilModule util = module("AndroidUtil", activity);
        Answer toast = new Answer();
        Answer share = new Answer();
        Answer pop = new Answer();

        util.toast("Saved", toast);
        // Idling the main looper lets the posted toast run before both checks.
        TestHost.idle(100);
        assertEquals("{\"code\":0,\"msg\":\"toast success\",\"data\":{}}", toast.json);
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());

        // Title, URL and orientation are copied into a view intent, with from_source set to a
        // fixed value.
        util.openWebView("{\"title\":\"Help\",\"url\":\"https://help.example/faq\",\"orientation\":1}", new Answer());
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://help.example/faq", web.getDataString());
        assertEquals("Help", web.getStringExtra("title"));
        assertEquals("rn-android", web.getStringExtra("from_source"));
        assertEquals(1, web.getIntExtra("orientation", -1));

        // action, params and message map one to one onto the game message.
        util.sendMessageToUnity("{\"action\":\"rn_done\",\"params\":{\"score\":\"9\"},\"message\":\"hi\"}", new Answer());
        TestHost.idle(100);
        assertEquals(1, unity.size());
        assertEquals("rn_done", unity.get(0).getAction());
        assertEquals("9", unity.get(0).getParams().get("score"));
        assertEquals("hi", unity.get(0).getMessage());

        // The share text is desc, a space, then url: "Come" plus " " plus the link.
        util.share("{\"title\":\"Join\",\"url\":\"https://game.example/i\",\"desc\":\"Come\"}", share);
        TestHost.idle(100);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Come https://game.example/i", send.getStringExtra(Intent.EXTRA_TEXT));
        // The share callback answers only when a result with the share request code reaches
        // BridgeHost.
        BridgeHost.getInstance().onActivityResult(ShareService.REQUEST_CODE_SHARE, Activity.RESULT_OK, null);
        assertEquals("{\"code\":0,\"msg\":\"success\",\"data\":{\"channel\":\"system\"}}", share.json);

        util.pop("{}", pop);
        TestHost.idle(100);
        assertTrue(activity.isFinishing());
        assertEquals("{\"code\":0,\"msg\":\"pop success\",\"data\":{}}", pop.json);
    }

    @Test
    public void screenMethodsWithoutActivityAnswerError() throws Exception {
        TestHost.start();
        RNUtilModule util = module("AndroidUtil", null);
        Answer answer = new Answer();
        // With no activity a toast answers "activity is null", but an empty text is rejected
        // first, with "request is empty".
        util.toast("Saved", answer);
        assertEquals("{\"code\":-1,\"msg\":\"activity is null\",\"data\":{}}", answer.json);
        util.toast("", answer);
        assertEquals("{\"code\":-1,\"msg\":\"request is empty\",\"data\":{}}", answer.json);
        // pop reports the missing activity with a different msg, "activity is empty".
        util.pop("{}", answer);
        assertEquals("{\"code\":-1,\"msg\":\"activity is empty\",\"data\":{}}", answer.json);
        // A share without a url counts as an empty request.
        util.share("{\"title\":\"Join\"}", answer);
        assertEquals("{\"code\":-1,\"msg\":\"request is empty\",\"data\":{}}", answer.json);
    }

    @Test
    public void getDouYinAuthCodeAnswersWithTheEntryActivitysResult() throws Exception {
        TestHost.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RNUtilModule util = module("AndroidUtil", activity);
        Answer notInstalled = new Answer();
        Answer granted = new Answer();
        try {
            // With no canned answer set, the auth manager reports the app as not installed.
            DouYinAuthManager.setAnswer(null);
            util.getDouYinAuthCode("{\"clientKey\":\"ck\",\"scope\":\"user_info\",\"state\":\"s1\"}", notInstalled);
            // The module starts the entry activity, and creating that activity with the same
            // intent delivers the result to the callback.
            Intent entry = shadowOf(activity).getNextStartedActivity();
            assertEquals(DouYinEntryActivity.class.getName(), entry.getComponent().getClassName());
            Robolectric.buildActivity(DouYinEntryActivity.class, entry).create();
            assertEquals("{\"code\":-1,\"msg\":\"Douyin is not installed\",\"data\":{}}", notInstalled.json);

            // A canned success result with code "code-42" is answered to JavaScript as authCode.
            DouYinAuthManager.setAnswer(new DouYinAuthRequest.Result(0, null, "code-42", "s2", "user_info"));
            util.getDouYinAuthCode("{\"clientKey\":\"ck\",\"scope\":\"user_info\",\"state\":\"s2\"}", granted);
            Robolectric.buildActivity(DouYinEntryActivity.class, shadowOf(activity).getNextStartedActivity()).create();
            assertEquals("{\"code\":0,\"msg\":\"success\",\"data\":{\"authCode\":\"code-42\"}}", granted.json);
        } finally {
            // The canned answer is static, so it is cleared for later tests even if an assertion
            // fails.
            DouYinAuthManager.setAnswer(null);
        }
    }
}
