/*
 * Plain data holder for one block record: two string keys, target, outcome and handle strings, and
 * three timestamps. It has no logic, since every getter returns the field as stored and every
 * setter overwrites it without checks, so nulls pass through unchanged.
 */
package cn.valnolor.model.entity.trails;

import java.util.Date;

public class Block {
    /**
     * Shares its name with the key field of Note, but nothing in this class checks that such a
     * note exists.
     */
    private String noteKey;
    private String blockKey;
    private String target;
    private String outcome;
    private String handle;
    private Date createTime;
    private Date updateTime;
    /**
     * Stands apart from createTime and updateTime; no method here derives one timestamp from
     * another.
     */
    private Date recogTime;

    public String getBlockKey() {
        return blockKey;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public String getHandle() {
        return handle;
    }

    public String getNoteKey() {
        return noteKey;
    }

    public String getOutcome() {
        return outcome;
    }

    public Date getRecogTime() {
        return recogTime;
    }

    public String getTarget() {
        return target;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setBlockKey(String blockKey) {
        this.blockKey = blockKey;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public void setHandle(String handle) {
        this.handle = handle;
    }

    public void setNoteKey(String noteKey) {
        this.noteKey = noteKey;
    }

    public void setOutcome(String outcome) {
        this.outcome = outcome;
    }

    public void setRecogTime(Date recogTime) {
        this.recogTime = recogTime;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }
}
