/*
 * Runs as a single test that follows the "steps" property against a running Backend. It keeps a
 * stack of screens that started other screens, and the static asked field holds any pending
 * permission prompt. After each step it idles the main looper, collects any new prompt, and either
 * moves to a newly started activity or returns to the previous screen. It then prints the screen.
 */
package com.seldato.book;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app in its host: Robolectric creates UbApp from the manifest and opens the launcher
 * activity; each screen's visible views and their text are printed. Not part of the test run:
 * `mvn -B -q test -Dtest=AppRun -Dsteps="..."`, steps separated by ';':
 * finish-video, click:ID, type:ID=TEXT, code:ID=PHONE (types the SMS code the backend stand-in sent to
 * PHONE, as a user reads a text message), wait:SECONDS (lets server replies arrive), tap:TEXT (taps
 * the view showing that text or word), tap:ID[N] (taps child N, from 0, of that view: a tab by its
 * position), grant (the user allows what the permission prompt asks).
 * A started activity is opened and becomes the current screen; a finished one hands its result back
 * to the screen that started it. The toast shown during a step is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {
    /** The permission prompt showing, until the user answers it. */
    private static Intent asked;

    @Test
    public void run() throws Exception {
        // The Backend is started before the first screen is built, so requests made on start-up
        // already have a server.
        Backend.start();
        Activity current = Robolectric.buildActivity(BootActivity.class).setup().get();
        // The boot screen may ask for permissions while it is created, so the prompt is checked
        // before anything else.
        takePrompt(current);
        print(current);
        // Each entry pairs a screen with the intent it started, so that intent can later be
        // matched when the result is handed back.
        java.util.ArrayDeque<Object[]> back = new java.util.ArrayDeque<>();
        // When no steps are given, the default finishes the boot video and clicks the login
        // button.
        String steps = System.getProperty("steps", "finish-video;click:login_btn");
        for (String step : steps.split(";")) {
            step = step.trim();
            if (step.isEmpty()) continue;
            System.out.println("> " + step);
            // The toast count before the step tells whether the step showed a new toast.
            int toasts = ShadowToast.shownToastCount();
            if (step.equals("finish-video")) {
                VideoView v = current.findViewById(R.id.boot_vv);
                // This calls the completion listener the boot screen set on its VideoView, as if
                // playback had ended; no player object is passed.
                Shadows.shadowOf(v).getOnCompletionListener().onCompletion(null);
            } else if (step.startsWith("click:")) {
                find(current, step.substring(6)).performClick();
            } else if (step.startsWith("type:")) {
                // The split is limited to two parts, so the typed text may itself contain '='.
                String[] kv = step.substring(5).split("=", 2);
                ((EditText) find(current, kv[0])).setText(kv[1]);
            } else if (step.startsWith("code:")) {
                String[] kv = step.substring(5).split("=", 2);
                ((EditText) find(current, kv[0])).setText(Backend.get().store.smsCodes.get(kv[1]));
            } else if (step.startsWith("wait:")) {
                // This runs in real time: the main looper idles about every 50 ms, so wait:2 gives
                // some 40 rounds for replies posted from other threads.
                long end = System.currentTimeMillis() + 1000L * Integer.parseInt(step.substring(5));
                while (System.currentTimeMillis() < end) {
                    ShadowLooper.idleMainLooper();
                    Thread.sleep(50);
                }
            } else if (step.startsWith("tap:")) {
                tap(current, step.substring(4));
            } else if (step.equals("grant") && asked == null) {
                System.out.println("== no permission prompt showing");
            } else if (step.equals("grant")) {
                // as the system's prompt does when the user allows: granted, then the result to the asker
                String[] names = asked.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
                // Granting through the shadow application makes later permission checks pass
                // before the result arrives.
                Shadows.shadowOf(current.getApplication()).grantPermissions(names);
                Shadows.shadowOf(current).receiveResult(asked, Activity.RESULT_OK, new Intent()
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[names.length]));
                asked = null;
            }
            // The looper is idled first so that permission requests and activity starts made
            // during the step are queued before they are looked at.
            ShadowLooper.idleMainLooper();
            takePrompt(current);
            // getNextStartedActivity takes the intent off the queue, so each start is handled
            // once.
            Intent next = Shadows.shadowOf(current).getNextStartedActivity();
            // Intents without a component, such as implicit ones, do not switch the screen.
            if (next != null && next.getComponent() != null) {
                Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                // A screen that is already finishing is not pushed, so going back later skips over
                // it.
                if (!current.isFinishing()) back.push(new Object[]{current, next});
                current = Robolectric.buildActivity(cls, next).setup().get();
            } else if (current.isFinishing() && !back.isEmpty()) {
                // back to the screen that started it, with the result it set
                Object[] top = back.pop();
                Activity done = current;
                current = (Activity) top[0];
                // The result is delivered together with the intent that started the finished
                // screen, which lets Robolectric match the request that asked for it.
                Shadows.shadowOf(current).receiveResult((Intent) top[1], Shadows.shadowOf(done).getResultCode(),
                        Shadows.shadowOf(done).getResultIntent());
                ShadowLooper.idleMainLooper();
            }
            // The screen now showing may ask for permissions as it is created, so the prompt is
            // checked again.
            takePrompt(current);
            if (ShadowToast.shownToastCount() > toasts) System.out.println("== toast: " + ShadowToast.getTextOfLatestToast());
            print(current);
        }
    }

    /** A permission request the app made last shows as the system's prompt. */
    private static void takePrompt(Activity a) {
        // Peek is used first so that any other started intent stays queued for the step loop, and
        // only a permission request is taken.
        Intent last = Shadows.shadowOf(a).peekNextStartedActivity();
        if (last != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(last.getAction())) {
            asked = Shadows.shadowOf(a).getNextStartedActivity();
        }
    }

    /** Taps child N of the view with that id, or the view showing that text (its row, when the row takes the tap). */
    private static void tap(Activity a, String what) {
        // Only word characters are accepted before the bracket, so "tabs[2]" matches while plain
        // text falls through to the text search.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(\\w+)\\[(\\d+)\\]").matcher(what);
        if (m.matches()) {
            ((ViewGroup) find(a, m.group(1))).getChildAt(Integer.parseInt(m.group(2))).performClick();
            return;
        }
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // A dialog that is showing is searched before the screen beneath it.
        View v = d != null && d.isShowing() ? Steps.findText(d.getWindow().getDecorView(), what) : null;
        if (v == null) v = Steps.findText(a.getWindow().getDecorView(), what);
        // The walk climbs to the nearest clickable ancestor; when none exists, the matched view
        // itself is clicked.
        View row = v;
        while (row != null && !row.isClickable()) row = row.getParent() instanceof View ? (View) row.getParent() : null;
        (row != null ? row : v).performClick();
    }

    /** The view with that id on the screen, or in the dialog that shows over it. */
    private static View find(Activity a, String name) {
        // getIdentifier turns the name into an id from the app's own package.
        int id = a.getResources().getIdentifier(name, "id", a.getPackageName());
        View v = a.findViewById(id);
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return v == null && d != null && d.isShowing() ? d.findViewById(id) : v;
    }

    private static void print(Activity a) {
        System.out.println("== screen: " + a.getClass().getSimpleName());
        if (asked != null) {
            System.out.println("== permission prompt: "
                    + String.join(", ", asked.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)));
        }
        print(a.getWindow().getDecorView(), "");
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Only a dialog whose context unwraps to this activity is printed, so a dialog left over
        // from an earlier screen is not.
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
        // A view that is not visible hides its whole subtree.
        if (v.getVisibility() != View.VISIBLE) return;
        // Only ids from the app package's resources (top byte 0x7f) are named, so framework and
        // generated ids print no name.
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
