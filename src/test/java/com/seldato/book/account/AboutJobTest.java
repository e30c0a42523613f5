/*
 * Tests for the About screen against the Backend. The first makes the Backend report a latest
 * version that is either not newer or exactly one above the installed version code. It then checks
 * that only the newer version opens the update dialog. The second checks the agreement and privacy
 * links and the hidden developer-mode switch on the version text.
 */
package com.seldato.book.account;

import static com.seldato.book.Steps.text;
import static com.seldato.book.Steps.waitFor;
import static com.seldato.book.account.AccountSteps.allowToast;
import static com.seldato.book.account.AccountSteps.click;
import static com.seldato.book.account.AccountSteps.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.seldato.backend.Backend;
import com.seldato.book.R;
import com.seldato.book.act.AboutActivity;
import com.seldato.book.mgr.UserManager;
import com.seldato.book.ui.dialog.UpdateDialog;
import com.seldato.book.utils.AppUtils;
import com.seldato.book.utils.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AboutJobTest {

    @Test
    public void updateCheckOffersTheNewerVersionOnlyWhenThereIsOne() throws Exception {
        signIn("Ann", false);
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // A version code is always positive, so a latest version of 0 is never newer than the
        // installed one.
        Backend.get().store.latestVersion = 0;
        allowToast();
        click(about, R.id.ll_version);
        String noUpdate = about.getString(R.string.version_no);
        // The server reply arrives asynchronously, so the test waits for the toast before
        // asserting it.
        waitFor(() -> noUpdate.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(noUpdate, ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog() instanceof UpdateDialog);

        // Exactly one above the installed version code, so it is newer by the smallest step.
        int next = AppUtils.getVersionCode(about) + 1;
        Backend.get().store.latestVersion = next;
        click(about, R.id.ll_version);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof UpdateDialog);
        assertTrue(dialog.isShowing());
        // The dialog's text is built from the version code the Backend sent: for example, code 5
        // shows "Version 1.5".
        assertEquals("Version 1." + next, ((TextView) dialog.findViewById(R.id.content_tv)).getText().toString());
    }

    @Test
    public void aboutOpensAgreementAndPrivacyAndTogglesDevMode() throws Exception {
        signIn("Ann", false);
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // click returns the intent the screen started, and its extras carry the page's url and
        // title.
        Intent agreement = click(about, R.id.protocol_tv);
        assertEquals(UserManager.getBaseUrl() + "agreement?lang=zh", agreement.getStringExtra("url"));
        assertEquals(about.getString(R.string.user_protocol), agreement.getStringExtra("title"));
        assertEquals(UserManager.getBaseUrl() + "privacy?lang=zh", click(about, R.id.privacy_tv).getStringExtra("url"));

        TextView version = about.findViewById(R.id.tv_version);
        assertTrue(text(about, R.id.tv_version).endsWith(AppUtils.getVersionName(about)));
        // Ten taps on the version text turn developer mode on, and the long click that follows
        // turns it off again.
        for (int i = 0; i < 10; i++) version.performClick();
        assertTrue(PreferenceUtil.loadBooleanOr(about, "DEVMODE_FLAG", false));
        version.performLongClick();
        assertFalse(PreferenceUtil.loadBooleanOr(about, "DEVMODE_FLAG", false));
    }
}
