/*
 * Stores and finds VideoBean rows in the shared greenDAO session from DbManager. Rows are keyed by
 * getQueryKey: a key that parses to a positive number matches Id, and any other non-empty key
 * matches Created_at. Inserts go through upsert, which deletes any row with that key and inserts
 * the new bean, optionally carrying local fields over. List queries return only rows owned by the
 * current user or the guest user id, newest Created_at first.
 */
package com.seldato.book.d;

import android.text.TextUtils;

import com.log.util.LogUtils;
import com.seldato.book.bean.DaoSession;
import com.seldato.book.bean.VideoBean;
import com.seldato.book.bean.VideoBeanDao;
import com.seldato.book.c.StyleConfig;
import com.seldato.book.mgr.UbApp;
import com.seldato.book.mgr.UserManager;
import com.seldato.book.utils.StringUtil;

import java.util.List;

import org.greenrobot.greendao.query.WhereCondition;

public class VideoDbManager {
    /**
     * Created eagerly when the class loads, and that constructor also sets DbManager's context.
     */
    private static volatile VideoDbManager instance = new VideoDbManager();
    private DaoSession session;

    public static VideoDbManager getInstance() {
        if (instance == null) {
            //加锁，防止多线程访问
            synchronized (VideoDbManager.class) {
                if (instance == null) {
                    instance = new VideoDbManager();
                }
            }
        }
        return instance;
    }


    /**
     * DbManager needs the application context before getSession can open the database.
     */
    private VideoDbManager() {
        DbManager manager = DbManager.getInstance();
        manager.setContext(UbApp.getContext());
        session = manager.getSession();
    }


    // 插入VideoBean对象
    public boolean insertVideo(VideoBean bean) {
        long result = session.getVideoBeanDao().insert(bean);
        // A returned row id of -1 maps to false; any other id maps to true.
        return result == -1 ? false : true;
    }

    // 批量插入VideoBean对象，已存在时保留本地数据
    public void insertAll(List<VideoBean> videos) {
        // All upserts run in one transaction, so if any of them throws, the whole batch is rolled
        // back.
        session.runInTx(new Runnable() {
            @Override
            public void run() {
                for (VideoBean video : videos) {

                    // Passing true keeps the local fields of a row that already exists, even
                    // though the comment on insertOrReplace says otherwise.
                    upsert(video, true);
                }
            }
        });
    }

    // 存在VideoBean对象时，覆盖它
    public boolean insertOrReplace(VideoBean video) {
        return upsert(video, false);
    }

    /**
     * A new row gets the current user id. An existing row keeps its original owner, even when
     * keepLocalFields is false.
     */
    private boolean upsert(VideoBean bean, boolean keepLocalFields) {
        VideoBean old = findByKey(bean.getQueryKey());
        if (old == null) {
            bean.setUser_id(UserManager.getCurrentUserId());
            return insertVideo(bean);
        }
        // Any existing row is deleted and then re-inserted, so the old row disappears even when
        // keepLocalFields is false.
        deleteVideo(old);
        bean.setUser_id(old.getUser_id());
        if (keepLocalFields) {
            bean.setText(old.getText());
            bean.setData(old.getData());
            bean.setOldId(old.getOldId());
            bean.setUser_id(old.getUser_id());
            bean.setNeedUpload(old.getNeedUpload());
            bean.setSaveFolder(old.getSaveFolder());
            bean.setIdMappingName(old.getIdMappingName());
            bean.setIdMappingNamePath(old.getIdMappingNamePath());
            // Example: stored updated_at "A" and incoming "B" give is_edit_other 1. Equal strings,
            // or both null, give 0.
            boolean isEditByOther = !TextUtils.equals(old.getUpdated_at(),bean.getUpdated_at());
            bean.setIs_edit_other(isEditByOther ? 1 : 0);
            bean.setIs_edit_self(old.getIs_edit_self());
            // Tests the needUpload flag copied from the old row. Only when it is 1 is the old
            // cover_path kept; otherwise the incoming cover_path stays.
            if(bean.getNeedUpload()==1) {
                bean.setCover_path(old.getCover_path());
            }
        }
        return insertVideo(bean);
    }

    //更新对象
    public boolean updateVideo(VideoBean bean) {
        boolean flag = false;
        try {
            //按照id更新
            session.getVideoBeanDao().update(bean);
            flag = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtils.info(flag);
        return flag;
    }

    // 根据视频ID删除数据
    public void deleteByIds(List<Long> videoIds) {
        // A null list does nothing. Each id is deleted inside its own try, so a failure on one id
        // does not stop the rest. Cached entity objects in the session are left in place.
        if (videoIds == null) return;
        for (long id :videoIds) {
            try {
                // 删除数据库缓存
                session.getVideoBeanDao().queryBuilder().where(VideoBeanDao.Properties.Id.eq(id)).buildDelete().executeDeleteWithoutDetachingEntities();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    // 删除VideoBean对象
    public boolean deleteVideo(VideoBean video) {
        boolean flag = false;
        if (video == null) return false;
        try {
            // 删除数据库缓存
            long id = StringUtil.parseLongOrZero(video.getQueryKey());
            // Uses the same key rule as findByKey, but the fallback matches the bean's own
            // created_at. For example, key "42" deletes Id 42.
            WhereCondition prop = id > 0 ? VideoBeanDao.Properties.Id.eq(id) : VideoBeanDao.Properties.Created_at.eq(video.getCreated_at());
            session.getVideoBeanDao().queryBuilder().where(prop).buildDelete().executeDeleteWithoutDetachingEntities();
            flag = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    // 条件查询VideoBean对象
    public List<VideoBean> queryVideos(WhereCondition prop) {
        // prop is ANDed with an OR of the two owner ids.
        return session.queryBuilder(VideoBean.class)
                .where(prop)
                .whereOr(VideoBeanDao.Properties.User_id.eq(UserManager.getCurrentUserId()), VideoBeanDao.Properties.User_id.eq(StyleConfig.guestUserId))
                .orderDesc(VideoBeanDao.Properties.Created_at).list();
    }
    // 条件查询VideoBean对象
    public List<VideoBean> queryVideosRange(WhereCondition propMin, WhereCondition propMax) {
        // Both bound conditions must hold, together with the owner filter.
        return session.queryBuilder(VideoBean.class)
                .where(propMin)
                .where(propMax)
                .whereOr(VideoBeanDao.Properties.User_id.eq(UserManager.getCurrentUserId()), VideoBeanDao.Properties.User_id.eq(StyleConfig.guestUserId))
                .orderDesc(VideoBeanDao.Properties.Created_at).list();
    }

    // 条件查询VideoBean对象
    public List<VideoBean> searchByTitle(String key) {
        // The key is wrapped in % for a substring LIKE, so % or _ inside the key still act as
        // wildcards.
        return session.queryBuilder(VideoBean.class)
                .where(VideoBeanDao.Properties.Title.like("%" + key + "%"))
                .whereOr(VideoBeanDao.Properties.User_id.eq(UserManager.getCurrentUserId()), VideoBeanDao.Properties.User_id.eq(StyleConfig.guestUserId))
                .orderDesc(VideoBeanDao.Properties.Created_at).list();
    }

    // 查询VideoBean对象
    public VideoBean findByKey(String key) {
        // Unlike the list queries, no owner filter applies here. Example: "17" matches Id 17, any
        // other non-empty key matches Created_at, and an empty or null key returns null. When
        // several rows match, the first returned is used.
        long id = StringUtil.parseLongOrZero(key);
        VideoBean found = null;
        WhereCondition condition;
        if (id > 0) {
            condition = VideoBeanDao.Properties.Id.eq(id);
        } else {
            if (TextUtils.isEmpty(key)) return null;
            condition = VideoBeanDao.Properties.Created_at.eq(key);
        }
        List<VideoBean> rows = session.queryBuilder(VideoBean.class).where(condition).list();
        if (rows.size() > 1) {
            LogUtils.debug("---------------------这恶多相同的id/createTime的VideoBean");
        }
        if (rows != null && rows.size() != 0) {
            found = rows.get(0);
        }
        return found;
    }


}
