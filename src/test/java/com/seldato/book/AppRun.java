package com.seldato.book;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.VideoView;

import com.seldato.backend.Backend;
import com.seldato.book.act.BootActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app in its host: Robolectric creates UbApp from the manifest and opens the launcher
 * activity; each screen's visible views and their text are printed. Not part of the test run:
 * `mvn -B -q test -Dtest=AppRun -Dsteps="..."`, steps separated by ';':
 * finish-video, click:ID, type:ID=TEXT, code:ID=PHONE (types the SMS code the backend stand-in sent to
 * PHONE, as a user reads a text message), wait:SECONDS (lets server replies arrive).
 * A started activity is opened and becomes the current screen; a finished one hands its result back
 * to the screen that started it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {

    @Test
    public void run() throws Exception {
        Backend.start();
        Activity current = Robolectric.buildActivity(BootActivity.class).setup().get();
        print(current);
        java.util.ArrayDeque<Object[]> back = new java.util.ArrayDeque<>();
        String steps = System.getProperty("steps", "finish-video;click:login_btn");
        for (String step : steps.split(";")) {
            step = step.trim();
            if (step.isEmpty()) continue;
            System.out.println("> " + step);
            if (step.equals("finish-video")) {
                VideoView v = current.findViewById(R.id.boot_vv);
                Shadows.shadowOf(v).getOnCompletionListener().onCompletion(null);
            } else if (step.startsWith("click:")) {
                find(current, step.substring(6)).performClick();
            } else if (step.startsWith("type:")) {
                String[] kv = step.substring(5).split("=", 2);
                ((EditText) find(current, kv[0])).setText(kv[1]);
            } else if (step.startsWith("code:")) {
                String[] kv = step.substring(5).split("=", 2);
                ((EditText) find(current, kv[0])).setText(Backend.get().store.smsCodes.get(kv[1]));
            } else if (step.startsWith("wait:")) {
                long end = System.currentTimeMillis() + 1000L * Integer.parseInt(step.substring(5));
                while (System.currentTimeMillis() < end) {
                    ShadowLooper.idleMainLooper();
                    Thread.sleep(50);
                }
            }
            ShadowLooper.idleMainLooper();
            Intent next = Shadows.shadowOf(current).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                if (!current.isFinishing()) back.push(new Object[]{current, next});
                current = Robolectric.buildActivity(cls, next).setup().get();
            } else if (current.isFinishing() && !back.isEmpty()) {
                // back to the screen that started it, with the result it set
                Object[] top = back.pop();
                Activity done = current;
                current = (Activity) top[0];
                Shadows.shadowOf(current).receiveResult((Intent) top[1], Shadows.shadowOf(done).getResultCode(),
                        Shadows.shadowOf(done).getResultIntent());
                ShadowLooper.idleMainLooper();
            }
            print(current);
        }
    }

    /** The view with that id on the screen, or in the dialog that shows over it. */
    private static View find(Activity a, String name) {
        int id = a.getResources().getIdentifier(name, "id", a.getPackageName());
        View v = a.findViewById(id);
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return v == null && d != null && d.isShowing() ? d.findViewById(id) : v;
    }

    private static void print(Activity a) {
        System.out.println("== screen: " + a.getClass().getSimpleName());
        print(a.getWindow().getDecorView(), "");
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing() && owner(d.getContext()) == a) {
            System.out.println("== dialog: " + d.getClass().getSimpleName());
            print(d.getWindow().getDecorView(), "");
        }
    }

    private static Context owner(Context c) {
        while (c instanceof ContextWrapper && !(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
        return c;
    }

    private static void print(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        String name = v.getId() > 0 && (v.getId() >>> 24) == 0x7f ? v.getResources().getResourceEntryName(v.getId()) : null;
        String text = v instanceof TextView ? ((TextView) v).getText().toString()
                : v.getContentDescription() == null ? null : v.getContentDescription().toString();
        if (name != null || (text != null && !text.isEmpty())) {
            System.out.println(indent + v.getClass().getSimpleName() + (name == null ? "" : " #" + name)
                    + (text == null || text.isEmpty() ? "" : " \"" + text + "\""));
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) print(g.getChildAt(i), indent + "  ");
        }
    }
}
