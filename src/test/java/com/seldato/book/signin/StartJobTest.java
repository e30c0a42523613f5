/*
 * Walks the first launch. BootActivity plays its raw boot video with the login button gone, and
 * completing the video shows PrivacyDialog along with the button. After the user agrees, the
 * button starts LoginActivity and finishes the boot screen. The test fires the completion by
 * calling the shadow's stored listener, because under Robolectric the video only reports its
 * state.
 */
package com.seldato.book.signin;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.VideoView;

import com.seldato.book.R;
import com.seldato.book.act.BootActivity;
import com.seldato.book.act.LoginActivity;
import com.seldato.book.mgr.UbApp;
import com.seldato.book.ui.dialog.PrivacyDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartJobTest extends SignInTestBase {

    @Test
    public void bootPlaysVideoThenShowsPrivacyAndLoginWhichOpensLoginScreen() throws Exception {
        // UbApp.get() must return the Robolectric application, which shows that the run uses the
        // app's own Application class.
        assertSame(RuntimeEnvironment.getApplication(), UbApp.get());

        BootActivity boot = Robolectric.buildActivity(BootActivity.class).setup().get();
        ShadowVideoView video = shadowOf((VideoView) boot.findViewById(R.id.boot_vv));
        assertEquals("android.resource://com.seldato.book/" + R.raw.boot, video.getVideoURIString());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        View login = boot.findViewById(R.id.login_btn);
        assertEquals(View.GONE, login.getVisibility());

        video.getOnCompletionListener().onCompletion(null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PrivacyDialog && dialog.isShowing());
        assertEquals(View.VISIBLE, login.getVisibility());

        // Agree is tapped first, then the login button, the same order a user follows.
        dialog.findViewById(R.id.tvAgree).performClick();
        login.performClick();
        Intent next = shadowOf(boot).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(boot.isFinishing());
        // Building the login screen from the started intent checks that it opens from what the
        // boot screen sends.
        open(LoginActivity.class, next);
    }
}
