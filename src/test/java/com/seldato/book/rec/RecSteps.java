/*
 * Helpers that the record tests take in by static import. The record screen is opened the way a
 * user opens it: a click on the main screen's middle tab, then a RecActivity built from the intent
 * that click started, idled once before it is returned. The other helpers find a screen's bars, a
 * popup's content through a private field, and a child view.
 */
package com.seldato.book.rec;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.seldato.book.R;
import com.seldato.book.Steps;
import com.seldato.book.act.MainActivity;
import com.seldato.book.ui.layout.CustomTabLayout;
import com.seldato.book.ui.layout.RecHorizontalLayout;
import com.seldato.book.video.rec.RecActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the record tests: a signed-in user, the record screen opened from the middle tab, its bars and popups. */
final class RecSteps {
    private RecSteps() {
    }

    /** A fresh event bus and database, a user signed in on the stand-in and in the app, and the recording permissions. */
    static void signIn(String phone) throws Exception {
        // Unlike the play steps, CAMERA is granted and the microphone is left to each test.
        Steps.freshSignIn(phone);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The middle tab of the main screen starts the record screen; it is built from the intent it sends. */
    static RecActivity openRecFromMiddleTab(MainActivity main) {
        return recScreenFromMiddleTab(main).get();
    }

    /** The same, with its controller, for a test that takes the screen through its end. */
    static ActivityController<RecActivity> recScreenFromMiddleTab(MainActivity main) {
        CustomTabLayout tabs = (CustomTabLayout) main.findViewById(R.id.tabLayout);
        // The middle tab is child 1; its intent is taken off the started-activity queue just
        // below.
        tabs.getChildAt(1).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        ActivityController<RecActivity> screen = Robolectric.buildActivity(RecActivity.class, started).setup();
        Steps.idle();
        return screen;
    }

    static RecHorizontalLayout bar(RecActivity rec, int id) {
        return (RecHorizontalLayout) rec.findViewById(id);
    }

    /** The content of a popup a field of the given object holds. */
    static View popupContent(Object owner, String field) {
        // The named field must hold a PopupWindow, or the cast fails.
        return ((android.widget.PopupWindow) ReflectionHelpers.getField(owner, field)).getContentView();
    }

    static View child(View parent, int id) {
        // The parent must be a ViewGroup.
        return ((ViewGroup) parent).findViewById(id);
    }
}
