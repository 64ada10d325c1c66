/*
 * Exercises the way into the app against the local server, whose data each test edits before
 * starting screens. It covers password, SMS and third-party sign-in on the login screen, start-up
 * through Welcome with a saved token, server flags and the update offer, the privacy page and the
 * server address setting. Sign-ins are driven as a user would, by typing into the fields and
 * clicking. user() reads the server's own record, so a test can use codes the server issued or
 * check bindings it stored. Where a screen is started for a result, the result is passed back by
 * hand with receiveResult.
 */
package cn.valdafen.edm2.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.wework.api.WWAPIFactory;
import com.tencent.wework.api.model.WWAuthMessage;

import net.sf.json.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.valdafen.edm2.AppTest;
import cn.valdafen.edm2.R;
import cn.valdafen.edm2.Activity.FrameActivity.SettingActivity;
import cn.valdafen.edm2.Activity.MineInfoActivity.EditUserInfoActivity;
import cn.valdafen.edm2.bean.DetailEntity;
import cn.valdafen.edm2.bean.UserLogonInfo;
import cn.valdafen.edm2.utils.ApiUtil;
import cn.valdafen.edm2.utils.GlobalData;
import cn.valdafen.edm2.utils.SharedPreUtil;
import localserver.LocalServer;

/** Start, sign-in and the settings screen, against the local server. */
public class SignInTest extends AppTest {

    private LoginActivity login() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Returns only once GlobalData reports rent mode, so later steps do not run before the
        // login screen's start-up has finished.
        waitFor(() -> GlobalData.getInstance().isRentMode());
        return login;
    }

    private void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Fills the form as a user does and taps the sign-in button. */
    private void signIn(LoginActivity login, String unit, String account, String password) {
        type(login, R.id.edtUnitNo, unit);
        type(login, R.id.edtUserName, account);
        type(login, R.id.edtPassWord, password);
        login.findViewById(R.id.loginButton).performClick();
    }

    /**
     * Finds the server's live record for an account in unit demo, or null if there is none.
     * Changes the server makes, such as a sent code or a new binding, show up here.
     */
    private JSONObject user(String account) {
        for (Object o : server.data().getJSONArray("users")) {
            JSONObject u = (JSONObject) o;
            if (u.getString("unit").equals("demo") && u.getString("account").equals(account)) return u;
        }
        return null;
    }

    @Test
    public void passwordSignInRemembersThePasswordAndCompanyNumber() {
        LoginActivity login = login();
        // The company number row is shown on a first sign-in.
        assertEquals(View.VISIBLE, login.findViewById(R.id.rlUnitNo).getVisibility());
        ((CheckBox) login.findViewById(R.id.cb_remember_pass)).setChecked(true);
        signIn(login, "demo", "admin", "123456");
        open(started(login), MainActivity.class);
        assertFalse(UserLogonInfo.getInstance().getToken().isEmpty());

        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("admin", ((TextView) again.findViewById(R.id.edtUserName)).getText().toString());
        assertEquals("123456", ((TextView) again.findViewById(R.id.edtPassWord)).getText().toString());
        // With remember password checked, a new login screen is prefilled with the saved account
        // and password, and the company number row is hidden.
        assertEquals(View.GONE, again.findViewById(R.id.rlUnitNo).getVisibility());
    }

    @Test
    public void signInRefusesEmptyFieldsAndAWrongPassword() {
        LoginActivity login = login();
        signIn(login, "demo", "", "123456");
        // Empty fields are refused on the phone with a toast, before any request is made.
        assertEquals(login.getString(R.string.user_name_cantnot_be_null), ShadowToast.getTextOfLatestToast());
        signIn(login, "demo", "admin", "");
        assertEquals(login.getString(R.string.password_cantnot_be_null), ShadowToast.getTextOfLatestToast());
        signIn(login, "demo", "admin", "654321");
        // A wrong password is refused by the server, so the test waits for its message. The button
        // must be usable again and nothing started.
        waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(login.findViewById(R.id.loginButton).isEnabled());
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void savedTokenSignsInAtStartAndAnUnknownOneDoesNot() {
        LoginActivity login = login();
        signIn(login, "demo", "admin", "123456");
        started(login);
        Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
        // The token saved by the sign-in takes Welcome straight to Main.
        open(started(welcome), MainActivity.class);

        // A saved token the server does not know sends Welcome back to the login screen.
        SharedPreUtil.SetLoginInfo(app, "0123456789abcdef", GlobalData.getInstance().getDevType(), true);
        welcome = Robolectric.buildActivity(Welcome.class).setup().get();
        assertEquals(LoginActivity.class.getName(), started(welcome).getComponent().getClassName());
    }

    @Test
    public void serverFlagsReachTheLoginScreenAtStart() {
        server.data().getJSONObject("sys_param").put("app_login_page_sys_name", "设备运维平台");
        server.data().getJSONObject("sys_param").put("is_remember_password", 0);
        Robolectric.buildActivity(Welcome.class).setup();
        // These flags reach the login screen through the system parameters Welcome saves, so the
        // test waits for them to be stored before opening it.
        waitFor(() -> SharedPreUtil.getSysGobleParam(app).contains("设备运维平台"));
        LoginActivity login = login();
        waitFor(() -> "设备运维平台".equals(((TextView) login.findViewById(R.id.tv_windaedm)).getText().toString()));
        assertEquals(View.GONE, login.findViewById(R.id.cb_remember_pass).getVisibility());
    }

    @Test
    public void smsSecondFactorSignsInWithTheCodeSent() {
        LoginActivity login = login();
        signIn(login, "demo", "zhangsan", "123456");
        // This account has a second factor: the server records an SMS code and the app shows a
        // popup for it.
        waitFor(() -> user("zhangsan").has("sms_code") && ShadowDialog.getLatestDialog() != null);
        Dialog popup = ShadowDialog.getLatestDialog();
        ((EditText) popup.findViewById(R.id.et_input)).setText("000000".equals(user("zhangsan").getString("sms_code")) ? "111111" : "000000");
        popup.findViewById(R.id.tv_confirm).performClick();
        waitFor(() -> login.getString(R.string.login_failed).equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) popup.findViewById(R.id.et_input)).setText(user("zhangsan").getString("sms_code"));
        popup.findViewById(R.id.tv_confirm).performClick();
        open(started(login), MainActivity.class);
    }

    @Test
    public void thirdPartySignInBindsAnUnknownAccountThenSignsIn() {
        // Value 2 makes the DingTalk button visible; value 1, in weComSignInRunsOnWeComsReply,
        // shows the WeCom one instead.
        server.data().getJSONObject("sys_param").getJSONObject("extra_model").put("is_enable_im_auth_login", 2);
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = controller.get();
        waitFor(() -> login.findViewById(R.id.iv_dingtalk).getVisibility() == View.VISIBLE);
        login.findViewById(R.id.iv_dingtalk).performClick();
        Uri auth = started(login).getData();
        // The state from the authorization address is returned in the callback.
        // weComSignInRunsOnWeComsReply shows that a state the app did not send is refused.
        String state = auth.getQueryParameter("state");
        // the browser comes back through the app's callback address
        // lisi's WeCom code, given by DingTalk, is unknown: the server matches the code with its type
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(
                "cn.valdafen.renbeto.edm2://oauth/dingtalk?code=wecom-lisi&state=" + state)));
        // An unknown code shows the bind hint. The next password sign-in then binds that code,
        // with its type, to the signed-in account.
        waitFor(() -> login.findViewById(R.id.tv_third_party_bind).getVisibility() == View.VISIBLE);
        signIn(login, "demo", "admin", "123456");
        open(started(login), MainActivity.class);
        assertTrue(user("admin").getJSONArray("im_bind").toString().contains("{\"im_type\":\"dingtalk\",\"im_code\":\"wecom-lisi\"}"));
    }

    @Test
    public void weComSignInRunsOnWeComsReply() {
        server.data().getJSONObject("sys_param").getJSONObject("extra_model").put("is_enable_im_auth_login", 1);
        LoginActivity login = login();
        waitFor(() -> login.findViewById(R.id.iv_wechat_work).getVisibility() == View.VISIBLE);
        type(login, R.id.edtUnitNo, "demo");
        login.findViewById(R.id.iv_wechat_work).performClick();
        WWAuthMessage.Resp resp = new WWAuthMessage.Resp();
        // A failed reply shows its errMsg after "登录失败：".
        resp.errCode = 2;
        resp.errMsg = "未安装";
        assertTrue(WWAPIFactory.deliverResp(resp));
        assertEquals("登录失败：未安装", ShadowToast.getTextOfLatestToast());
        login.findViewById(R.id.iv_wechat_work).performClick();
        resp.errCode = 0;
        resp.code = "wecom-lisi";
        // A reply whose state the app never sent is refused with login_failed, even though its
        // code is valid.
        resp.state = "forged";
        assertTrue(WWAPIFactory.deliverResp(resp));
        assertEquals(login.getString(R.string.login_failed), ShadowToast.getTextOfLatestToast());
        login.findViewById(R.id.iv_wechat_work).performClick();
        // Uses the state of the request the app last sent, so this reply is accepted.
        resp.state = ((WWAuthMessage.Req) WWAPIFactory.sentMessage()).state;
        assertTrue(WWAPIFactory.deliverResp(resp));
        open(started(login), MainActivity.class);
        assertTrue(user("lisi").has("tokens")); // the server signed lisi in by the code
    }

    @Test
    public void privacyPolicyIsTakenOffTheLoginScreenAndOpensFromMine() throws Exception {
        LoginActivity login = login();
        // the consent box is shown only for the SaaS server; elsewhere consent is given with the sign-in
        assertEquals(View.GONE, login.findViewById(R.id.agree_privacy_policy).getVisibility());
        // Consent counts as given even though no box is shown.
        assertTrue(GlobalData.getInstance().getAgreePrivacy());
        signIn(login, "demo", "admin", "123456");
        started(login);
        MineActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
        mine.findViewById(R.id.rl_privacy).performClick();
        // The privacy entry opens a detail page at the server's PRIVACY path. The page is then
        // fetched directly to check that it serves the policy text.
        String url = ((DetailEntity) started(mine).getSerializableExtra("detail")).getDetailUrl();
        assertEquals(server.url() + ApiUtil.PRIVACY, url);
        try (java.io.InputStream page = new java.net.URL(url).openStream()) {
            assertTrue(new String(page.readAllBytes(), "UTF-8").contains("隐私"));
        }
    }

    @Test
    public void settingsScreenStoresANewServerAddress() throws Exception {
        // Port 0 starts a second server on a free port, giving an address to switch to. It is
        // stopped in finally so a failed assertion cannot leave it running.
        LocalServer other = LocalServer.start(0, "stubs/server/data.json");
        try {
            LoginActivity login = login();
            login.findViewById(R.id.iv_setting).performClick();
            SettingActivity settings = open(started(login), SettingActivity.class);
            settings.findViewById(R.id.tv_server_addr).performClick();
            // Settings starts the editor for a result, and the edited address comes back through
            // receiveResult.
            Intent edit = shadowOf(settings).getNextStartedActivityForResult().intent;
            EditUserInfoActivity editor = open(edit, EditUserInfoActivity.class);
            type(editor, R.id.edit_user_info, other.url());
            editor.findViewById(R.id.btn_title).performClick();
            waitFor(editor::isFinishing);
            shadowOf(settings).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
            // The new address must be both in use by ApiUtil and stored in the LoginInfo
            // preferences.
            assertTrue(ApiUtil.getServerUrl().startsWith(other.url()));
            assertTrue(app.getSharedPreferences("LoginInfo", 0).getAll().containsValue(other.url()));
        } finally {
            other.stop();
        }
    }

    @Test
    public void updateIsOfferedAtStartWhenTheServerHasANewerVersion() {
        LoginActivity login = login();
        signIn(login, "demo", "admin", "123456");
        started(login);
        // Raising the server's app "small" version to 22, newer than the app's, makes the next
        // start show the update dialog.
        server.data().getJSONObject("app").put("small", "22");
        Robolectric.buildActivity(Welcome.class).setup();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm));
    }

    @Test
    public void codeTwoSendsTheUserBackToSignIn() {
        LoginActivity login = login();
        signIn(login, "demo", "admin", "123456");
        MainActivity main = open(started(login), MainActivity.class);
        // Clearing the account's tokens on the server invalidates the session, so the server's
        // next answer is code 2.
        user("admin").getJSONObject("tokens").clear();
        // Drops earlier started intents so started(main) reads only the one caused by the
        // recreate.
        shadowOf(app).clearNextStartedActivities();
        main.recreate();
        assertEquals(LoginActivity.class.getName(), started(main).getComponent().getClassName());
    }
}
