/*
 * Drives the profile screen for a signed-in user and checks what reaches the user record that
 * AccountSteps.signIn returned. Name and gender edits reach the record when the screen is left,
 * and the avatar upload starts as soon as a photo is picked. A profile with no changes closes at
 * once. Child screens are built by hand from the intents the profile starts, and receiveResult
 * delivers their results. The wechat, password and logout checks read the record, the UserManager
 * session and stored preferences.
 */
package com.seldato.book.account;

import static com.seldato.book.Steps.findText;
import static com.seldato.book.Steps.text;
import static com.seldato.book.Steps.waitFor;
import static com.seldato.book.account.AccountSteps.click;
import static com.seldato.book.account.AccountSteps.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.seldato.backend.Backend;
import com.seldato.book.R;
import com.seldato.book.Steps;
import com.seldato.book.act.ForgetActivity;
import com.seldato.book.act.LoginActivity;
import com.seldato.book.act.UserInfoActivity;
import com.seldato.book.act.UserInfoNameActivity;
import com.seldato.book.holder.NamedValue;
import com.seldato.book.mgr.UserManager;
import com.seldato.book.utils.PreferenceUtil;

import java.io.File;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ProfileJobTest {

    /** Opens the nickname screen from the profile, types the name, goes back, and hands the result over. */
    private static void editName(UserInfoActivity info, String name) {
        // The same intent that opened the name screen is later passed to receiveResult, so the
        // profile gets a result for the request it made.
        Intent open = click(info, R.id.name_layout);
        UserInfoNameActivity edit = Robolectric.buildActivity(UserInfoNameActivity.class, open).setup().get();
        ((EditText) edit.findViewById(R.id.name_et)).setText(name);
        // Back on the name screen produces its result intent, which is read from the shadow below
        // and delivered as RESULT_OK.
        edit.onBackPressed();
        Shadows.shadowOf(info).receiveResult(open, Activity.RESULT_OK, Shadows.shadowOf(edit).getResultIntent());
    }

    private static void chooseInDialog(int option) {
        Steps.idle();
        // Options are found by their visible text, so the string id must be the exact label shown;
        // the idle before lets the dialog appear and the one after lets the choice apply.
        findText(ShadowDialog.getLatestDialog(), RuntimeEnvironment.getApplication().getString(option)).performClick();
        Steps.idle();
    }

    @Test
    public void nicknameGenderAndAvatarReachTheServerOnLeave() throws Exception {
        Map<String, Object> server = signIn("Ann", false);
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        editName(info, "Bob");
        assertEquals("Bob", text(info, R.id.name_tv));
        info.findViewById(R.id.sex_layout).performClick();
        // The server record started with gender "0"; choosing per_man makes it "1" once the screen
        // is left.
        chooseInDialog(R.string.per_man);
        assertEquals(info.getString(R.string.per_man), text(info, R.id.sex_tv));

        // Avatar from the album: picked, compressed into the image folder and uploaded at once.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        info.findViewById(R.id.head_layout).performClick();
        chooseInDialog(R.string.per_album);
        // The album option starts an ACTION_PICK activity; that intent is reused to deliver the
        // chosen file.
        Intent pick = Shadows.shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picked = File.createTempFile("head", ".jpg");
        // An 8 by 8 image is enough, since only the arrival of one upload is checked.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", picked);
        Shadows.shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The upload finishes outside the test thread, so the test polls the backend store before
        // checking that exactly one image arrived.
        waitFor(() -> Backend.get().store.headImages.size() > 0);
        assertEquals(1, Backend.get().store.headImages.size());

        info.onBackPressed();
        // Leaving with changes sends them before the screen finishes, so the test waits for
        // isFinishing before it reads the record.
        waitFor(info::isFinishing);
        assertTrue(info.isFinishing());
        assertEquals("Bob", server.get("nickname"));
        assertEquals("1", server.get("gender"));
        // head_img is the upload folder followed by the key of the single stored image.
        assertEquals("upload/head/" + Backend.get().store.headImages.keySet().iterator().next(), server.get("head_img"));
        assertEquals("Bob", UserManager.getInstance().getUser().nickname);
    }

    @Test
    public void emptyNicknameKeepsTheOldOneAndSendsNothing() throws Exception {
        Map<String, Object> server = signIn("Ann", false);
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        // A name of spaces only counts as empty: the label and the record keep the old name.
        editName(info, "   ");
        assertEquals("Ann", text(info, R.id.name_tv));
        info.onBackPressed();
        // Nothing changed, so it closes without user/update.
        assertTrue(info.isFinishing());
        assertEquals("Ann", server.get("nickname"));
    }

    @Test
    public void wechatIsUnboundAndBoundAgain() throws Exception {
        Map<String, Object> server = signIn("Ann", false);
        @SuppressWarnings("unchecked")
        Map<String, Object> wechat = (Map<String, Object>) server.get("wechatInfo");
        wechat.put("unionid", "wx-old");
        // The session is given the same unionid as the record, so the screen opens in the bound
        // state.
        UserManager.getInstance().getUser().wechatInfo.unionid = "wx-old";
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        assertEquals(info.getString(R.string.per_wchat_bing), text(info, R.id.wechat_tv));

        info.findViewById(R.id.wechat_layout).performClick();
        Steps.idle();
        // right_tv confirms the unbind dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.right_tv).performClick();
        // Both the record field and the label must change, since they are updated separately.
        waitFor(() -> "".equals(wechat.get("unionid")) && info.getString(R.string.per_wchat_bing_un).equals(text(info, R.id.wechat_tv)));
        assertEquals(info.getString(R.string.per_wchat_bing_un), text(info, R.id.wechat_tv));

        // WXEntryActivity posts the code WeChat returns; binding swaps the token and reloads the user.
        EventBus.getDefault().post(new NamedValue("eventbus_resp_wxcode", "c9"));
        waitFor(() -> "wx-c9".equals(UserManager.getInstance().getUser().wechatInfo.unionid));
        assertEquals("wx-c9", UserManager.getInstance().getUser().wechatInfo.unionid);
        // Binding issues a new token, so the session no longer holds TOKEN.
        assertNotEquals(AccountSteps.TOKEN, UserManager.getInstance().getToken());
        assertEquals(info.getString(R.string.per_wchat_bing), text(info, R.id.wechat_tv));
    }

    @Test
    public void changePasswordOpensForgetAndLogOutReturnsToLogin() throws Exception {
        signIn("Ann", false);
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        Intent pwd = click(info, R.id.pwd_layout);
        assertEquals(ForgetActivity.class.getName(), pwd.getComponent().getClassName());
        // ForgetActivity also serves password change; the boolean extra set to true marks the
        // entry from the profile.
        assertTrue(pwd.getBooleanExtra("extra_key_modifyUser", false));
        assertEquals(LoginActivity.class.getName(), click(info, R.id.tv_loginout).getComponent().getClassName());
        // After logout the token is an empty string, not null.
        assertEquals("", UserManager.getInstance().getToken());
        // Logged out: the old user is neither reported nor kept on the device.
        assertFalse(UserManager.isLoggedIn());
        assertNull(UserManager.getInstance().getUser());
        // The stored user preference also reads as an empty string after logout; the key is used
        // as it stands.
        assertEquals("", PreferenceUtil.loadString(info, "USER_BEAN+"));
    }
}
