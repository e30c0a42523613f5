/*
 * Helpers that the play tests take in by static import. signIn prepares a user, permissions and
 * the microphone, and must run before recordLesson, which needs all three. recordLesson drives
 * RecActivity through its own bars the way a user would, and returns the lesson that was saved.
 * waitFor runs Steps.idle between checks until the condition holds or 10 s pass.
 */
package com.seldato.book.play;

import android.Manifest;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.seldato.backend.Backend;
import com.seldato.book.R;
import com.seldato.book.Steps;
import com.seldato.book.bean.VideoBean;
import com.seldato.book.ui.layout.RecHorizontalLayout;
import com.seldato.book.utils.PreferenceUtil;
import com.seldato.book.video.rec.RecActivity;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the play tests: a signed-in user, a lesson saved by the record job, waiting. */
final class PlaySteps {
    private PlaySteps() {
    }

    /** A fresh event bus and database, a user signed in on the stand-in and in the app, and a microphone. */
    static Backend signIn(String phone) throws Exception {
        // The Backend from Steps.freshSignIn is returned, so a test can use it if it needs it.
        Backend b = Steps.freshSignIn(phone);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Steps.realTimeMicrophone();
        return b;
    }

    /**
     * A lesson saved by the record job: the record screen, one pen stroke on each page (a new page
     * from the page bar), the voice on while writing when voice is set, then back saves it.
     */
    static VideoBean recordLesson(int pages, boolean voice) throws Exception {
        // By default the lesson ends on the last page it created, so no page is picked before the
        // save.
        return recordLesson(pages, voice, pages - 1);
    }

    /** The same, ending on the given page, picked from the page bar's page list, before the save. */
    static VideoBean recordLesson(int pages, boolean voice, int lastPage) throws Exception {
        // Set before the record screen opens, so the screen reads this value when it starts.
        PreferenceUtil.saveBoolean(RuntimeEnvironment.getApplication(), "REV_SAVE_HINT", false);
        RecActivity rec = Steps.openRec();
        // The same button turns voice on before the first stroke and off after the last one.
        if (voice) tap(((RecHorizontalLayout) rec.findViewById(R.id.mic_rec)).getRightButton());
        for (int p = 0; p < pages; p++) {
            // From the second page on, the page bar's right button adds a page first, so page p
            // gets stroke p.
            if (p > 0) tap(((RecHorizontalLayout) rec.findViewById(R.id.page_layout)).getRightButton());
            // Each page's stroke sits 100 px lower than the last one; page 1, for example, runs
            // through (60,180), (120,220) and (200,200).
            Steps.stroke(rec, new float[][]{{60, 80 + 100 * p}, {120, 120 + 100 * p}, {200, 100 + 100 * p}}, voice ? 500 : 5);
        }
        if (voice) tap(((RecHorizontalLayout) rec.findViewById(R.id.mic_rec)).getRightButton());
        // Only when an earlier page is wanted: the left button opens the page list. The wait lasts
        // until the list has bound the wanted row, and then its cover is tapped.
        if (lastPage < pages - 1) {
            tap(((RecHorizontalLayout) rec.findViewById(R.id.page_layout)).getLeftButton());
            RecyclerView list = (RecyclerView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                    .getContentView().findViewById(R.id.rec);
            waitFor(() -> list.findViewHolderForAdapterPosition(lastPage) != null);
            tap(list.findViewHolderForAdapterPosition(lastPage).itemView.findViewById(R.id.iv_cover));
        }
        // The save folder is read before the back tap, while the screen is still open; savedLesson
        // looks the lesson up by this folder.
        String folder = rec.getOperateMgr().getRecorder().getSaveFolder();
        tap(rec.findViewById(R.id.rb_back).findViewById(R.id.rb));
        waitFor(rec::isFinishing);
        VideoBean saved = Steps.savedLesson(folder);
        assertNotNull("not saved", saved);
        return saved;
    }

    static void tap(View v) {
        Steps.tap(v);
    }

    /** Waits as Steps.waitFor does, at most 10 s: replies and loads come on other threads. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        Steps.waitFor(10000, Steps::idle, condition);
    }

    static void idle() {
        Steps.idle();
    }
}
