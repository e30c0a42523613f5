/*
 * Records blackboard actions as timed JSON commands, one CmdJsonArray per page, and turns them
 * into a VideoBean. Each log or record method builds an object with an action key "c", a time "t"
 * and fields for that action, then puts it on currentPage, whose put may forward it live. All
 * times come from one shared clock. elapsedTime holds the span recorded before the latest
 * resumeAt, so while recording t is the current time minus resumeTime plus elapsedTime, and
 * otherwise it is the frozen elapsedTime. The names, the extras and the last audio id collected
 * along the way become the resource map and the id map in createVideoBean.
 */
package com.seldato.book.video.cmd;

import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.log.util.LogUtils;
import com.seldato.book.bean.VideoBean;
import com.seldato.book.bean.cmd.Background;
import com.seldato.book.bean.cmd.Body;
import com.seldato.book.bean.cmd.Head;
import com.seldato.book.bean.cmd.HeadBody;
import com.seldato.book.mgr.StoragePaths;
import com.seldato.book.net.HttpHelper;
import com.seldato.book.utils.BitmapCompressor;
import com.seldato.book.utils.TimeUtils;
import com.seldato.book.utils.ViewUtil;
import com.seldato.book.video.draw.StrokeData;
import com.seldato.book.video.ui.NoteImage;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 该类用于记录一些板书操作，并转化为视频指令数据生成相应的视频
 *
 */

public class CmdRecorder {
    /**
     * Milliseconds recorded before the latest resumeAt; tick grows it, and it is the base of every
     * "t" value and of the head end time.
     */
    private long elapsedTime = 0; // 已经过的总时间
    /**
     * Wall-clock millis of the latest resumeAt, subtracted from the current time to get the span
     * recorded since resuming.
     */
    private long resumeTime = 0; // 开始进行录制的时间
    /**
     * Set only by the first resumeAt while it is still zero; written as the head start time, and
     * the end time is startTime plus elapsedTime.
     */
    private long startTime = 0; // 刚开始录制的时间
    /**
     * Subfolder name below the video directory, also copied into the VideoBean.
     */
    private String saveFolder;
    /**
     * While true, times are measured live from resumeTime; while false, every new command gets the
     * frozen elapsedTime.
     */
    private boolean recording = false;
    /**
     * One command array per board page; switchPage adds one page whenever it goes past the end of
     * the list.
     */
    private List<CmdJsonArray> pages;
    /**
     * Maps a media hash to a file name; every key becomes a resource entry in createVideoBean.
     */
    private Map<String, String> names;
    /**
     * Maps a media hash to label text; it is only read for hashes that are also present in names.
     */
    private Map<String, String> extras;
    /**
     * Index last passed to switchPage; together with currentPage it decides which array every log
     * call writes to.
     */
    private int pageIndex = 0;
    private CmdJsonArray currentPage;
    /**
     * Id from the latest logAudio call; each call replaces it, so only the last one is mapped to
     * recvoice.mp3.
     */
    private String audioId;

    /**
     * 初始化
     * @param saveFolder 保存的根目录
     */
    public CmdRecorder(String saveFolder) {
        this.saveFolder = saveFolder;
        // mkdir creates only the last folder level, so the video directory itself has to exist
        // already.
        File file = new File(getFolder());
        if (!file.exists()) {
            file.mkdir();
        }
        // Starts with page 0 in place, so logging can begin before any switchPage.
        pages = new ArrayList<>();
        currentPage = new CmdJsonArray();
        pages.add(currentPage);

        names = new HashMap<>();
        extras = new HashMap<>();
    }

    public long getDuration() {
        return elapsedTime;
    }

    public void setElapsedTime(long elapsedTime) {
        this.elapsedTime = elapsedTime;
    }

    /**
     * Adds the span since the latest resumeAt, so each call needs a fresh resumeAt before the next
     * one or that span is counted twice. Example: elapsedTime 5000, resumed at 100000, tick at
     * 102000 gives 7000.
     */
    public void tick() {
        elapsedTime += System.currentTimeMillis() - resumeTime;
    }

    public long getResumeTime() {
        return resumeTime;
    }

    /**
     * The first call fixes startTime; every call moves resumeTime, so live times count on from
     * elapsedTime starting at this moment.
     */
    public void resumeAt(long time) {
        if (startTime == 0) {
            startTime = time;
        }
        resumeTime = time;
    }

    /**
     * 返回是否正在录制板书
     * @return 板书录制状态
     */
    public boolean isRecording() {
        return recording;
    }

    public void setRecording(boolean recording) {
        this.recording = recording;
    }

    public String getSaveFolder() {
        return saveFolder;
    }

    public String getFolder() {
        return StoragePaths.getVideoDir() + getSaveFolder() + File.separator;
    }

    /**
     * 放入本地图片的copyHash和音频copyHash
     * @param copyHash 哈希
     * @param path 路径
     */
    public void putName(String copyHash, String path) {
        names.put(copyHash, path);
    }

    /**
     * 放入图片的图片copyHash和音频copyHash对应的图片和音频文件名以及标识文字
     * @param copyHash 哈希
     * @param name 名字
     * @param extra 标识
     */
    public void putNameAndExtra(String copyHash, String name, String extra) {
        // An extra is kept even when name is empty, but createVideoBean only walks names, so such
        // an extra is never written out.
        if (!TextUtils.isEmpty(extra)) {
            extras.put(copyHash, extra);
        }
        if (!TextUtils.isEmpty(name)) {
            putName(copyHash, name);
        }
    }


    /**
     * Rebuilds page state for a resumed session. Visiting pages 0 to pageCount-1 in order makes
     * the list hold pageCount arrays; it then selects pageIndex and restores the clock. Example:
     * addRange(3, 1, 8000, t) leaves three pages, with page 1 current and times continuing from
     * 8000.
     */
    public void addRange(int pageCount, int pageIndex, long elapsedTime, long resumeTime) {
        for (int i = 0; i < pageCount; i++) {
            switchPage(i);
        }
        switchPage(pageIndex);
        setElapsedTime(elapsedTime);
        resumeAt(resumeTime);
    }

    /**
     * Only one page is added per call, so a list position matches its page index only when indexes
     * are reached one step at a time, as addRange does. Selecting the current index again does
     * nothing.
     */
    public void switchPage(int index) {
        if (pageIndex != index) {
            pageIndex = index;
            if (index >= pages.size()) {
                currentPage = new CmdJsonArray();
                pages.add(currentPage);
            } else {
                currentPage = pages.get(index);
            }

        }
    }

    /**
     * 记录书写模式
     */
    public void logWriteMode() {
        try {
            JSONObject obj = new JSONObject();
            obj.put("c", "writeModel");
            // While recording the time is live: for example elapsedTime 5000, resumeTime 100000
            // and now 101500 give t 6500. Otherwise it is the stored elapsedTime. Every log method
            // below uses the same rule.
            if (recording) {
                obj.put("t", System.currentTimeMillis() - resumeTime + elapsedTime);
            } else {
                obj.put("t", elapsedTime);
            }
            currentPage.put(obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 记录荧光模式
     */
    public void logLightMode() {
        try {
            JSONObject obj = new JSONObject();
            obj.put("c", "lightModel");
            if (recording) {
                obj.put("t", System.currentTimeMillis() - resumeTime + elapsedTime);
            } else {
                obj.put("t", elapsedTime);
            }
            currentPage.put(obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 记录图片模式
     */
    public void logImageMode() {
        try {
            JSONObject obj = new JSONObject();
            obj.put("c", "imgModel");
            if (recording) {
                obj.put("t", System.currentTimeMillis() - resumeTime + elapsedTime);
            } else {
                obj.put("t", elapsedTime);
            }
            currentPage.put(obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 记录颜色
     * @param color 颜色
     */
    public void logColor(String color) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("c", "color");
            if (recording) {
                obj.put("t", System.currentTimeMillis() - resumeTime + elapsedTime);
            } else {
                obj.put("t", elapsedTime);
            }
            obj.put("co", color);
            currentPage.put(obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 记录背景线条
     * @param bgLine 线条
     */
    public void logLine(int bgLine) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("c", "line");
            if (recording) {
                obj.put("t", System.currentTimeMillis() - resumeTime + elapsedTime);
            } else {
                obj.put("t", elapsedTime);
            }
            obj.put("r", bgLine);
            currentPage.put(obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 记录画图
     * @param paint 画笔笔迹数据
     */
    public void recordPath(StrokeData paint) {
        if (paint == null) {
            return;
        }
        JSONObject paintDetail = new JSONObject();
        JSONArray points = new JSONArray();
        try {
            // Each point array holds x, y and a third value saved as "p"; x and y are converted
            // with ViewUtil before they are stored.
            int length = paint.getPathPoints().size();
            for (int i = 0; i < length; i++) {
                float[] point = paint.getPathPoints().get(i);

                JSONObject pointJson = new JSONObject();
                pointJson.put("x", ViewUtil.toDeviceUnitX(point[0]));
                pointJson.put("y", ViewUtil.toDeviceUnitY(point[1]));
                pointJson.put("p", point[2]);
                if (recording) {
                    // Each point's time comes from the stroke's timestamp at the same index, so
                    // the timestamp list must be at least as long as the point list.
                    pointJson.put("t", paint.getTimestamps().get(i) - resumeTime + elapsedTime);
                } else {
                    pointJson.put("t", elapsedTime);
                }
                points.put(pointJson);
            }

            // 笔迹类型决定action参数
            String action;
            // Kind 11 is stored as erase, kind 14 as light, and any other kind as write; these
            // three actions are never sent live by CmdJsonArray.
            if (paint.getKind() == 11) {
                action = "erase";
            } else if (paint.getKind() == 14) {
                action = "light";
            } else {
                action = "write";
            }
            paintDetail.put("c", action);
            if (recording) {
                // The stroke's own start time is used, not the time of this call, so the stroke is
                // placed where it began even when it is logged afterwards.
                paintDetail.put("t", paint.getStartTime() - resumeTime + elapsedTime);
            } else {
                paintDetail.put("t", elapsedTime);
            }
            paintDetail.put("op", points);
            currentPage.put(paintDetail);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 记录撤销
     */
    public void rollback() {
        JSONObject undo = new JSONObject();
        try {
            undo.put("c", "undo");
            if (recording) {
                undo.put("t", System.currentTimeMillis() - resumeTime + elapsedTime);
            } else {
                undo.put("t", elapsedTime);
            }
            currentPage.put(undo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 记录重做
     */
    public void forward() {
        JSONObject redo = new JSONObject();
        try {
            redo.put("c", "redo");
            if (recording) {
                redo.put("t", System.currentTimeMillis() - resumeTime + elapsedTime);
            } else {
                redo.put("t", elapsedTime);
            }
            currentPage.put(redo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 记录翻页
     * @param page 页码
     */
    public void logPaging(int page) {
        JSONObject paging = new JSONObject();
        try {
            paging.put("c", "paging");
            paging.put("type", "page");
            paging.put("index", page);
            if (recording) {
                paging.put("t", System.currentTimeMillis() - resumeTime + elapsedTime);
            } else {
                paging.put("t", elapsedTime);
            }
            currentPage.put(paging);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The paging command is stored on the page being left, and only after that does the
        // current page change.
        switchPage(page);
    }

    /**
     * 记录插入图片
     * @param image 图片
     */
    public void logImageInsert(NoteImage image) {
        if (image == null) {
            return;
        }
        JSONObject insertImageDetail = new JSONObject();
        try {
            insertImageDetail.put("c", "imgInsert");

            insertImageDetail.put("x", ViewUtil.toDeviceUnitX(image.left));
            insertImageDetail.put("y", ViewUtil.toDeviceUnitY(image.top));
            // Width and height are the differences between the image edges, scaled with the X and
            // Y converters respectively.
            insertImageDetail.put("w", ViewUtil.toDeviceUnitX(image.right - image.left));
            insertImageDetail.put("h", ViewUtil.toDeviceUnitY(image.bottom - image.top));
            insertImageDetail.put("id", image.getMid());
            if (recording) {
                insertImageDetail.put("t", System.currentTimeMillis() - resumeTime + elapsedTime);
            } else {
                insertImageDetail.put("t", elapsedTime);
            }
            currentPage.put(insertImageDetail);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 记录删除图片
     * @param mediaId 图片copyHash
     */
    public void recordDelete(String mediaId) {
        JSONObject deleteImage = new JSONObject();
        try {
            deleteImage.put("c", "imgDel");
            deleteImage.put("id", mediaId);
            if (recording) {
                deleteImage.put("t", System.currentTimeMillis() - resumeTime + elapsedTime);
            } else {
                deleteImage.put("t", elapsedTime);
            }
            currentPage.put(deleteImage);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 记录图片调整(移动或旋转)
     * @param img 移动或旋转的图片数据
     */
    public void recordImage(StrokeData img) {
        if (img == null) {
            return;
        }
        JSONObject imageTransform = new JSONObject();
        JSONArray locations = new JSONArray();
        try {
            // imgAdjust is one of the actions CmdJsonArray does not send live.
            imageTransform.put("c", "imgAdjust");
            imageTransform.put("id", img.getImage().getMid());
            if (recording) {
                imageTransform.put("t", img.getStartTime() - resumeTime + elapsedTime);
            } else {
                imageTransform.put("t", elapsedTime);
            }
            List<Long> timestamps = img.getTimestamps();
            // Each sample holds x, y, width and height, converted like the image insert fields.
            // Times use the same index in the timestamp list, which must be at least as long as
            // the sample list.
            int length = img.getSamplePoints().size();
            for (int i = 0; i < length; i++) {
                float[] point = img.getSamplePoints().get(i);

                JSONObject locJson = new JSONObject();
                locJson.put("x", ViewUtil.toDeviceUnitX(point[0]));
                locJson.put("y", ViewUtil.toDeviceUnitY(point[1]));
                locJson.put("w", ViewUtil.toDeviceUnitX(point[2]));
                locJson.put("h", ViewUtil.toDeviceUnitY(point[3]));
                if (recording) {
                    locJson.put("t", timestamps.get(i) - resumeTime + elapsedTime);
                } else {
                    locJson.put("t", elapsedTime);
                }
                locations.put(locJson);
            }

            imageTransform.put("op", locations);
            currentPage.put(imageTransform);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 记录图片旋转
     * @param mediaId 旋转的图片的copyHash
     */
    public void recordRotate(String mediaId) {
        JSONObject rotateImage = new JSONObject();
        try {
            rotateImage.put("c", "imgRotate");
            rotateImage.put("id", mediaId);
            if (recording) {
                rotateImage.put("t", System.currentTimeMillis() - resumeTime + elapsedTime);
            } else {
                rotateImage.put("t", elapsedTime);
            }
            currentPage.put(rotateImage);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 记录音频
     */
    public void logAudio() {
        JSONObject audio = new JSONObject();
        try {
            audio.put("c", "audio");
            if (recording) {
                audio.put("t", System.currentTimeMillis() - resumeTime + elapsedTime);
            } else {
                audio.put("t", elapsedTime);
            }
            // Each call makes a new random id, so createVideoBean only knows the latest one.
            audioId = HttpHelper.randomId();
            audio.put("id", audioId);
            currentPage.put(audio);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 记录收到开始指令
     */
    public void logStart() {
        JSONObject start = new JSONObject();
        try {
            start.put("c", "start");
            if (recording) {
                start.put("t", System.currentTimeMillis() - resumeTime + elapsedTime);
            } else {
                start.put("t", elapsedTime);
            }
            currentPage.put(start);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 记录暂停
     */
    public void logPause() {
        JSONObject pause = new JSONObject();
        try {
            pause.put("c", "pause");
            if (recording) {
                pause.put("t", System.currentTimeMillis() - resumeTime + elapsedTime);
            } else {
                pause.put("t", elapsedTime);
            }
            currentPage.put(pause);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 记录结束指令
     */
    public void logEnd() {
        JSONObject end = new JSONObject();
        try {
            end.put("c", "end");
            if (recording) {
                end.put("t", System.currentTimeMillis() - resumeTime + elapsedTime);
            } else {
                end.put("t", elapsedTime);
            }
            currentPage.put(end);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String saveCover(View view) {
        // The file name comes from TimeUtils plus .jpg and is returned relative to getFolder().
        String fileName = TimeUtils.getCurrentTimeMillisString() + ".jpg";
        BitmapCompressor.saveViewToFile(view, getFolder() + fileName);
        return fileName;
    }

    /**
     * Builds the VideoBean from the local pages, merged with any received data in hb. hb is filled
     * in and serialized as the command JSON, and any exception makes the method return null.
     */
    public VideoBean createVideoBean(HeadBody hb){
        if ( hb == null){
            hb = new HeadBody();
        }
        try{

            JSONObject picsJson = new JSONObject();
            JSONObject idMapping = new JSONObject();
            // res gets one entry per name: the extra label if there is one, nothing if that label
            // ends in .mp3, and an empty string otherwise; idMapping gets every name. Example:
            // names {a: x.png, b: y.png} and extras {a: tag, b: v.mp3} give res {a: tag} and
            // idMapping {a: x.png, b: y.png}.
            for (Map.Entry<String, String> me : names.entrySet()) {
                if (extras.containsKey(me.getKey())) {
                    String extra = extras.get(me.getKey());
                    if(!extra.endsWith(".mp3")) {
                        picsJson.put(me.getKey(), extra);
                    }
                } else {
                    picsJson.put(me.getKey(), "");
                }
                idMapping.put(me.getKey(),me.getValue());
            }
            // The recorded audio is listed with an empty label and mapped to the fixed name
            // recvoice.mp3.
            if(!TextUtils.isEmpty(audioId)){
                picsJson.put(audioId, "");
                idMapping.put(audioId, "recvoice.mp3");
            }

            Head head = new Head();

            head.background = new Background("");
            head.date = System.currentTimeMillis();
            head.endTime = startTime + elapsedTime;

            head.startTime = startTime;
            head.version = "";
            // Converts the org.json object to text and back to get the HashMap that Head expects.
            head.res = JSON.parseObject(picsJson.toString(), new TypeReference<HashMap<String, String>>(){});
            LogUtils.debug("");
            List<List<Body>> bodies = new ArrayList<>();
            if(!hb.noData()){
                // Only the first received resource ending in .mp3 is carried over, and it is also
                // mapped to recvoice.mp3, so it shares that name with a local recording when both
                // exist.
                for(Map.Entry<String,String> entry :hb.head.res.entrySet()){
                    if(entry.getValue().endsWith(".mp3")){
                        head.res.put(entry.getKey(),entry.getValue());
                        idMapping.put(entry.getKey(),"recvoice.mp3");
                        break;
                    }
                }
                List<List<Body>> received = hb.body;
                int size = received.size();
                // The loop covers local pages only. Received commands for page i go in front of
                // the local ones, and received pages past the local count are left out. Example: 2
                // local pages and 3 received pages give 2 merged pages.
                for (int i = 0; i < pages.size(); i++) {
                    // body格式为 页 -》 指令json的数组
                    List<Body> body = JSON.parseArray(pages.get(i).toString(), Body.class);
                    if(i < size){
                        // 接收到的指令放在本页本地指令之前
                        body.addAll(0, received.get(i));
                    }
                    bodies.add(body);
                }
            }else{
                for (int i = 0; i < pages.size(); i++) {
                    // body格式为 页 -》 指令json的数组
                    List<Body> body = JSON.parseArray(pages.get(i).toString(), Body.class);
                    bodies.add(body);
                }
            }

            // The HeadBody passed in is overwritten in place and then serialized whole as the
            // command JSON.
            hb.head = head;
            hb.body = bodies;
            VideoBean videoBean = new VideoBean();
            // Time is stored in whole seconds by integer division; for example 65432 ms gives 65.
            videoBean.setTime(elapsedTime / 1000);
            videoBean.setSaveFolder(saveFolder);
            videoBean.setPage_count(bodies.size());
            videoBean.putCmdJson(JSON.toJSONString(hb));
            videoBean.setIdMappingNamePath(idMapping.toString());
            return videoBean;
        }catch (Exception e){
            return null;
        }
    }
}
