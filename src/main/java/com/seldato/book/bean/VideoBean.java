/*
 * Note or video record that greenDAO stores through VideoBeanDao; it is also used to build server
 * links. Its files live under StoragePaths.getNotesRoot() in a per-record saveFolder, and the
 * cover image and a command JSON file are resolved against that folder. A record is identified by
 * id when id is positive, otherwise by its created_at string, and getQueryKey and isSelf share
 * that rule. Plain int fields act as flags that are compared against the constants below.
 */
package com.seldato.book.bean;

import android.text.TextUtils;

import com.seldato.book.mgr.StoragePaths;
import com.seldato.book.mgr.UserManager;
import com.seldato.book.utils.FileUtils;
import com.seldato.book.utils.StringUtil;
import com.seldato.book.utils.TimeUtils;

import java.io.File;

public class VideoBean {
    /**
     * type takes TP_N or TP_V; isVideo checks only for TP_V, so any other value counts as a note
     * in links.
     */
    public static final int TP_N = 1;
    public static final int TP_V = 2;
    /**
     * screen_put takes SP_P or SP_L; only SP_L makes isLandscape and the landscape link parameter
     * true.
     */
    public static final int SP_P = 1;
    public static final int SP_L = 2;
    /**
     * Values for read; isRead is true only for READ_YES.
     */
    public static final int READ_NO = 0;
    public static final int READ_YES = 1;

    private Long vId;

    private String created_at;

    private String updated_at;

    private String user_id;

    private int page_count;

    private String title;

    /**
     * Positive values identify the record; otherwise getQueryKey and isSelf fall back to
     * created_at.
     */
    private long id;

    private long oldId;

    private long time;

    private String cover_path;

    private int screen_put;

    private int read;

    private int type;

    /**
     * Holds either inline JSON beginning with '{' or a path to a file that holds it; getCmdJson
     * handles both forms.
     */
    private String data;

    private String saveFolder; // folder name

    private String idMappingName;

    private String idMappingNamePath;

    private int needUpload;

    private int is_live;

    private int is_edit_other;

    private int is_edit_self;

    public String text;

    public String voicePath;

    /**
     * Sets every field except voicePath. After type, the argument order (is_live, is_edit_other,
     * is_edit_self, needUpload, data, ...) differs from the field order, so match each value by
     * name.
     */
    public VideoBean(Long vId, String created_at, String updated_at, String user_id, int page_count, String title, long id, long oldId,
                     long time, String cover_path, int screen_put, int read, int type, int is_live, int is_edit_other, int is_edit_self, int needUpload,
                     String data, String saveFolder, String idMappingName, String idMappingNamePath, String text) {
        this.vId = vId;
        this.created_at = created_at;
        this.updated_at = updated_at;
        this.user_id = user_id;
        this.page_count = page_count;
        this.title = title;
        this.id = id;
        this.oldId = oldId;
        this.time = time;
        this.cover_path = cover_path;
        this.screen_put = screen_put;
        this.read = read;
        this.type = type;
        this.is_live = is_live;
        this.is_edit_other = is_edit_other;
        this.is_edit_self = is_edit_self;
        this.needUpload = needUpload;
        this.data = data;
        this.saveFolder = saveFolder;
        this.idMappingName = idMappingName;
        this.idMappingNamePath = idMappingNamePath;
        this.text = text;
    }

    public VideoBean() {
    }

    /**
     * Builds the notes root, then saveFolder, then a separator, for example <root>abc/. It reads
     * the field directly, so unlike getSaveFolder it never assigns a name.
     */
    private String getFolder() {
        return StoragePaths.getNotesRoot() + saveFolder + File.separator;
    }

    public String getVideoScreenshot() {
        return getFolder() + cover_path;
    }

    public String getLinkType() {
        return isVideo() ? "video" : "note";
    }

    public String getShareLink() {
        // Example: the base URL plus share?type=video&id=7&landscape=true for a TP_V record with
        // id 7 and screen_put SP_L.
        return UserManager.getBaseUrl() + "share?type=" + getLinkType() + "&id=" + getId() + "&landscape=" + (getScreen_put() == SP_L);
    }

    public String getRoute() {
        return isVideo() ? "video" : "video";
    }

    public String getPlayLink() {
        // Uses the same parameters as getShareLink, plus the current user's token from UserManager
        // and a fixed bgcolor.
        return UserManager.getBaseUrl() + "player?type=" + getLinkType() + "&id=" + getId() + "&landscape=" + (getScreen_put() == SP_L) + "&token=" + UserManager.getInstance().getToken() + "&bgcolor=ffffff";
    }

    public boolean isLandscape() {
        return getScreen_put() == SP_L;
    }

    public boolean isVideo() {
        return type == TP_V;
    }

    public boolean needUpload() {
        return needUpload == 1;
    }

    public boolean isRead() {
        return read == READ_YES;
    }

    /**
     * Compares numbers when both the parsed queryId and id are positive; otherwise compares the
     * queryId text with created_at. For example, id 7 matches "7", while with id 0 only the exact
     * created_at string matches.
     */
    public boolean isSelf(String queryId) {
        long id0 = StringUtil.parseLongOrZero(queryId);
        if (id0 > 0 && id > 0) {
            return id0 == id;
        }
        return TextUtils.equals(queryId, created_at);
    }

    /**
     * Counterpart of isSelf: returns id as text when it is positive, else created_at, which may be
     * null.
     */
    public String getQueryKey() {
        if (id > 0) {
            return String.valueOf(id);
        }
        return created_at;
    }

    /**
     * Overwrites data with the file path before writing, so afterwards data holds the path, not
     * the JSON.
     */
    public void putCmdJson(String saveCmd) {
        data = getFolder() + "cmddata.json";
        FileUtils.writeText(saveCmd, data);
    }

    public String getCmdJson() {
        if (data == null) return null;
        // inline JSON is moved to a file and returned as is
        if (data.startsWith("{")) {
            // Keeps the JSON before putCmdJson replaces data with the file path.
            String old = data;
            putCmdJson(data);
            return old;
        }
        return FileUtils.readText(data);
    }

    public Long getVId() {
        return this.vId;
    }

    public void setVId(Long vId) {
        this.vId = vId;
    }

    public String getCreated_at() {
        return this.created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getUpdated_at() {
        return this.updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public String getUser_id() {
        return this.user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public int getPage_count() {
        return this.page_count;
    }

    public void setPage_count(int page_count) {
        this.page_count = page_count;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getId() {
        return this.id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getTime() {
        return this.time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * A cover starting with the server upload prefix becomes a URL on the base URL; any other
     * value is a file name in the local folder. cover_path must not be null.
     */
    public String getCover_path_intact() {
        if (cover_path.startsWith("storage/uploads/notes/")) {
            return UserManager.getBaseUrl() + cover_path;
        } else {
            return getFolder() + cover_path;
        }
    }

    public String getCover_path() {
        return this.cover_path;
    }

    public void setCover_path(String cover_path) {
        this.cover_path = cover_path;
    }

    public int getScreen_put() {
        return this.screen_put;
    }

    public void setScreen_put(int screen_put) {
        this.screen_put = screen_put;
    }

    public int getRead() {
        return this.read;
    }

    public void setRead(int read) {
        this.read = read;
    }

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getData() {
        return this.data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getSaveFolder() {
        // The first call on a record without a folder stores the current time in millis as its
        // name, so later calls and getFolder reuse that name.
        if (saveFolder == null) saveFolder = TimeUtils.getCurrentTimeMillisString();
        return this.saveFolder;
    }

    public void setSaveFolder(String saveFolder) {
        this.saveFolder = saveFolder;
    }

    public String getIdMappingName() {
        return this.idMappingName;
    }

    public void setIdMappingName(String idMappingName) {
        this.idMappingName = idMappingName;
    }

    public String getIdMappingNamePath() {
        return this.idMappingNamePath;
    }

    public void setIdMappingNamePath(String idMappingNamePath) {
        this.idMappingNamePath = idMappingNamePath;
    }

    public long getOldId() {
        return this.oldId;
    }

    public void setOldId(long oldId) {
        this.oldId = oldId;
    }

    public String getText() {
        return this.text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getIs_live() {
        return this.is_live;
    }

    public void setIs_live(int is_live) {
        this.is_live = is_live;
    }

    public int getNeedUpload() {
        return this.needUpload;
    }

    public void setNeedUpload(int needUpload) {
        this.needUpload = needUpload;
    }

    public int getIs_edit_other() {
        return this.is_edit_other;
    }

    public void setIs_edit_other(int is_edit_other) {
        this.is_edit_other = is_edit_other;
    }

    public int getIs_edit_self() {
        return this.is_edit_self;
    }

    public void setIs_edit_self(int is_edit_self) {
        this.is_edit_self = is_edit_self;
    }

}
