/*
 * Tests what CmdRecorder writes for strokes, pages, images and voice, and for undo and redo in the
 * record screen. Each test reads the output back by building a VideoBean and parsing its command
 * JSON into a HeadBody, whose body holds one command list per page. Some tests build a recorder
 * directly; others take it from RecActivity's NoteOperator, so that the screen's own actions write
 * the commands. Every test starts with a signed-in user and a microphone, and the audio source is
 * cleared afterwards.
 */
package com.seldato.book.rec;

import android.graphics.Bitmap;

import com.alibaba.fastjson.JSON;
import com.seldato.backend.Backend;
import com.seldato.book.R;
import com.seldato.book.bean.VideoBean;
import com.seldato.book.bean.cmd.Body;
import com.seldato.book.bean.cmd.HeadBody;
import com.seldato.book.mgr.UserManager;
import com.seldato.book.video.cmd.CmdRecorder;
import com.seldato.book.video.draw.StrokeData;
import com.seldato.book.video.note.NoteOperator;
import com.seldato.book.video.rec.RecActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

import static com.seldato.book.Steps.*;
import static com.seldato.book.rec.RecSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** What CmdRecorder writes for a stroke, a page change, an image and voice; undo and redo on the note. */
@RunWith(RobolectricTestRunner.class)
public class CmdRecorderRulesTest {

    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    @Before
    public void user() throws Exception {
        // Sign-in and permissions come from RecSteps; the microphone comes from Steps.
        signIn("13900000052");
        realTimeMicrophone();
    }

    @After
    public void quietMicrophone() {
        // Clears the audio source, so a later test doesn't read this test's source.
        ShadowAudioRecord.clearSource();
    }

    /**
     * Shows what the recorder holds at the moment of the call; it can be called more than once.
     */
    private static HeadBody written(CmdRecorder recorder) {
        VideoBean bean = recorder.createVideoBean(null);
        return JSON.parseObject(bean.getCmdJson(), HeadBody.class);
    }

    /**
     * Point i lies at (63(i+1), 89.1(i+1)) with pressure 50 and takes the i-th time. On a 630 by
     * 891 screen the first point is one tenth of the width and the height.
     */
    private static StrokeData pen(int kind, long... times) {
        StrokeData s = new StrokeData("u", 1);
        s.setKind(kind);
        for (int i = 0; i < times.length; i++) {
            s.getPathPoints().add(new float[]{63 * (i + 1), 89.1f * (i + 1), 50});
            s.getTimestamps().add(times[i]);
        }
        return s;
    }

    @Test
    public void aStrokeIsWrittenInDeviceUnitsWithTimesOnTheRecordingClock() {
        // A scale of exactly 10: device units span 6300 by 8910, so (63, 89.1) is written as (630,
        // 891).
        UserManager.setScreenSize(630, 891);
        CmdRecorder recorder = new CmdRecorder("rules1");
        // Command time is the point time minus the resume moment plus the 1000 ms already
        // recorded, so resumed + 10 becomes 1010.
        recorder.setElapsedTime(1000);
        long resumed = System.currentTimeMillis();
        recorder.resumeAt(resumed);
        recorder.setRecording(true);
        // Kinds 10, 11 and 14 come out as write, erase and light.
        StrokeData write = pen(10, resumed + 10, resumed + 30);
        recorder.recordPath(write);
        recorder.recordPath(pen(11, resumed + 40));
        recorder.recordPath(pen(14, resumed + 50));
        recorder.setRecording(false);
        // Written even with recording off, which is what page entry 3 checks.
        recorder.recordPath(pen(10, resumed + 60, resumed + 70));

        List<Body> page = written(recorder).body.get(0);
        Body w = page.get(0);
        assertEquals("write", w.c);
        // The stroke's start time goes through the same mapping as its points.
        assertEquals(write.getStartTime() - resumed + 1000, w.t);
        assertEquals(630, w.op.get(0).x);
        assertEquals(891, w.op.get(0).y);
        assertEquals(50, w.op.get(0).p);
        assertEquals(1010, w.op.get(0).t);
        // The second point, (126, 178.2), scales to x = 1260, and resumed + 30 becomes 1030.
        assertEquals(1260, w.op.get(1).x);
        assertEquals(1030, w.op.get(1).t);
        assertEquals("erase", page.get(1).c);
        assertEquals("light", page.get(2).c);
        // Outside recording every time is the recorded length so far
        assertEquals(1000, page.get(3).t);
        assertEquals(1000, page.get(3).op.get(1).t);
    }

    @Test
    public void aPageChangeIsWrittenOnTheOldPageAndLaterCommandsGoToTheNewOne() {
        // The undo lands on page 0, and the paging to 1 is written there too. The redo and the
        // paging back go to page 1, and the line follows on page 0 after its earlier paging.
        CmdRecorder recorder = new CmdRecorder("rules2");
        recorder.rollback();
        recorder.logPaging(1);
        recorder.forward();
        recorder.logPaging(0);
        recorder.logLine(2);

        HeadBody hb = written(recorder);
        assertEquals(2, hb.body.size());
        Body paging = hb.body.get(0).get(1);
        assertEquals("paging", paging.c);
        assertEquals("page", paging.type);
        assertEquals(1, paging.index);
        assertEquals(Arrays.asList("undo", "paging", "line"), RecordJobTest.names(hb.body.get(0)));
        assertEquals(Arrays.asList("redo", "paging"), RecordJobTest.names(hb.body.get(1)));
        // The line's thickness argument is kept as r.
        assertEquals(2, hb.body.get(0).get(2).r);
    }

    @Test
    public void anImageIsWrittenWithItsPlaceAndItsFileInTheMapping() {
        // The screen size here is whatever the device gives, so the image checks use UserManager's
        // sizes with a tolerance of 1 for rounding.
        RecActivity rec = openRec();
        NoteOperator op = rec.getOperateMgr();
        Bitmap bm = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
        op.addImage(bm, "pic.jpg", "img1");

        HeadBody hb = written(op.getRecorder());
        Body insert = hb.body.get(0).get(0);
        assertEquals("imgInsert", insert.c);
        assertEquals("img1", insert.id);
        // On a 630-wide screen, for example, the 100 px image would be 1000 units wide.
        assertEquals(100 * 6300 / UserManager.screenWidth, insert.w, 1);
        assertEquals(50 * 8910 / UserManager.screenHeight, insert.h, 1);
        // The image is centred across the width: on a 630-wide screen, (630 − 100) / 2 = 265 px,
        // which is 2650 units.
        assertEquals((UserManager.screenWidth - 100) / 2.0 / UserManager.screenWidth * 6300, insert.x, 1);
        // The id mapping ties the image id to its file name.
        assertEquals("pic.jpg", JSON.parseObject(op.getRecorder().createVideoBean(null).getIdMappingNamePath()).getString("img1"));
    }

    @Test
    public void voiceWritesAudioStartAndPauseAndMapsItsFile() throws Exception {
        RecActivity rec = openRec();
        CmdRecorder recorder = rec.getOperateMgr().getRecorder();
        // Voice runs for just over a second, so the written time is 1 and the pause lands at the
        // recorder's duration.
        rec.getOperateMgr().getVoiceHelper().start();
        Thread.sleep(1100);
        rec.getOperateMgr().getVoiceHelper().pause();

        VideoBean bean = recorder.createVideoBean(null);
        HeadBody hb = JSON.parseObject(bean.getCmdJson(), HeadBody.class);
        List<Body> page = hb.body.get(0);
        assertEquals(Arrays.asList("audio", "start", "pause"), RecordJobTest.names(page));
        assertEquals(0, page.get(0).t);
        assertEquals(recorder.getDuration(), page.get(2).t);
        assertEquals(1, bean.getTime());
        // The audio command's id maps to the voice file and also appears as a key in head.res.
        assertEquals("recvoice.mp3", JSON.parseObject(bean.getIdMappingNamePath()).getString(page.get(0).id));
        assertTrue(hb.head.res.containsKey(page.get(0).id));
    }

    /**
     * Whether the button responds is read from its private canClickable field.
     */
    private static boolean canUndo(RecActivity rec) {
        return ReflectionHelpers.getField(bar(rec, R.id.rollback_forward).getLeftButton(), "canClickable");
    }

    private static boolean canRedo(RecActivity rec) {
        return ReflectionHelpers.getField(bar(rec, R.id.rollback_forward).getRightButton(), "canClickable");
    }

    @Test
    public void undoTakesBackTheLastStrokeAndRedoRestoresItUntilANewStroke() throws Exception {
        RecActivity rec = openRec();
        NoteOperator op = rec.getOperateMgr();
        stroke(rec, new float[][]{{10, 10}, {20, 20}});
        stroke(rec, new float[][]{{30, 30}, {40, 40}});
        // Two strokes can be undone; nothing is undone yet, so nothing can be redone.
        assertTrue(canUndo(rec) && !canRedo(rec));

        tap(bar(rec, R.id.rollback_forward).getLeftButton());
        tap(bar(rec, R.id.rollback_forward).getLeftButton());
        // Both strokes are undone, so only redo is left.
        assertFalse(canUndo(rec));
        assertTrue(canRedo(rec));
        tap(bar(rec, R.id.rollback_forward).getRightButton());
        assertTrue(canUndo(rec) && canRedo(rec));

        stroke(rec, new float[][]{{50, 50}, {60, 60}});          // a new stroke drops what could be redone
        assertFalse(canRedo(rec));
        // Undo and redo are written as commands of their own, and the earlier writes stay in the
        // list.
        assertEquals(Arrays.asList("write", "write", "undo", "undo", "redo", "write"),
                RecordJobTest.names(written(op.getRecorder()).body.get(0)));
    }
}
