/*
 * Plain data holder for a note: its key, title, owning user key and creation and update times.
 * Setters accept any value, null included, and getters return it unchanged.
 */
package cn.valnolor.model.entity.trails;

import java.util.Date;

public class Note {
    private Date createTime;
    /**
     * Block objects carry a field of the same name.
     */
    private String noteKey;
    private String title;
    private Date updateTime;
    private String userKey;

    public Date getCreateTime() {
        return createTime;
    }

    public String getNoteKey() {
        return noteKey;
    }

    public String getTitle() {
        return title;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public String getUserKey() {
        return userKey;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public void setNoteKey(String noteKey) {
        this.noteKey = noteKey;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    public void setUserKey(String userKey) {
        this.userKey = userKey;
    }
}
