/*
 * Models a single data block of a note as a Parcelable record: a numeric id, three string keys,
 * millisecond timestamps and a page number. The key strings are stored and parcelled unchanged,
 * and nothing here checks or interprets them.
 */
package cn.valnolor.model.entity.note;

import android.os.Parcel;
import android.os.Parcelable;

/* 笔迹数据块 */
public class BlockEntity implements Parcelable {

    private Long blockId;
    private String noteKey;
    private String blockKey; // 笔迹数据key
    private String nextBlock; // 下个key
    /**
     * Millisecond wall-clock time taken when the object is created. Field initializers run in
     * declaration order, so updateTime on the next line starts equal to it.
     */
    private Long createTime = System.currentTimeMillis();
    private Long updateTime = createTime;
    private Long pageNumber = 0L; // 页码

    public BlockEntity() {
    }

    /**
     * Replaces every default, so passing null for the times or page number leaves them null rather
     * than the current time or zero.
     */
    public BlockEntity(Long blockId, String noteKey, String blockKey, String nextBlock,
                       Long createTime, Long updateTime, Long pageNumber) {
        this.blockId = blockId;
        this.noteKey = noteKey;
        this.blockKey = blockKey;
        this.nextBlock = nextBlock;
        this.createTime = createTime;
        this.updateTime = updateTime;
        this.pageNumber = pageNumber;
    }

    /**
     * Public, unlike the protected Parcel constructors of the other entities. It must read in the
     * order writeToParcel writes, and the Long fields use readValue so nulls survive.
     */
    public BlockEntity(Parcel in) {
        blockId = (Long) in.readValue(Long.class.getClassLoader());
        noteKey = in.readString();
        blockKey = in.readString();
        nextBlock = in.readString();
        createTime = (Long) in.readValue(Long.class.getClassLoader());
        updateTime = (Long) in.readValue(Long.class.getClassLoader());
        pageNumber = (Long) in.readValue(Long.class.getClassLoader());
    }

    public Long getBlockId() {
        return blockId;
    }

    public String getBlockKey() {
        return blockKey;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public String getNextBlock() {
        return nextBlock;
    }

    public String getNoteKey() {
        return noteKey;
    }

    public Long getPageNumber() {
        return pageNumber;
    }

    public Long getUpdateTime() {
        return updateTime;
    }

    public void setBlockId(Long blockId) {
        this.blockId = blockId;
    }

    public void setBlockKey(String blockKey) {
        this.blockKey = blockKey;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public void setNextBlock(String nextBlock) {
        this.nextBlock = nextBlock;
    }

    public void setNoteKey(String noteKey) {
        this.noteKey = noteKey;
    }

    public void setPageNumber(Long pageNumber) {
        this.pageNumber = pageNumber;
    }

    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the Long fields with writeValue so null ids or times round-trip. The three keys use
     * writeString, which also accepts null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(blockId);
        dest.writeString(noteKey);
        dest.writeString(blockKey);
        dest.writeString(nextBlock);
        dest.writeValue(createTime);
        dest.writeValue(updateTime);
        dest.writeValue(pageNumber);
    }

    public static final Parcelable.Creator<BlockEntity> CREATOR = new Parcelable.Creator<BlockEntity>() {
        @Override
        public BlockEntity createFromParcel(Parcel in) {
            return new BlockEntity(in);
        }

        @Override
        public BlockEntity[] newArray(int size) {
            return new BlockEntity[size];
        }
    };
}
