/*
 * Deletes or renames one video, choosing a local-only path when video.needUpload() is true and a
 * server request otherwise. Both paths end by updating the local database, showing a toast and
 * posting an EventBus NamedValue keyed by the video's query key so that other screens can refresh.
 * On the server path the local changes happen only inside the success callback, so a failed
 * request leaves the database and files as they were.
 */
package com.seldato.book.mgr;

import android.content.Context;

import com.seldato.book.R;
import com.seldato.book.bean.Result;
import com.seldato.book.bean.VideoBean;
import com.seldato.book.callback.ResponseCallback;
import com.seldato.book.d.VideoDbManager;
import com.seldato.book.holder.NamedValue;
import com.seldato.book.net.HttpApi;
import com.seldato.book.net.ParamsBuilder;
import com.seldato.book.utils.AppUtils;

import org.greenrobot.eventbus.EventBus;

public class VideoEditor {
    private VideoBean video;
    private Context context;

    public VideoEditor(VideoBean video) {
        this.video = video;
        this.context = UbApp.getContext();
    }

    private void postRemoveEvent(String videoId) {
        EventBus.getDefault().post(new NamedValue("eventbus_note_remove", videoId));
    }

    private void postUpdateEvent(String videoId) {
        EventBus.getDefault().post(new NamedValue("eventbus_note_update", videoId));
    }

    public void delete() {
        // A video that still needs upload is treated as existing only locally, so only the
        // database row and the save folder are removed, with no request.
        if (video.needUpload()) {
            if (VideoDbManager.getInstance().deleteVideo(video)) {
                UserManager.deleteUserFolder(video.getSaveFolder());
                MessageDispatcher.showToast(R.string.video_del_suc);
                postRemoveEvent(video.getQueryKey());
            } else {
                MessageDispatcher.showToast(R.string.video_del_fail);
            }
        } else {
            // handleNetError returning true stops the delete before any progress is shown or a
            // request is made.
            if (AppUtils.handleNetError(context)) {
                return;
            }

            MessageDispatcher.showProgress(R.string.video_deling);
            // Builds the path as route/del/id; on success the database row and save folder are
            // removed in the same order as on the local path.
            String delUrl = video.getRoute() + "/del/" + video.getId();
            HttpApi.requestWithLoading(delUrl, ParamsBuilder.sessionParams(), new ResponseCallback() {
                @Override
                public void respSucc(String msg, int code, Result result) {
                    VideoDbManager.getInstance().deleteVideo(video);
                    UserManager.deleteUserFolder(video.getSaveFolder());
                    MessageDispatcher.showToast(R.string.video_del_suc);
                    postRemoveEvent(video.getQueryKey());
                }

                @Override
                public void respFail(String msg) {
                    MessageDispatcher.showToast(R.string.video_del_fail);
                }
            });
        }
    }

    public void rename() {
        // Local rename relies on the new title already being set on the video, because
        // insertOrReplace stores the whole bean.
        if (video.needUpload()) {
            if (VideoDbManager.getInstance().insertOrReplace(video)) {
                MessageDispatcher.showToast(R.string.modify_suc_rename);
                postUpdateEvent(video.getQueryKey());
            } else {
                MessageDispatcher.showToast(R.string.video_rename_fail);
            }
        } else {
            if (AppUtils.handleNetError(context)) {
                return;
            }

            MessageDispatcher.showProgress(R.string.modifyin);
            // The title is sent as a request parameter and written to the database only after the
            // server accepts it.
            String renameUrl = video.getRoute() + "/rename/" + video.getId();
            HttpApi.requestWithLoading(renameUrl, ParamsBuilder.titleParams(video.getTitle()), new ResponseCallback() {
                @Override
                public void respSucc(String msg, int code, Result result) {
                    MessageDispatcher.showToast(R.string.modify_suc_rename);
                    VideoDbManager.getInstance().insertOrReplace(video);
                    postUpdateEvent(video.getQueryKey());
                }

                @Override
                public void respFail(String msg) {
                    MessageDispatcher.showToast(R.string.modify_fail);
                }
            });
        }
    }
}
