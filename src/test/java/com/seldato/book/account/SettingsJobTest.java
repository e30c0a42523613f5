/*
 * Checks that the recording orientation and save-hint choices on the settings screen are stored in
 * preferences, shown again by a new settings screen and applied by RecActivity. The orientation is
 * stored as an int under REC_OTN_MODE, where choosing landscape stores 2. The profile and language
 * rows are checked by the intents they start.
 */
package com.seldato.book.account;

import static com.seldato.book.account.AccountSteps.click;
import static com.seldato.book.account.AccountSteps.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;

import com.seldato.book.R;
import com.seldato.book.act.LanguageActivity;
import com.seldato.book.act.SettingActivity;
import com.seldato.book.act.UserInfoActivity;
import com.seldato.book.utils.PreferenceUtil;
import com.seldato.book.video.rec.RecActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {

    private static int recordingOrientation() {
        // create alone runs onCreate, which is enough for the requested orientation to be set; the
        // activity is neither started nor resumed.
        return Robolectric.buildActivity(RecActivity.class).create().get().getRequestedOrientation();
    }

    @Test
    public void choicesAreKeptAndTakeEffectWhereRead() throws Exception {
        signIn("Ann", false);
        SettingActivity set = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Before any choice is stored, the tv_o_nor row is selected.
        assertTrue(set.findViewById(R.id.tv_o_nor).isSelected());

        click(set, R.id.tv_o_l);
        assertEquals(2, PreferenceUtil.loadIntOr(set, "REC_OTN_MODE", 1));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, recordingOrientation());
        click(set, R.id.tv_o_p);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, recordingOrientation());

        click(set, R.id.sb_save);
        // The click stores REV_SAVE_HINT as false while the switch shows as checked on the next
        // screen, so a checked switch means the hint is off.
        assertFalse(PreferenceUtil.loadBooleanOr(set, "REV_SAVE_HINT", true));

        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // A new screen reads the stored choice: portrait, the last one tapped, is selected, not
        // the default row.
        assertTrue(again.findViewById(R.id.tv_o_p).isSelected());
        assertFalse(again.findViewById(R.id.tv_o_nor).isSelected());
        assertTrue(((android.widget.Checkable) again.findViewById(R.id.sb_save)).isChecked());
        assertEquals(UserInfoActivity.class.getName(), click(again, R.id.userinfo_layout).getComponent().getClassName());
        assertEquals(LanguageActivity.class.getName(), click(again, R.id.lang_layout).getComponent().getClassName());
    }
}
