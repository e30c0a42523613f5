/*
 * Robolectric tests of how a recorded lesson is played, exported and shared. The first test feeds
 * a fixed command file to PlayCmdBuilder and checks the timed play list it builds, with voice and
 * without. The next two tests go through ShareMgr and the "more" sheet, and read the results from
 * the started intents and a proxy in place of the WeChat API. The last test deletes a lesson's
 * voice file and expects the player to close. Tests that need a lesson call signIn and then
 * recordLesson from PlaySteps. StateHolder.shareTarget is static state that ShareMgr reads, so
 * each share sets it first.
 */
package com.seldato.book.play;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.seldato.backend.Backend;
import com.seldato.book.R;
import com.seldato.book.act.MainActivity;
import com.seldato.book.bean.VideoBean;
import com.seldato.book.bean.cmd.HeadBody;
import com.seldato.book.bean.cmd.PlayCmd;
import com.seldato.book.c.StateHolder;
import com.seldato.book.mgr.ShareMgr;
import com.seldato.book.mgr.StoragePaths;
import com.seldato.book.mgr.UbApp;
import com.seldato.book.ui.pop.VideoMorePop;
import com.seldato.book.video.cmdbuild.PlayCmdBuilder;
import com.seldato.book.video.play.PlayActivity;
import com.seldato.book.video.play.PlayWebActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.seldato.book.play.PlaySteps.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules play, export and share rest on: the timed play list, each share code, and a lesson that can't load. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayRulesTest {

    /**
     * Runs once for the class, before any test calls signIn.
     */
    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    /** Page 0 writes, pages to 1 (colour, undo, redo), pages back and writes again: a command file as the recorder keeps it. */
    private static final String LESSON = "{\"body\":[[{\"c\":\"write\",\"t\":100,\"op\":[{\"x\":1,\"y\":1,\"t\":100},{\"x\":2,\"y\":2,\"t\":120},"
            + "{\"x\":3,\"y\":3,\"t\":150}]},{\"c\":\"paging\",\"type\":\"page\",\"index\":1,\"t\":200},{\"c\":\"write\",\"t\":500,"
            + "\"op\":[{\"x\":5,\"y\":5,\"t\":500}]}],[{\"c\":\"color\",\"co\":\"#ff0000\",\"t\":300},{\"c\":\"undo\",\"t\":310},"
            + "{\"c\":\"redo\",\"t\":320},{\"c\":\"paging\",\"type\":\"page\",\"index\":0,\"t\":400}]]}";

    /**
     * Each PlayCmd becomes "command/type@page:time", so one failed list shows which step moved,
     * for example "write/move@0:120". withNote picks the timing before buildCmds runs, and the
     * caller may read getNoteTime afterwards from the same builder.
     */
    private static List<String> playList(PlayCmdBuilder b, boolean note) {
        List<String> out = new ArrayList<>();
        for (PlayCmd c : b.withNote(note).buildCmds()) out.add(c.c + "/" + c.type + "@" + c.i + ":" + c.t);
        return out;
    }

    /**
     * With voice, page 0's write at 100 splits into down, move and up at its point times 100, 120
     * and 150. The paging at 200 hands play to page 1 for 300 to 320, and page 1's paging at 400
     * returns to page 0 for its single-point write, which is only a down at 500. Each entry keeps
     * the index of the page it came from.
     */
    @Test
    public void playListFollowsThePagesInRecordedOrderAndTimesANoteLesson() {
        // With voice the recorded times stay; each page resumes where it was left.
        assertEquals(Arrays.asList("write/down@0:100", "write/move@0:120", "write/up@0:150", "paging/page@0:200",
                "color/null@1:300", "undo/null@1:310", "redo/null@1:320", "paging/page@1:400", "write/down@0:500"),
                playList(new PlayCmdBuilder(JSON.parseObject(LESSON, HeadBody.class).body), false));
        // Without voice each command takes 20 ms, an undo or redo 500 ms.
        PlayCmdBuilder note = new PlayCmdBuilder(JSON.parseObject(LESSON, HeadBody.class).body);
        // Trace: six 20 ms steps bring the undo to 100, and its 500 ms put the redo at 600. The
        // redo's 500 ms put the paging at 1100 and the last down at 1120.
        assertEquals(Arrays.asList("write/down@0:0", "write/move@0:20", "write/up@0:40", "paging/page@0:60",
                "color/null@1:80", "undo/null@1:100", "redo/null@1:600", "paging/page@1:1100", "write/down@0:1120"),
                playList(note, true));
        // The last command's own 20 ms give the total, 1120 + 20 = 1140.
        assertEquals(1140, note.getNoteTime());
    }

    /** 1001 sends WeChat's timeline the image, 1003 hands the chooser the one file; the save codes share nothing. */
    @Test
    public void eachShareCodePicksItsTarget() throws Exception {
        // A plain activity is enough for ShareMgr, and Robolectric keeps the intents it starts.
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // A real 40 by 30 JPEG is written first, so the file being shared exists on disk.
        File jpg = new File(StoragePaths.getExportDir(), "rule.jpg");
        try (FileOutputStream out = new FileOutputStream(jpg)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        final List<Object> sent = new ArrayList<>();
        // The proxy records every sendReq argument in call order. It answers true to boolean
        // methods and null to all others, so no WeChat client is needed.
        UbApp.get().mWxApi = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class[]{IWXAPI.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("sendReq")) sent.add(args[0]);
                    return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
                });
        List<String> files = Arrays.asList(jpg.getPath());
        StateHolder.shareTarget = 1001;
        new ShareMgr(a).share(files);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, ((SendMessageToWX.Req) sent.get(0)).scene);
        StateHolder.shareTarget = 1003;
        new ShareMgr(a).share(files);
        // getNextStartedActivity takes the chooser off the queue, which lets the later null check
        // see only what the save codes started.
        Intent inner = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, inner.getAction());
        // The stream Uri points at the same path as the exported file.
        assertEquals(jpg.getPath(), ((Uri) inner.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        // Codes 1004 to 1006 run in turn. Afterwards the single request from 1001 and an empty
        // activity queue show that none of them shared anything.
        for (int save = 1004; save <= 1006; save++) {
            StateHolder.shareTarget = save;
            new ShareMgr(a).share(files);
        }
        assertEquals(1, sent.size());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    /** The image tab's "more" share exports every page and hands the chooser each one, readable through the media store. */
    @Test
    public void sharingSeveralPageImagesHandsTheChooserEachPage() throws Exception {
        // Gives a two-page lesson without voice, one stroke on each page.
        signIn("13911119002");
        VideoBean v = recordLesson(2, false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        new VideoMorePop(main, v, false).show();
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The image tab is chosen before "more", which sets share code 1002 and starts the player
        // from the main screen.
        tap(sheet.findViewById(R.id.tv_image));
        tap(sheet.findViewById(R.id.iv_more));
        assertEquals(1002, StateHolder.shareTarget);
        ActivityController<PlayActivity> c = Robolectric.buildActivity(PlayActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        // The player goes to landscape through a configuration change. The instance that comes
        // back is the one waited on until it finishes.
        RuntimeEnvironment.setQualifiers("+land");
        PlayActivity a = c.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration()).get();
        waitFor(a::isFinishing);
        // Portrait is restored before the chooser is read.
        RuntimeEnvironment.setQualifiers("+port");
        // The chooser is started from the main screen's context, not from the closed player.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent inner = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, inner.getAction());
        ArrayList<Uri> uris = inner.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, uris.size());
        for (int i = 0; i < 2; i++) {
            // Each shared Uri is read through the content resolver and compared with the exported
            // page file of the same index. The buffer is one byte longer than the file, so a
            // stream longer than the file fails the comparison.
            byte[] page = Files.readAllBytes(new File(StoragePaths.getExportDir() + "yybj_" + v.getSaveFolder() + "_" + i + ".jpg").toPath());
            byte[] shared = new byte[page.length + 1];
            int n = a.getContentResolver().openInputStream(uris.get(i)).read(shared);
            assertArrayEquals(page, Arrays.copyOf(shared, n));
        }
    }

    /** A lesson whose voice file is gone closes the player with "load failed". */
    @Test
    public void playerClosesWithLoadFailWhenItsFileIsMissing() throws Exception {
        signIn("13911119003");
        String loadFail = RuntimeEnvironment.getApplication().getString(R.string.load_fail);
        VideoBean v = recordLesson(1, true);
        // Cleared after recording, so a toast left over from the save can't satisfy the final
        // check.
        ShadowToast.reset();
        // delete returns false when the file is absent, so this also proves the voice file was
        // written.
        assertTrue(new File(StoragePaths.getVideoDir() + v.getSaveFolder() + "/recvoice.mp3").delete());
        // The player finds the lesson only by its query key.
        Intent play = new Intent(RuntimeEnvironment.getApplication(), PlayWebActivity.class).putExtra("extra_key_video_queryKey", v.getQueryKey());
        PlayWebActivity web = Robolectric.buildActivity(PlayWebActivity.class, play).setup().get();
        waitFor(web::isFinishing);
        assertEquals(loadFail, ShadowToast.getTextOfLatestToast());
    }
}
