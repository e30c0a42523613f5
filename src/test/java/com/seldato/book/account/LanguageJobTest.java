package com.seldato.book.account;

import static com.seldato.book.account.AccountSteps.click;
import static com.seldato.book.account.AccountSteps.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.seldato.book.R;
import com.seldato.book.act.LanguageActivity;
import com.seldato.book.act.MainActivity;
import com.seldato.book.act.SettingActivity;
import com.seldato.book.act.WebActivity;
import com.seldato.book.mgr.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class LanguageJobTest {

    private static String settingsTitle() {
        return Robolectric.buildActivity(SettingActivity.class).setup().get().getTopTitle();
    }

    @Test
    public void chosenLanguageIsKeptAndApplied() throws Exception {
        signIn("Ann", false);
        assertEquals("Settings", settingsTitle());
        LanguageActivity lang = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        assertEquals(View.VISIBLE, lang.findViewById(R.id.iv_check_en).getVisibility());

        Intent restart = click(lang, R.id.ll_ch);
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals(View.VISIBLE, lang.findViewById(R.id.iv_check_zh).getVisibility());
        assertEquals("设置", settingsTitle());
        LanguageActivity reopened = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        assertEquals(View.INVISIBLE, reopened.findViewById(R.id.iv_check_en).getVisibility());

        click(reopened, R.id.ll_en);
        assertEquals("Settings", settingsTitle());
        WebActivity.togo(reopened, "helper");
        assertEquals(UserManager.getBaseUrl() + "helper?lang=en",
                Shadows.shadowOf(reopened).getNextStartedActivity().getStringExtra("url"));
    }
}
