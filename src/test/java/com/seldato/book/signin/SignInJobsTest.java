/*
 * Runs each sign-in flow end to end through the app's activities under Robolectric, against the
 * backend started in SignInTestBase; its store maps (passwords, smsCodes, phoneByToken,
 * usersByPhone) are read to check what the app sent. Every flow starts from login(), which keeps
 * its controller so that a later step can tear the screen down. Robolectric only records activity
 * starts, so screens started for a result are caught with waitForResult, built by hand from the
 * captured intent, and their result is handed back with receiveResult. Each step polls with
 * waitFor until its effect shows.
 */
package com.seldato.book.signin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.seldato.book.R;
import com.seldato.book.act.BootActivity;
import com.seldato.book.act.ForgetActivity;
import com.seldato.book.act.LoginActivity;
import com.seldato.book.act.MainActivity;
import com.seldato.book.act.RegisterActivity;
import com.seldato.book.act.WebActivity;
import com.seldato.book.mgr.UserManager;
import com.seldato.book.utils.PreferenceUtil;
import com.seldato.book.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** One test per sign-in job, each starting at the login screen the boot screen opens. */
@RunWith(RobolectricTestRunner.class)
public class SignInJobsTest extends SignInTestBase {

    /**
     * Kept so that the WeChat test can pause, stop and destroy the first login screen before it
     * builds a second one.
     */
    private org.robolectric.android.controller.ActivityController<LoginActivity> loginController;

    /**
     * Each call builds a new LoginActivity through setup() and replaces loginController.
     */
    private LoginActivity login() {
        loginController = Robolectric.buildActivity(LoginActivity.class).setup();
        return loginController.get();
    }

    @Test
    public void logInWithPhoneAndPassword() throws Exception {
        addUser("13800000001", "secret1");
        Toasts toasts = toasts();
        LoginActivity a = login();
        type(a, R.id.et_phone, "13800000001");
        click(a, R.id.login_btn);
        // With no password typed, the first toast asks for one, and it is already there right
        // after the click, with no wait.
        assertEquals(text(R.string.input_pwd), toasts.texts.get(0));

        // A wrong password does get a reply; the error toast comes from it, and no screen is
        // started.
        type(a, R.id.et_pwd, "wrong12");
        click(a, R.id.login_btn);
        waitFor(() -> toasts.texts.contains(text(R.string.resp_code_pwd_error)));
        assertNull(shadowOf(a).getNextStartedActivity());

        type(a, R.id.et_pwd, "secret1");
        click(a, R.id.login_btn);
        // A correct login opens MainActivity. The token UserManager holds is the one the backend
        // mapped to this phone, and the phone is also saved under USER_NAME.
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("13800000001", backend.store.phoneByToken.get(UserManager.getInstance().getToken()));
        assertEquals("u13800000001", UserManager.getInstance().getUser().id);
        assertEquals("13800000001", PreferenceUtil.loadString(a, "USER_NAME"));
    }

    @Test
    public void hiddenRowsTakeNoRoom() {
        // Both rows are 0 pixels high after layout: the SMS-code row on the login screen and the
        // password row on the reset screen.
        assertEquals(0, login().findViewById(R.id.et_code).getHeight());
        assertEquals(0, open(ForgetActivity.class, new Intent()).findViewById(R.id.et_pwd).getHeight());
    }

    @Test
    public void registerWithSmsCode() throws Exception {
        LoginActivity a = login();
        click(a, R.id.register_tv);
        // Registration is started for a result with request code 1; the WeChat bind below uses 2.
        ShadowActivity.IntentForResult started = waitForResult(a);
        assertEquals(1, started.requestCode);
        // The register screen is built from the captured intent, because Robolectric does not
        // launch it.
        RegisterActivity r = open(RegisterActivity.class, started.intent);

        // The protocol link opens WebActivity.
        click(r, R.id.protocol_tv);
        assertEquals(WebActivity.class.getName(), nextStarted().getComponent().getClassName());

        fillSmsForm(r, "13800000002", "secret2", R.id.register_btn);

        // The register screen ends with RESULT_OK. Handing its result intent to the login screen
        // fills in the new phone and goes straight on to MainActivity.
        assertEquals(Activity.RESULT_OK, shadowOf(r).getResultCode());
        assertEquals("secret2", backend.store.passwords.get("13800000002"));
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(r).getResultIntent());
        assertEquals("13800000002", ((android.widget.EditText) a.findViewById(R.id.et_phone)).getText().toString());
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void resetForgottenPassword() throws Exception {
        addUser("13800000003", "oldpass");
        LoginActivity a = login();
        click(a, R.id.forget_tv);
        // The reset screen is built from the intent that the login screen started.
        ForgetActivity f = open(ForgetActivity.class, nextStarted());

        // bt_modify submits the reset, after which the backend holds the new password for the same
        // phone.
        fillSmsForm(f, "13800000003", "newpass", R.id.bt_modify);
        assertEquals("newpass", backend.store.passwords.get("13800000003"));
    }

    @Test
    public void weChatLoginBindsAPhoneThenLogsStraightIn() throws Exception {
        LoginActivity a = login();
        click(a, R.id.wechat_ib);
        // The WeChat app isn't on the host; its reply comes to WXEntryActivity as the SDK delivers it.
        weChatReplies("code-7");
        // An unknown WeChat code leads to phone binding: request code 2 and the
        // extra_key_bindPhone flag make the register screen act as the bind form.
        ShadowActivity.IntentForResult bind = waitForResult(a);
        assertEquals(2, bind.requestCode);
        assertTrue(bind.intent.getBooleanExtra("extra_key_bindPhone", false));

        RegisterActivity r = open(RegisterActivity.class, bind.intent);
        type(r, R.id.et_phone, "13800000004");
        click(r, R.id.tv_getCode);
        waitFor(() -> backend.store.smsCodes.containsKey("13800000004"));
        // tv_pwdset only becomes visible some time after the code request, so the test waits for
        // it before typing the password.
        waitFor(() -> r.findViewById(R.id.tv_pwdset).getVisibility() == View.VISIBLE);
        type(r, R.id.et_code, backend.store.smsCodes.get("13800000004"));
        type(r, R.id.et_pwdset, "secret4");
        click(r, R.id.register_btn);
        waitFor(r::isFinishing);
        shadowOf(a).receiveResult(bind.intent, Activity.RESULT_OK, shadowOf(r).getResultIntent());
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());

        // The first login screen is run through the end of its lifecycle before a fresh one
        // handles the second WeChat reply.
        loginController.pause().stop().destroy();
        LoginActivity again = login();
        click(again, R.id.wechat_ib);
        // The same code now logs straight in: no bind screen, MainActivity next, and the user
        // carries the phone bound above.
        weChatReplies("code-7");
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("13800000004", UserManager.getInstance().getUser().phone_number);
    }

    @Test
    public void devModeServerChoiceRestartsFromTheBootScreen() throws Exception {
        // Dev mode is switched on in preferences before the login screen is built. Tapping the app
        // name then shows a list dialog, and choosing its first item restarts at BootActivity.
        PreferenceUtil.saveBoolean(RuntimeEnvironment.getApplication(), "DEVMODE_FLAG", true);
        LoginActivity a = login();
        click(a, R.id.tvAppName);
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(choice).clickOnItem(0);
        assertEquals(BootActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void expiredTokenOpensOneLoginScreen() throws Exception {
        LoginActivity a = login();
        // The saved token is one the backend never issued, so submitting the bind form with it
        // ends both the register screen and the login screen.
        UserManager.getInstance().saveSession(null, "expired-token");
        RegisterActivity r = open(RegisterActivity.class,
                new Intent(a, RegisterActivity.class).putExtra("extra_key_bindPhone", true));
        type(r, R.id.et_phone, "13800000005");
        type(r, R.id.et_code, "12345");
        click(r, R.id.register_btn);
        waitFor(r::isFinishing);

        // Exactly one LoginActivity is started: once that start is taken, the application has no
        // further start left.
        assertTrue(a.isFinishing());
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** The SMS-code form: the phone, the code the stand-in sent to it, the password, then submit; waits for it to close. */
    private static void fillSmsForm(Activity a, String phone, String password, int submit) throws Exception {
        type(a, R.id.et_phone, phone);
        click(a, R.id.tv_getCode);
        waitFor(() -> backend.store.smsCodes.containsKey(phone));
        type(a, R.id.et_code, backend.store.smsCodes.get(phone));
        type(a, R.id.et_pwdset, password);
        click(a, submit);
        // Both the register form and the reset form finish on success, which is what this wait
        // detects.
        waitFor(a::isFinishing);
    }

    /**
     * Polls until the activity has a pending start for a result. The one-element array carries
     * that start out of the lambda, which can only capture effectively final locals.
     */
    private static ShadowActivity.IntentForResult waitForResult(Activity a) throws Exception {
        final ShadowActivity.IntentForResult[] r = new ShadowActivity.IntentForResult[1];
        waitFor(() -> (r[0] = shadowOf(a).getNextStartedActivityForResult()) != null);
        // The same start is also listed among the plain starts.
        assertEquals(r[0].intent, shadowOf(a).getNextStartedActivity());
        return r[0];
    }

    /** Sends WXEntryActivity the intent WeChat sends after the user grants the login. */
    private static void weChatReplies(String code) {
        // The response fields go into the bundle through the SDK's own toBundle, so
        // WXEntryActivity reads them as it would any reply.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = code;
        resp.state = "diandi_wx_login";
        Bundle b = new Bundle();
        resp.toBundle(b);
        String content = "weixin://sendresp?appid=YOUR_WX_APP_ID";
        int sdk = com.tencent.mm.opensdk.constants.Build.SDK_INT;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class).putExtras(b)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", sdk)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdk, "com.tencent.mm"))
                .putExtra("_wxapi_command_type", resp.getType());
        // Only create() is called, so WXEntryActivity must act on the intent while it is being
        // created; the assertions after each call depend on that.
        assertNotNull(Robolectric.buildActivity(WXEntryActivity.class, intent).create().get());
    }
}
