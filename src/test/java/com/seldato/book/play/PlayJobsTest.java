/*
 * Records lessons through PlaySteps, then opens them as the app does: by intent with the lesson's
 * query key plus a tab or export code. It checks the web player, a headless Chromium rendering of
 * the bundled page, the native player's paging and seek, image, PDF and video export, WeChat
 * sharing and re-editing. Exports run in a loop that steps the main looper one task at a time in
 * landscape, until the title reports done or failure. Exported files are checked on disk, with
 * ffprobe counting video frames.
 */
package com.seldato.book.play;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.seldato.backend.Backend;
import com.seldato.book.R;
import com.seldato.book.Steps;
import com.seldato.book.bean.VideoBean;
import com.seldato.book.c.StateHolder;
import com.seldato.book.mgr.StoragePaths;
import com.seldato.book.video.play.PlayActivity;
import com.seldato.book.video.play.PlayJsBridge;
import com.seldato.book.video.play.PlayWebActivity;
import com.seldato.book.act.MainActivity;
import com.seldato.book.d.VideoDbManager;
import com.seldato.book.mgr.UbApp;
import com.seldato.book.ui.layout.TopTitleLayout;
import com.seldato.book.ui.pop.VideoMorePop;
import com.seldato.book.video.rec.RecActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import org.robolectric.shadows.ShadowDialog;
import java.lang.reflect.Proxy;
import org.robolectric.util.ReflectionHelpers;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import static com.seldato.book.play.PlaySteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Playing, exporting, sharing and re-editing a lesson the record job saved, each as the app starts it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayJobsTest {

    @BeforeClass
    public static void backend() throws Exception {
        // One backend serves the whole class; each test signs in a different phone number so
        // recordings do not mix.
        Backend.start();
    }

    @After
    public void quietMicrophone() {
        // Clears any microphone source set on the shadow during a recording, so the next test
        // starts without one.
        ShadowAudioRecord.clearSource();
    }

    /**
     * extra_key_video_down is 0 for plain playback. The export tests pass 100 for video, 101 for
     * images and 102 for PDF.
     */
    private static Intent open(Class<?> screen, VideoBean v, int down) {
        return new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("extra_key_video_queryKey", v.getQueryKey()).putExtra("extra_key_video_down", down);
    }

    /** The system WebView inside the X5 one (no X5 core here), seen through its shadow. */
    private static android.webkit.WebView web(PlayWebActivity a) {
        // The X5 view wraps a system WebView when no X5 core is present; the shadow on that inner
        // view records loaded URLs and evaluated scripts.
        return (android.webkit.WebView) ((com.tencent.smtt.sdk.WebView) a.findViewById(R.id.webview)).getView();
    }

    /** The web player opens the bundled page, hands it the lesson once both are loaded, and pauses it. */
    private static String playInWebPlayer(VideoBean v) throws Exception {
        ActivityController<PlayWebActivity> c = Robolectric.buildActivity(PlayWebActivity.class, open(PlayWebActivity.class, v, 0)).setup();
        PlayWebActivity a = c.get();
        ShadowWebView web = shadowOf(web(a));
        // The bundled page is loaded with note type, portrait and a white background given as
        // query parameters.
        assertEquals("file:///android_asset/video/index.html?type=note&landscape=false&bgcolor=ffffff", web.getLastLoadedUrl());
        // The shadow loads nothing, so page finished is reported by hand; the player hands the
        // lesson over only after it.
        web.getWebViewClient().onPageFinished(web(a), web.getLastLoadedUrl());
        // The load script is evaluated asynchronously after the lesson is read, so the test waits
        // for a script starting with javascript:load(.
        waitFor(() -> web.getLastEvaluatedJavascript() != null && web.getLastEvaluatedJavascript().startsWith("javascript:load("));
        String load = web.getLastEvaluatedJavascript();
        ((PlayJsBridge) web.getJavascriptInterface("android")).showBar(false);
        c.pause();
        // Pausing the activity must also pause the page.
        assertEquals("javascript:pause()", web.getLastEvaluatedJavascript());
        return load;
    }

    @Test
    public void webPlayerLoadsTheLessonIntoItsPageAndPausesIt() throws Exception {
        signIn("13911110001");
        String load = playInWebPlayer(recordLesson(1, false));
        // The handed lesson is JSON containing a write command and an op array.
        assertTrue(load, load.contains("\"c\":\"write\"") && load.contains("\"op\":["));
    }

    /**
     * The page itself, in Debian's headless Chromium, draws the strokes of what the web player hands it; a lesson
     * without voice as the native player times it: page 1's stroke first, then page 2's further down.
     */
    @Test
    public void thePageDrawsTheLessonsStrokesPageByPage() throws Exception {
        signIn("13911110002");
        String load = playInWebPlayer(recordLesson(2, false));
        File dir = Files.createTempDirectory("page").toFile();
        // The page source is read from the assets folder relative to the working directory.
        String page = new String(Files.readAllBytes(new File("assets/video/index.html").toPath()), StandardCharsets.UTF_8);
        File html = new File(dir, "index.html");
        // The load call goes just before </body>, without its javascript: prefix, so it runs after
        // the page's own scripts.
        Files.write(html.toPath(), page.replace("</body>", "<script>" + load.substring("javascript:".length()) + "</script></body>")
                .getBytes(StandardCharsets.UTF_8));
        // At 50 ms of virtual time only page 1's stroke is drawn; by 5000 ms the last page is
        // showing.
        int[] first = inkedRows(html, 50), last = inkedRows(html, 5000);
        // Page 1 must have ink, and all of it must lie above the first inked row of the later
        // shot.
        assertTrue("page 1 rows " + first[0] + "-" + first[1] + ", last page rows from " + last[0], first[0] >= 0 && first[1] < last[0]);
    }

    /** Chromium's screenshot of the page after the given milliseconds (virtual time): the first and last row with ink above the bar, -1 for none. */
    private static int[] inkedRows(File html, int millis) throws Exception {
        File shot = new File(html.getParentFile(), millis + ".png");
        // Each run gets its own profile directory. The virtual time budget lets the page's timers
        // run for millis without waiting that long in real time.
        Process p = new ProcessBuilder("/usr/bin/chromium", "--headless", "--no-sandbox", "--disable-gpu", "--disable-quic",
                "--no-first-run", "--disable-background-networking", "--disable-component-update", "--disable-sync",
                "--user-data-dir=" + Files.createTempDirectory("chromium"), "--window-size=400,566",
                "--virtual-time-budget=" + millis, "--screenshot=" + shot, "file://" + html + "?type=note&landscape=false&bgcolor=ffffff")
                .redirectErrorStream(true).redirectOutput(new File(html.getParentFile(), millis + ".log")).start();
        // Fails the test if Chromium has not exited within a minute.
        assertTrue(p.waitFor(60, TimeUnit.SECONDS));
        BufferedImage img = ImageIO.read(shot);
        int[] rows = {-1, -1};
        // The bottom 60 rows are skipped as the bar. Any pixel whose colour, with alpha masked
        // off, is not pure white counts as ink.
        for (int y = 0; y < img.getHeight() - 60; y++)
            for (int x = 0; x < img.getWidth(); x++)
                if ((img.getRGB(x, y) & 0xffffff) != 0xffffff) {
                    if (rows[0] < 0) rows[0] = y;
                    rows[1] = y;
                }
        return rows;
    }

    @Test
    public void nativePlayerStepsThroughTheLessonsPages() throws Exception {
        signIn("13911110003");
        VideoBean v = recordLesson(2, false);
        PlayActivity a = Robolectric.buildActivity(PlayActivity.class, open(PlayActivity.class, v, 0)).setup().get();
        TextView pageButton = (TextView) a.findViewById(R.id.speed_tv);
        // The page button shows 1 once the lesson has loaded.
        waitFor(() -> "1".contentEquals(pageButton.getText()));
        pageButton.performClick();
        idle();
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(View.VISIBLE, a.findViewById(R.id.im_note_pic).getVisibility());
        assertEquals("页数1/2", ((TextView) pop.findViewById(R.id.tv_page)).getText().toString());
        pop.findViewById(R.id.iv_next).performClick();
        assertEquals("页数2/2", ((TextView) pop.findViewById(R.id.tv_page)).getText().toString());
        pop.findViewById(R.id.iv_next).performClick();
        // Next on the last page leaves the label at the last page.
        assertEquals("页数2/2", ((TextView) pop.findViewById(R.id.tv_page)).getText().toString());
    }

    @Test
    public void playStartsAfterADragPastTheLastCommand() throws Exception {
        // Play, pause, drag the bar past the lesson's last command (a note lesson's commands are 20 apart), tap play: it plays.
        signIn("13911110009");
        PlayActivity a = Robolectric.buildActivity(PlayActivity.class, open(PlayActivity.class, recordLesson(2, false), 0)).setup().get();
        waitFor(() -> "1".contentEquals(((TextView) a.findViewById(R.id.speed_tv)).getText()));
        ImageView play = (ImageView) a.findViewById(R.id.play_iv);
        SeekBar bar = (SeekBar) a.findViewById(R.id.seekbar);
        // The first tap starts playback and the second pauses it.
        tap(play);
        tap(play);
        // The seek listener is driven directly, as a drag would drive it: start tracking, set
        // progress 10 short of the end, stop tracking.
        shadowOf(bar).getOnSeekBarChangeListener().onStartTrackingTouch(bar);
        bar.setProgress(bar.getMax() - 10);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        idle();
        play.performClick();
        // The pause icon shows only while playing.
        assertEquals("the play button ignored the tap", R.drawable.icon_pause_w, shadowOf(play.getDrawable()).getCreatedFromResId());
    }

    /** Runs the export screen until its title says done: the main looper one task at a time (frame capture reposts itself). */
    private static TextView export(VideoBean v, int tab, int saveCode) throws Exception {
        // shareTarget tells the export what to do when it ends. 1004 saves to the phone and the
        // other save codes here go to the album, which matches the done title chosen below.
        StateHolder.shareTarget = saveCode;
        ActivityController<PlayActivity> c = Robolectric.buildActivity(PlayActivity.class, open(PlayActivity.class, v, tab)).setup();
        // An export plays full screen: the screen turns to landscape first.
        RuntimeEnvironment.setQualifiers("+land");
        PlayActivity a = c.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration()).get();
        TextView title = (TextView) a.findViewById(R.id.tv_title);
        String done = a.getString(saveCode == 1004 ? R.string.down_ok_to_phone : R.string.down_ok_to_album);
        String failed = a.getString(R.string.video_upload_down_fail);
        // A hard limit of 60 s of real time, so a stalled export fails instead of hanging.
        long end = System.currentTimeMillis() + 60000;
        while (!done.contentEquals(title.getText()) && !failed.contentEquals(title.getText()) && !a.isFinishing()
                && System.currentTimeMillis() < end) {
            ShadowLooper main = shadowOf(Looper.getMainLooper());
            // Frame capture reposts itself, so the loop works one task at a time. If a task is
            // due, it runs it; if only delayed tasks remain, it jumps the clock to the next one;
            // otherwise it waits 5 ms for background threads to post more.
            if (!main.isIdle()) main.runOneTask();
            else if (main.getNextScheduledTaskTime().toMillis() > 0) main.runToNextTask();
            else Thread.sleep(5);
        }
        // Back to portrait so later screens in the test are built upright.
        RuntimeEnvironment.setQualifiers("+port");
        // Codes below 1004 are share targets, whose screen finishes on its own, so no done title
        // is required.
        if (saveCode < 1004) return title;
        assertEquals(done, title.getText().toString());
        return title;
    }

    @Test
    public void exportWritesPageImages() throws Exception {
        signIn("13911110004");
        VideoBean v = recordLesson(2, false);
        export(v, 101, 1005);
        for (int i = 0; i < 2; i++) {
            // Images are named yybj_ plus the save folder and the page index, one file per page.
            File jpg = new File(StoragePaths.getExportDir() + "yybj_" + v.getSaveFolder() + "_" + i + ".jpg");
            assertTrue(jpg + "", jpg.length() > 0);
        }
    }

    @Test
    public void exportWritesAPdfWithItsPages() throws Exception {
        signIn("13911110006");
        VideoBean v = recordLesson(2, false);
        export(v, 102, 1004);
        // The PDF goes to the external storage root, not to the export directory.
        byte[] pdf = Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "yybj_" + v.getSaveFolder() + ".pdf").toPath());
        String text = new String(pdf, StandardCharsets.ISO_8859_1);
        assertTrue(text.startsWith("%PDF"));
        // Counts /Type /Page entries followed by something other than s, which leaves out the
        // /Pages tree node. split with limit -1 keeps trailing pieces, so pieces minus one is the
        // count.
        assertEquals(2, text.split("/Type\\s*/Page[^s]", -1).length - 1);
    }

    @Test
    public void exportWritesAPlayableVideo() throws Exception {
        signIn("13911110005");
        VideoBean v = recordLesson(1, true);
        assertTrue(v.isVideo());
        String voice = StoragePaths.getVideoDir() + v.getSaveFolder() + "/recvoice.mp3";
        // The shadow player needs media info for the voice file's data source: 1500 ms long, ready
        // without delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice), new ShadowMediaPlayer.MediaInfo(1500, 0));
        export(v, 100, 1006);
        File mp4 = new File(StoragePaths.getExportDir() + "yybj_" + v.getSaveFolder() + ".mp4");
        // ffprobe decodes the first video stream and prints its frame count; exit code 0 shows the
        // file parses.
        Process probe = new ProcessBuilder("/usr/bin/ffprobe", "-v", "error", "-count_frames", "-select_streams", "v:0",
                "-show_entries", "stream=nb_read_frames", "-of", "csv=p=0", mp4.getPath()).redirectErrorStream(true).start();
        String frames = new String(probe.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
        assertEquals(0, probe.waitFor());
        assertTrue(frames, Integer.parseInt(frames) > 0);
    }

    /**
     * One tap on WeChat in the share sheet's image tab, from the list and from the web player's menu: though every live
     * screen hears the export's event, WeChat's SDK gets one image request a tap.
     */
    @Test
    public void eachShareTapHandsWeChatOneImageRequest() throws Exception {
        signIn("13911110007");
        VideoBean v = recordLesson(1, false);
        List<SendMessageToWX.Req> sent = new ArrayList<>();
        // Replaces the WeChat API with a proxy: sendReq calls are recorded, methods returning
        // boolean answer true, and all others return null.
        UbApp.get().mWxApi = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class[]{IWXAPI.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("sendReq")) sent.add((SendMessageToWX.Req) args[0]);
                    return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
                });
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        new VideoMorePop(main.get(), v, false).show();
        shareImageToWeChat(main);
        assertEquals(1, sent.size());
        assertEquals(SendMessageToWX.Req.WXSceneSession, sent.get(0).scene);
        assertTrue(((WXImageObject) sent.get(0).message.mediaObject).imageData.length > 0);
        assertTrue(sent.get(0).message.thumbData.length > 0);
        // Main is paused before the web player's share, and that share must still add exactly one
        // request.
        main.pause();
        ActivityController<PlayWebActivity> web = Robolectric.buildActivity(PlayWebActivity.class, open(PlayWebActivity.class, v, 0)).setup();
        // The right title button opens the menu, and share_ll in it opens the share sheet.
        tap(((TopTitleLayout) web.get().findViewById(R.id.topTitleLayout)).getRightBtn());
        tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.share_ll));
        shareImageToWeChat(web);
        assertEquals(2, sent.size());
    }

    /** The open share sheet's image tab, then WeChat: the export screen this starts runs over the paused screen until it finishes. */
    private static void shareImageToWeChat(ActivityController<?> from) throws Exception {
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        tap(sheet.findViewById(R.id.tv_image));
        tap(sheet.findViewById(R.id.iv_wechat));
        // Picking WeChat sets share target 1000 before the export screen starts.
        assertEquals(1000, StateHolder.shareTarget);
        Intent down = shadowOf(from.get()).getNextStartedActivity();
        // The started screen is the player in image export mode, 101.
        assertEquals(101, down.getIntExtra("extra_key_video_down", 0));
        // The source screen is paused because the export screen covers it.
        from.pause();
        ActivityController<PlayActivity> c = Robolectric.buildActivity(PlayActivity.class, down).setup();
        RuntimeEnvironment.setQualifiers("+land");
        PlayActivity a = c.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration()).get();
        // The export screen finishes itself after handing the image over.
        waitFor(a::isFinishing);
        RuntimeEnvironment.setQualifiers("+port");
        // The export screen is destroyed before the source resumes, so no extra live screen
        // remains to hear later events.
        c.pause().stop().destroy();
        from.resume();
    }

    /** Re-edit from the list menu opens the lesson with its strokes; a new stroke is saved into the same lesson, all pages kept. */
    @Test
    public void reEditOpensTheLessonWithItsStrokesAndSavesTheChange() throws Exception {
        signIn("13911110008");
        VideoBean v = recordLesson(3, false, 0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecActivity.reEdit(main, v);
        RecActivity rec = Robolectric.buildActivity(RecActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Strokes load asynchronously; one entry in the first page's note list shows the lesson
        // was read back.
        waitFor(() -> ((java.util.List<java.util.List<?>>) ReflectionHelpers.getField(rec.getOperateMgr(), "pageNotes")).get(0).size() == 1);
        Steps.stroke(rec, new float[][]{{80, 300}, {160, 320}}, 0);
        // The back button saves the lesson and finishes the screen.
        tap(rec.findViewById(R.id.rb_back).findViewById(R.id.rb));
        waitFor(rec::isFinishing);
        VideoBean saved = VideoDbManager.getInstance().findByKey(v.getQueryKey());
        String cmds = saved.getCmdJson();
        // split with limit -1 gives occurrences plus one, so 5 means four write commands: the
        // recorded ones and the new stroke.
        assertEquals(cmds, 5, cmds.split("\"c\":\"write\"", -1).length);
        // Re-editing keeps all 3 pages.
        assertEquals(3, saved.getPage_count());
    }
}
