/*
 * Loads playback data for the video entry named by the launching intent's query key. The data
 * comes either from JSON cached on the stored VideoBean or from the server's info endpoint. Both
 * routes end in loadResources, which starts ResourceLoadThread. That thread makes sure every
 * referenced file exists under the video's save folder, builds the play commands, passes results
 * to the optional listeners and writes the updated state back to the database. Any failure hides
 * progress, shows a load-failure toast and finishes the activity, so listeners must be set before
 * load to be called.
 */
package com.seldato.book.video.play;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.log.util.LogUtils;
import com.seldato.book.R;
import com.seldato.book.base.BaseActivity;
import com.seldato.book.bean.Result;
import com.seldato.book.bean.VideoBean;
import com.seldato.book.bean.cmd.HeadBody;
import com.seldato.book.bean.cmd.PlayCmd;
import com.seldato.book.bean.cmd.VideoInfo;
import com.seldato.book.callback.ResponseCallback;
import com.seldato.book.d.VideoDbManager;
import com.seldato.book.holder.NamedValue;
import com.seldato.book.mgr.MessageDispatcher;
import com.seldato.book.mgr.StoragePaths;
import com.seldato.book.mgr.UserManager;
import com.seldato.book.net.HttpApi;
import com.seldato.book.net.ParamsBuilder;
import com.seldato.book.utils.AppUtils;
import com.seldato.book.utils.FileUtils;
import com.seldato.book.utils.NetworkUtils;
import com.seldato.book.video.callback.CmdSaveListener;
import com.seldato.book.video.callback.VideoLoadListener;
import com.seldato.book.video.cmdbuild.PlayCmdBuilder;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoPlayLoader {
    private BaseActivity activity;
    private VideoBean videoBean;
    private VideoInfo videoInfo;
    /**
     * Maps resource id to its server-side value; downloads append this value to the base URL, so
     * it is expected to contain a slash.
     */
    private Map<String, String> idMappingName;
    /**
     * Maps resource id to a path value. It is seeded from idMappingName when empty, and each entry
     * is overwritten with the bare file name once that file is downloaded.
     */
    private Map<String, String> idMappingNamePath;
    private String saveFolder;

    private PlayCmdBuilder commandParser;
    private List<PlayCmd> commands;
    private VideoLoadListener videoListener;
    private CmdSaveListener commandListener;

    /**
     * Maps resource id to absolute local path, filled only for files that ensureResources found
     * non-empty.
     */
    private Map<String, String> resourcePaths;

    public VideoPlayLoader(BaseActivity activity) {
        this(activity, true);
    }

    /**
     * When finishIfMissing is false a missing entry is tolerated; load then just logs and returns,
     * and isVideo and isScreenPut report false.
     */
    public VideoPlayLoader(BaseActivity activity, boolean finishIfMissing) {
        this.activity = activity;
        this.commands = new ArrayList<>();
        this.resourcePaths = new HashMap<>();
        // A missing key or an unknown entry leaves videoBean null; with finishIfMissing true the
        // activity is finished at once.
        String queryKey = activity.getIntent().getStringExtra("extra_key_video_queryKey");
        videoBean = VideoDbManager.getInstance().findByKey(queryKey);
        if (videoBean == null && finishIfMissing) {
            finishWithError();
        }
    }

    public void setLoadListener(VideoLoadListener listener) {
        this.videoListener = listener;
    }

    public void setCommandListener(CmdSaveListener listener) {
        this.commandListener = listener;
    }

    public String getResourcePath(String id) {
        if (!resourcePaths.containsKey(id)) {
            return null;
        }
        return resourcePaths.get(id);
    }

    /**
     * Before load has parsed the mappings idMappingName is still null, so calling this too early
     * throws.
     */
    public String getMappingName(String id) {
        // Returns null both for an unknown id and for an id mapped to null.
        if (!idMappingName.containsKey(id)) {
            return null;
        }
        return idMappingName.get(id);
    }

    public boolean isVideo() {
        if (videoBean == null) return false;
        return videoBean.isVideo();
    }

    public VideoBean getVideoBean() {
        return videoBean;
    }

    public VideoInfo getVideoInfo() {
        return videoInfo;
    }

    public boolean isScreenPut() {
        if (videoBean == null) return false;
        return videoBean.getScreen_put() == VideoBean.SP_L;
    }

    /**
     * Each value keeps only its part after the last slash, so folder dir/f/ with value img/a/b.png
     * gives dir/f/b.png; a value with no slash is appended whole, because lastIndexOf returns -1
     * and the substring starts at 0.
     */
    private Map<String, String> buildResourceMap() {
        String path = StoragePaths.getVideoDir() + saveFolder + File.separator;
        Map<String, String> copy = new HashMap<>();
        for (Map.Entry<String, String> entry : idMappingNamePath.entrySet()) {
            String name = idMappingNamePath.get(entry.getKey());
            String localPath = path + name.substring(name.lastIndexOf("/") + 1);
            copy.put(entry.getKey(), localPath);
        }
        return copy;
    }

    public void load() {
        if (videoBean == null) {
            LogUtils.error("no_data---------------------------------");
            return;
        }
        // The read report is sent before either loading route and does not wait for the result.
        markRead();
        LogUtils.info("开始...............");
        // Entries flagged as edited elsewhere are always fetched fresh when online, even if cached
        // JSON exists.
        if (videoBean.getIs_edit_other() == 1 && NetworkUtils.isConnected(activity)) {
            downloadInfo();
        } else {
            String cmdStr = videoBean.getCmdJson();
            if (!TextUtils.isEmpty(cmdStr)) {
                HeadBody headBody = JSON.parseObject(cmdStr, HeadBody.class);
                if (headBody == null) {
                    finishWithError();
                    return;
                }
                idMappingName = JSON.parseObject(videoBean.getIdMappingName(),
                        new TypeReference<HashMap<String, String>>() {
                        });
                idMappingNamePath = JSON.parseObject(videoBean.getIdMappingNamePath(),
                        new TypeReference<HashMap<String, String>>() {
                        });
                // Only both maps missing is fatal; a single null map is replaced with an empty one
                // in loadResources.
                if (idMappingName == null && idMappingNamePath == null) {
                    finishWithError();
                    return;
                }
                // The cached head resources are replaced with the path map, so playback sees the
                // stored file names.
                headBody.head.res = idMappingNamePath;
                videoInfo = new VideoInfo();
                videoInfo.id = videoBean.getId();
                videoInfo.title = videoBean.getTitle();
                videoInfo.time = videoBean.getTime();
                videoInfo.text = videoBean.getText();
                videoInfo.data = headBody;
                loadResources();
            } else {
                // Without cached JSON the server is the only source, so a true result from
                // handleNetError ends loading here.
                if (AppUtils.handleNetError(activity)) {
                    finishWithError();
                    return;
                }
                downloadInfo();
            }
        }
    }

    private void finishWithError() {
        LogUtils.error("------------------");
        MessageDispatcher.hideProgress();
        MessageDispatcher.showToast(R.string.load_fail);
        activity.finish();
    }

    /**
     * Only the name map is taken from the server response; the path map is seeded from it later in
     * loadResources.
     */
    private void onInfoParsed(VideoInfo info) {
        LogUtils.info("开始json解析.....");
        videoInfo = info;
        if (videoInfo == null) {
            finishWithError();
            return;
        }
        idMappingName = videoInfo.data.head.res;
        LogUtils.info("json解析完毕.....");
        loadResources();
    }

    private void downloadInfo() {
        LogUtils.info("从服务器下载...............");
        HttpApi.requestSilently(videoBean.getRoute() + "/info/" + videoBean.getId(),
                ParamsBuilder.signParams(),
                new ResponseCallback() {
                    @Override
                    public void respSucc(String msg, int code, Result result) {
                        VideoInfo info = JSON.parseObject(result.data, VideoInfo.class);
                        onInfoParsed(info);
                    }

                    @Override
                    public void respFail(String info) {
                        finishWithError();
                    }
                });
    }

    /**
     * Only the server is told here; the local read flag is set in saveState after a successful
     * load.
     */
    private void markRead() {
        if (videoBean == null || videoBean.isRead()) {
            return;
        }
        if (!NetworkUtils.isConnected(activity)) return;
        HttpApi.fireRequest(videoBean.getRoute() + "/setRead/" + videoBean.getId(),
                ParamsBuilder.signParams());
    }

    private void loadResources() {
        LogUtils.info("开始加载...............");
        saveFolder = videoBean.getSaveFolder();
        if (idMappingName == null) idMappingName = new HashMap<>();
        if (idMappingNamePath == null) idMappingNamePath = new HashMap<>();

        // With no stored paths, every id starts with its server value, so ensureResources tries
        // each one.
        if (idMappingNamePath.isEmpty()) {
            idMappingNamePath.putAll(idMappingName);
        }
        new ResourceLoadThread().start();
    }

    /**
     * 方法会修改idMappingNamePath, 改为文件名
     *
     * @param folder   绝对路径
     * @param id       唯一标识
     * @param mapValue 映射的路径, 可能包含斜杠
     * @return 本地路径
     */
    private String downloadResource(String folder, String id, String mapValue) {
        if (!mapValue.contains("/")) {
            LogUtils.error(mapValue);
            return null;
        }
        // For mapValue res/x/a.png and folder dir/f/, the file is saved to dir/f/a.png and the
        // path map records a.png.
        String filename = mapValue.substring(mapValue.lastIndexOf("/") + 1, mapValue.length());
        String localPath = folder + filename;
        // The download is synchronous, so this must run off the main thread, as it does inside
        // ResourceLoadThread.
        HttpApi.downloadFileSync(UserManager.getBaseUrl() + mapValue, localPath);
        idMappingNamePath.put(id, filename);

        return localPath;
    }

    private boolean ensureResources() {
        String folder = StoragePaths.getVideoDir() + saveFolder + File.separator;
        FileUtils.ensureDirectory(folder);
        String fileName = null, path = null;
        for (Map.Entry<String, String> entry : idMappingNamePath.entrySet()) {
            fileName = idMappingNamePath.get(entry.getKey());
            // The same last-slash rule as buildResourceMap, so a stored bare name and an original
            // path both resolve to the same local file.
            String localName = fileName.substring(fileName.lastIndexOf("/") + 1, fileName.length());

            path = folder + localName;
            File local = new File(path);
            if (local.exists()) {
                LogUtils.info("无需下载，本地已存在... " + path);
            } else {
                // A file is downloaded only when the id has a server value; otherwise local still
                // points to the missing file and the check below fails.
                if (idMappingName.containsKey(entry.getKey())) {
                    path = downloadResource(folder, entry.getKey(), idMappingName.get(entry.getKey()));
                    if (!TextUtils.isEmpty(path)) {
                        local = new File(path);
                    }
                }
            }
            // File.length returns 0 for a file that does not exist, so a missing, empty or failed
            // download all stop the whole load here.
            if (local.length() <= 0) {
                LogUtils.error("资源丢失:" + path);
                return false;
            } else {
                resourcePaths.put(entry.getKey(), path);
                // If several resources end in .mp3, the last one visited becomes the voice path.
                if (path.endsWith(".mp3")) {
                    videoBean.voicePath = path;
                }
            }
        }
        return true;
    }

    private void saveState() {
        LogUtils.info("--------------- ");
        videoBean.setSaveFolder(saveFolder);
        // The serialized head resources at this point are the name map, restored in
        // ResourceLoadThread after the listener call.
        videoBean.putCmdJson(JSON.toJSONString(videoInfo.data));
        videoBean.setText(videoInfo.text);
        videoBean.setIdMappingName(JSON.toJSONString(idMappingName));
        videoBean.setIdMappingNamePath(JSON.toJSONString(idMappingNamePath));
        // The event is posted before the flag is set, so it fires only on the first successful
        // load of an unread entry.
        if (!videoBean.isRead()) {
            EventBus.getDefault().post(new NamedValue("eventbus_note_setread", videoBean.getQueryKey()));
        }
        videoBean.setRead(VideoBean.READ_YES);
        VideoDbManager.getInstance().insertOrReplace(videoBean);
    }

    class ResourceLoadThread extends Thread {

        @Override
        public void run() {
            LogUtils.info("开始加载资源.....");
            // Runs on this worker thread, as do both listener callbacks.
            if (ensureResources()) {
                LogUtils.info("资源加载完成，解析指令.....");
                commandParser = new PlayCmdBuilder(videoInfo.data.body);
                commands.clear();
                if (videoListener != null) {
                    // Absolute local paths are placed in head.res only for the loadOver call, then
                    // replaced with the name map so that saveState stores server values, not
                    // device paths.
                    videoInfo.data.head.res = buildResourceMap();
                    videoListener.loadOver(videoInfo);
                    videoInfo.data.head.res = idMappingName;
                }
                // Note commands are included only when the entry is not a video.
                commands.addAll(commandParser.withNote(!videoBean.isVideo()).buildCmds());
                if (commandListener != null) {
                    commandListener.onCmdsSaved(commands, commandParser.getNoteTime());
                }
                LogUtils.info("指令解析完成..... size:" + commands.size());
                saveState();
            } else {
                finishWithError();
            }
        }
    }
}
