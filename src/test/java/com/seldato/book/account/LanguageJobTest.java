/*
 * Switches the app language on the language screen and checks that the choice is stored and used
 * everywhere. The checks cover the settings title, the main tabs, the Me page, a login error toast
 * and the lang parameter of web urls. The test starts in English. Tapping the Chinese row restarts
 * MainActivity with the task cleared, and every later check builds a new activity so it reads the
 * stored choice. In the English half, english() supplies the expected strings from resources
 * instead of fixed text.
 */
package com.seldato.book.account;

import static com.seldato.book.Steps.text;
import static com.seldato.book.Steps.waitFor;
import static com.seldato.book.account.AccountSteps.allowToast;
import static com.seldato.book.account.AccountSteps.click;
import static com.seldato.book.account.AccountSteps.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.seldato.book.R;
import com.seldato.book.Steps;
import com.seldato.book.act.LanguageActivity;
import com.seldato.book.act.LoginActivity;
import com.seldato.book.act.MainActivity;
import com.seldato.book.act.SettingActivity;
import com.seldato.book.act.WebActivity;
import com.seldato.book.mgr.UserManager;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LanguageJobTest {

    /**
     * A new SettingActivity on each call, so the title follows the language in force now and not
     * the one in force when an earlier activity was made.
     */
    private static String settingsTitle() {
        return Robolectric.buildActivity(SettingActivity.class).setup().get().getTopTitle();
    }

    private static String english(int id) {
        // The app configuration is copied and only its locale is changed, so the English strings
        // come from a separate context while the app keeps its own configuration.
        Configuration config = new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        config.setLocale(Locale.ENGLISH);
        return RuntimeEnvironment.getApplication().createConfigurationContext(config).getString(id);
    }

    /** The main screen's tabs, the Me page's help row and name placeholder, and a wrong password's toast. */
    private static void assertShown(String home, String me, String help, String noName, String wrongPwd) throws Exception {
        MainActivity main = Steps.openMain();
        Steps.idle();
        ViewGroup tabs = main.findViewById(R.id.tabLayout);
        // Children 0 and 2 are the outer tabs; the middle child, which starts recording in
        // LessonListJobsTest, is not checked.
        assertEquals(home, ((TextView) tabs.getChildAt(0).findViewById(R.id.tv_tab)).getText().toString());
        assertEquals(me, ((TextView) tabs.getChildAt(2).findViewById(R.id.tv_tab)).getText().toString());
        assertEquals(help, text(main, R.id.hint_item_layout));
        // signIn was given an empty nickname, so tv_name shows the placeholder text instead of a
        // name.
        assertEquals(noName, text(main, R.id.tv_name));

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_phone)).setText(AccountSteps.PHONE);
        ((EditText) login.findViewById(R.id.et_pwd)).setText("wrong12");
        // Without this, a toast shown less than 2 s earlier in the test would suppress this one
        // and waitFor would never see the text.
        allowToast();
        click(login, R.id.login_btn);
        waitFor(() -> wrongPwd.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void chosenLanguageIsKeptAndApplied() throws Exception {
        signIn("", false);
        assertEquals("Settings", settingsTitle());
        LanguageActivity lang = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        assertEquals(View.VISIBLE, lang.findViewById(R.id.iv_check_en).getVisibility());

        Intent restart = click(lang, R.id.ll_ch);
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // Tested as a bit mask because the restart intent may carry other flags as well.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals(View.VISIBLE, lang.findViewById(R.id.iv_check_zh).getVisibility());
        assertEquals("设置", settingsTitle());
        assertShown("首页", "我的", "帮助", "未设置姓名", "密码错误");
        LanguageActivity reopened = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        // The choice outlives the activity: a newly built language screen hides the English mark.
        assertEquals(View.INVISIBLE, reopened.findViewById(R.id.iv_check_en).getVisibility());

        click(reopened, R.id.ll_en);
        assertEquals("Settings", settingsTitle());
        assertShown(english(R.string.main), english(R.string.me), english(R.string.acc_help), "no name set",
                english(R.string.resp_code_pwd_error));
        // A path-only togo takes the current language, which is now en.
        WebActivity.togo(reopened, "helper");
        assertEquals(UserManager.getBaseUrl() + "helper?lang=en",
                Shadows.shadowOf(reopened).getNextStartedActivity().getStringExtra("url"));
    }
}
