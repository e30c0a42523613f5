/*
 * End-to-end tests of recording a lesson through the real screens. The main test signs in, records
 * voice, strokes in a chosen colour and thickness, an erase with undo and redo, a second page and
 * a gallery image, then saves through the back popup. After the save it checks the database, the
 * lesson list and the command file page by page. Two shorter tests check that leaving without
 * saving releases the microphone, and that landscape mode opens the board. names is also used by
 * CmdRecorderRulesTest.
 */
package com.seldato.book.rec;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.czt.mp3recorder.MP3Recorder;
import com.seldato.backend.Backend;
import com.seldato.book.R;
import com.seldato.book.act.MainActivity;
import com.seldato.book.act.SettingActivity;
import com.seldato.book.adpt.VideoAdapter;
import com.seldato.book.bean.VideoBean;
import com.seldato.book.bean.cmd.Body;
import com.seldato.book.bean.cmd.HeadBody;
import com.seldato.book.c.StyleConfig;
import com.seldato.book.mgr.UserManager;
import com.seldato.book.ui.layout.RecColorLineLayout;
import com.seldato.book.ui.layout.RecOperateLayout;
import com.seldato.book.video.cmd.CmdRecorder;
import com.seldato.book.video.draw.BrushTool;
import com.seldato.book.video.note.NoteOperator;
import com.seldato.book.video.rec.RecActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.seldato.book.Steps.*;
import static com.seldato.book.rec.RecSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecordJobTest {

    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    @After
    public void quietMicrophone() {
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void recordALessonFromTheMiddleTabAndSaveItIntoTheList() throws Exception {
        signIn("13900000051");
        realTimeMicrophone();
        MainActivity main = openMain();
        RecActivity rec = openRecFromMiddleTab(main);
        NoteOperator op = rec.getOperateMgr();
        CmdRecorder cmds = op.getRecorder();
        // The user id is what getBrushTool later uses to find this user's brush.
        String user = UserManager.getCurrentUserId();

        tap(bar(rec, R.id.mic_rec).getRightButton());               // voice on
        assertTrue(cmds.isRecording());
        waitFor(() -> new File(cmds.getFolder() + "recvoice.mp3").length() > 44);   // the microphone's first samples
        stroke(rec, new float[][]{{100, 100}, {140, 120}, {180, 160}});

        RecOperateLayout operate = (RecOperateLayout) rec.findViewById(R.id.operateLayout);
        tap(child(operate, R.id.rb_script));                          // opens the colour bar
        RecColorLineLayout colors = (RecColorLineLayout) child(operate, R.id.colorLineLayout);
        assertEquals(View.VISIBLE, colors.getVisibility());
        // Red is StyleConfig.colors[3], and thickness_2 gives sizeIndex 2.
        tap(child(colors, R.id.ib_red));
        tap(child(colors, R.id.rc_line));
        tap(child(popupContent(colors, "linePop"), R.id.thickness_2));
        BrushTool brush = op.getBrushTool(user);
        assertEquals(StyleConfig.colors[3], brush.penColor);
        assertEquals(2, brush.sizeIndex);
        stroke(rec, new float[][]{{200, 300}, {220, 330}});

        tap(child(operate, R.id.rb_wipe));
        stroke(rec, new float[][]{{150, 110}, {170, 140}});
        // Erasing uses tool type 11, which the command file records as erase.
        assertEquals(11, brush.getToolType());

        tap(bar(rec, R.id.rollback_forward).getLeftButton());        // undo the erase
        tap(bar(rec, R.id.rollback_forward).getRightButton());       // and redo it

        // Adds page 1 and moves to it, so later commands go to the second page.
        tap(bar(rec, R.id.page_layout).getRightButton());            // a new page
        assertEquals(1, op.getPageIndex());
        assertEquals(2, op.getPageCount());

        // An image from the gallery, through the insert button's popup
        tap(child(operate, R.id.rb_insert));
        tap(child(popupContent(operate, "picPop"), R.id.bt_photo));
        // The photo button asks for a picked image with a result. The test answers with the Uri of
        // a 120 by 80 PNG it writes itself.
        Intent pick = shadowOf(rec).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picture = new File(rec.getCacheDir(), "board.png");
        Bitmap bm = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        bm.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bm.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(rec).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // Loading the image is asynchronous; the board has two children once it is placed.
        waitFor(() -> op.getNoteGroup().getChildCount() == 2);

        tap(bar(rec, R.id.mic_rec).getRightButton());               // voice off
        assertTrue(!cmds.isRecording());
        // The voiced length is kept so it can be compared with the written pause time at the end.
        long voiced = cmds.getDuration();
        assertTrue(voiced > 0);
        // The MP3Recorder is taken before the save, so its state can still be checked after the
        // screen is gone.
        MP3Recorder microphone = ReflectionHelpers.getField(op.getVoiceHelper(), "recorder");

        // Back, save in the popup, then "ask every time" in the first-save hint
        tap(child(rec.findViewById(R.id.rb_back), R.id.rb));
        View savePop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        tap(child(savePop, R.id.ll_save));
        tap(rec.findViewById(R.id.tv_rec_save_hint_everytime));
        waitFor(rec::isFinishing);
        assertFalse(microphone.isRecording());                       // the save released the microphone

        // The lesson is in the database and in the list
        VideoBean saved = savedLesson(cmds.getSaveFolder());
        assertNotNull(saved);
        assertEquals(2, saved.getPage_count());
        // The cover path is relative to the recording folder.
        assertTrue(new File(cmds.getFolder() + saved.getCover_path()).length() > 0);
        assertTrue(new File(cmds.getFolder() + "recvoice.mp3").length() > 44);
        String title = saved.getTitle();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.video_rv);
        // The list refreshes asynchronously, so the test waits for the title to appear.
        waitFor(() -> titles((VideoAdapter) list.getAdapter()).contains(title));

        // Its command file holds what was written, page by page, in order, with its times
        HeadBody hb = JSON.parseObject(saved.getCmdJson(), HeadBody.class);
        // Page 0 opens with audio and start because voice was on before the first stroke. Its
        // paging is its last entry. Page 1 opens with line and color before the image and ends
        // with pause and end.
        assertEquals(Arrays.asList("audio", "start", "write", "writeModel", "color", "color", "line", "write",
                "erase", "undo", "redo", "paging"), names(hb.body.get(0)));
        assertEquals(Arrays.asList("line", "color", "imgInsert", "imgModel", "pause", "end"), names(hb.body.get(1)));
        List<Body> all = new ArrayList<>(hb.body.get(0));
        all.addAll(hb.body.get(1));
        // Times never go back across the two pages taken in order.
        for (int i = 1; i < all.size(); i++) {
            assertTrue(all.get(i).c + " after " + all.get(i - 1).c, all.get(i).t >= all.get(i - 1).t);
        }
        Body first = hb.body.get(0).get(2);
        assertEquals(4, first.op.size());                          // three points and the pen-up
        assertEquals(100 * 6300 / UserManager.screenWidth, first.op.get(0).x, 1);
        assertEquals(StyleConfig.colors[3], hb.body.get(0).get(5).co);
        // The line for thickness_2 is written with r = 3, while the brush's sizeIndex is 2.
        assertEquals(3, hb.body.get(0).get(6).r);
        assertEquals(1, hb.body.get(0).get(11).index);
        String imageId = hb.body.get(1).get(2).id;
        assertTrue(new File(cmds.getFolder() + JSON.parseObject(saved.getIdMappingNamePath()).getString(imageId)).isFile());
        // The pause time equals the duration read when voice was turned off.
        assertEquals(pause(hb), voiced);
    }

    @Test
    public void leavingAVoicedLessonUnsavedReleasesTheMicrophone() throws Exception {
        signIn("13900000053");
        realTimeMicrophone();
        ActivityController<RecActivity> screen = recScreenFromMiddleTab(openMain());
        RecActivity rec = screen.get();
        CmdRecorder cmds = rec.getOperateMgr().getRecorder();
        tap(bar(rec, R.id.mic_rec).getRightButton());               // voice on
        waitFor(() -> new File(cmds.getFolder() + "recvoice.mp3").length() > 44);
        MP3Recorder microphone = ReflectionHelpers.getField(rec.getOperateMgr().getVoiceHelper(), "recorder");

        tap(child(rec.findViewById(R.id.rb_back), R.id.rb));
        View savePop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        tap(child(savePop, R.id.ll_cancel));                         // don't save
        // Cancel finishes at once. The lifecycle is then run to destroy before the microphone is
        // checked.
        assertTrue(rec.isFinishing());
        screen.pause().stop().destroy();
        assertFalse(microphone.isRecording());
    }

    @Test
    public void landscapeModeOnALandscapeDeviceOpensTheRecordScreen() throws Exception {
        // Landscape recording chosen in the settings, the device already sideways: the record screen still shows its board.
        signIn("13900000057");
        // The settings screen's tv_o_l chooses landscape recording before the device itself is set
        // to landscape.
        tap(Robolectric.buildActivity(SettingActivity.class).setup().get().findViewById(R.id.tv_o_l));
        RuntimeEnvironment.setQualifiers("+land");
        RecActivity rec = openRecFromMiddleTab(openMain());
        assertNotNull("no note operator", rec.getOperateMgr());
        assertNotNull("no note board", rec.findViewById(R.id.noteGroup));
        RuntimeEnvironment.setQualifiers("+port");
    }

    /**
     * The pause is second to last on page 1 because end follows it.
     */
    private static long pause(HeadBody hb) {
        List<Body> page = hb.body.get(1);
        return page.get(page.size() - 2).t;
    }

    /**
     * Command names in page order.
     */
    static List<String> names(List<Body> page) {
        List<String> out = new ArrayList<>();
        for (Body b : page) out.add(b.c);
        return out;
    }
}
