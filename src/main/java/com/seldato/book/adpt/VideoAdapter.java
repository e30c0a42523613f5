/*
 * Binds video records to recycled list rows and keeps those rows in step with the local video
 * database. Each bind sizes the cover area, fills in the title, time, duration or page count and
 * read mark, and starts an upload when the record still needs one while the user is logged in and
 * the network is up. Taps on the play area, share button and operations button all go to
 * onChildClick. From there the user reaches playback, a share popup, or an operations dialog for
 * rename, delete, re-edit or recognition. The add, remove, refresh and markRead methods find rows
 * by query key, and uploadingKeys is shared between binding and the upload callbacks so each key
 * has at most one upload running from this adapter.
 */
package com.seldato.book.adpt;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.log.util.LogUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.seldato.book.R;
import com.seldato.book.adpt.holder.VideoHolder;
import com.seldato.book.act.RecogniseActivity;
import com.seldato.book.bean.Result;
import com.seldato.book.bean.UploadBean;
import com.seldato.book.bean.VideoBean;
import com.seldato.book.callback.CodeListener;
import com.seldato.book.callback.ResultListener;
import com.seldato.book.d.VideoDbManager;
import com.seldato.book.holder.NamedValue;
import com.seldato.book.mgr.MessageDispatcher;
import com.seldato.book.mgr.RequestLimiter;
import com.seldato.book.mgr.StoragePaths;
import com.seldato.book.mgr.UserManager;
import com.seldato.book.mgr.VideoEditor;
import com.seldato.book.net.HttpApi;
import com.seldato.book.net.ParamsBuilder;
import com.seldato.book.ui.circleprogress.WaterWaveProgress;
import com.seldato.book.ui.dialog.AppDialog;
import com.seldato.book.ui.dialog.BindTipDialog;
import com.seldato.book.ui.pop.OperationDialog;
import com.seldato.book.ui.pop.VideoMorePop;
import com.seldato.book.utils.ImageOptionsFactory;
import com.seldato.book.utils.NetworkUtils;
import com.seldato.book.utils.TimeUtils;
import com.seldato.book.utils.AppUtils;
import com.seldato.book.video.play.PlayWebActivity;
import com.seldato.book.video.rec.RecActivity;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class VideoAdapter extends BaseQuickAdapter<VideoBean, VideoHolder> {

    /**
     * Used as the context for strings, dialogs, the screen width lookup and starting other
     * screens.
     */
    private Activity activity;
    //视频封面图尺寸的统一
    private ImageOptions imageOptions;
    /**
     * Read once when the adapter is built; setPlayLayoutSize sizes every row from it.
     */
    private int screenWidth;
    /**
     * Created the first time a recognition choice is made without a bound pen, then reused for
     * later taps.
     */
    private BindTipDialog bindTipDialog;
    /**
     * Query keys of videos whose upload request is in flight; uploadVideo adds a key, and the
     * success or failure callback removes it.
     */
    private final Set<String> uploadingKeys = new HashSet<>();

    public VideoAdapter(Activity activity, List<VideoBean> data) {
        // Rows use the i_video_list layout, and the base adapter creates a VideoHolder for each
        // one.
        super(R.layout.i_video_list, data);
        this.activity = activity;
        imageOptions = ImageOptionsFactory.createImageOptions(R.dimen.dp170, R.dimen.dp240);
        screenWidth = AppUtils.getScreenWidth(this.activity);
        setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The reported position is used directly as an index into mData to find the tapped
                // record.
                onChildClick(view, mData.get(position));
            }
        });
    }

    /**
     * Returns true when the backing list is null or has no entries.
     */
    public boolean isListEmpty() {
        return mData == null || mData.size() <= 0;
    }

    @Override
    protected void convert(VideoHolder helper, VideoBean video) {
        if (video == null || helper == null) return;
        setPlayLayoutSize(helper, video.getScreen_put());
        // Only views registered here pass their taps to the child-click listener set in the
        // constructor.
        helper.addOnClickListener(R.id.play_layout)
                .addOnClickListener(R.id.share_ib)
                .addOnClickListener(R.id.operate_ib);
        //判断是否为直播
        helper.iv_live.setVisibility(video.getIs_live() == 1 ? View.VISIBLE : View.GONE);
        helper.titleTV.setText(video.getTitle());
        helper.timeTV.setText(video.getCreated_at());
        // For a video, seconds become milliseconds before formatting, so a time of 75 becomes
        // 75000; for any other record the page count is shown followed by the video_page string.
        helper.durationTV.setText(video.isVideo() ? TimeUtils.formatClockTime(video.getTime() * 1000L) : (video.getPage_count() + activity.getString(R.string.video_page)));
        helper.readIV.setImageResource(video.isRead() ? R.drawable.icon_readed_bg : R.drawable.icon_unread_bg);
        // Hidden on every bind because holders are recycled. uploadVideo checks uploadingKeys to
        // decide whether an upload is already running for the video.
        helper.mProgress.setVisibility(View.GONE);
        //当已经登录，网络可用，并且需要上传时
        if (UserManager.isLoggedIn() && NetworkUtils.isNetworkAvailable(activity) && video.needUpload()) {
            // The upload flag is cleared only on success, so after a failure the upload starts
            // again the next time this row is bound.
            uploadVideo(helper.timeTV, helper.mProgress, video);
        }
        // Every cover is loaded with the same image options, so all covers get the same size.
        x.image().bind(helper.coverIV, video.getCover_path_intact(), imageOptions);
    }

    //设置视频区域大小,默认宽高比约为1.4
    private void setPlayLayoutSize(VideoHolder helper, int screenPut) {
        //视频容器宽度为屏幕宽度的48%
        int width = (int) (screenWidth * 0.48f);
        // With screenWidth 1080 the width is 518 (from 518.4); a record with SP_P stays square at
        // 518 by 518, and any other record gets height 362 (518 × 0.7 = 362.6, truncated).
        int height = width;
        if (screenPut != VideoBean.SP_P) {
            height = (int) (width * 0.7f);
        }
        // The existing layout params are changed and set again so the container lays out at the
        // new size.
        ViewGroup.LayoutParams layoutParams = helper.rl_play.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        helper.rl_play.setLayoutParams(layoutParams);
    }

    /**
     * uploadingKeys acts as the in-flight flag for each video, keyed by its query key.
     * synchronized serializes callers on this adapter.
     */
    private synchronized void uploadVideo(final TextView timeTV, final WaterWaveProgress mProgress, final VideoBean video) {
        //上传正在进行中
        if (!uploadingKeys.add(video.getQueryKey())) {
            // Set.add returns false when the key is already present, so binding the same video
            // again during an upload starts no second request.
            return;
        }
        // The progress view may still show a value from an earlier bind, so it is reset before it
        // is shown.
        mProgress.reset();
        mProgress.setVisibility(View.VISIBLE);
        timeTV.setText(R.string.video_upload);
        final String dir = StoragePaths.getRootPath();
        // The full address is the video's route with "/save" appended, and the bare "/save" is
        // passed separately as the request's first argument.
        String url = video.getRoute() + "/save";
        LogUtils.d("Folder--------->" + video.getSaveFolder());
        HttpApi.requestJson("/save", url, ParamsBuilder.videoUploadParams(dir, video), new ResultListener() {
            @Override
            public void respSucc(String url, int flag, Result result) {
                // The server's video id is copied onto the record, the upload and edit flags are
                // cleared, and the record is saved, so needUpload is false on the next bind and no
                // new upload starts.
                UploadBean uploadBean = JSON.parseObject(result.data, UploadBean.class);
                video.setId(uploadBean.video_id);
                video.setNeedUpload(0);
                video.setIs_edit_self(0);
                VideoDbManager.getInstance().updateVideo(video);
                uploadingKeys.remove(video.getQueryKey());
                timeTV.setText(video.getCreated_at());
                mProgress.setVisibility(View.GONE);
            }

            @Override
            public void onUploadProgress(int percent) {
                // Progress updates only touch the view when it is non-null.
                if (mProgress != null) {
                    mProgress.setProgress(percent);
                }
            }

            @Override
            public void respFail(String msg) {
                // Clearing the key lets a later bind try the upload again; the time text is
                // replaced by the failure message until then.
                uploadingKeys.remove(video.getQueryKey());
                timeTV.setText(R.string.video_upload_fail);
                mProgress.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Ignores the tap when RequestLimiter reports clicks that are too frequent. Otherwise it picks
     * an action from the tapped view's id and, for the operations button, a menu that fits the
     * record.
     */
    public void onChildClick(View view, final VideoBean video) {
        //判断是否快速点击
        if (RequestLimiter.getInstance().isTooFrequent()) {
            return;
        }
        // Icons and labels are parallel arrays, so entry i of each describes the same menu item;
        // these five-entry defaults, which include re-edit, are kept for records that are neither
        // live nor video.
        int[] operateIcons = new int[]{R.drawable.icon_share, R.drawable.icon_edit, R.drawable.icon_rename, R.drawable.icon_del, R.drawable.icon_cancel};
        int[] operateStr = new int[]{R.string.video_share, R.string.video_reedit, R.string.video_rename, R.string.video_del, R.string.cancel};
        switch (view.getId()) {
            case R.id.play_layout:
                if (video.getIs_live() == 1) {//直播
                    RecActivity.openLive(activity, video);
                } else {//播放
                    PlayWebActivity.play(activity, video);
                }

                break;
            case R.id.share_ib:
                // Opens the same share popup as the share entry in the operations menu.
                new VideoMorePop(activity, video, false).show();
                break;
            case R.id.operate_ib:
                if (video.getIs_live() == 1) {//直播
                    // A live record gets three entries: rename, delete and cancel.
                    operateIcons = new int[]{R.drawable.icon_rename, R.drawable.icon_del, R.drawable.icon_cancel};
                    operateStr = new int[]{R.string.video_rename, R.string.video_del, R.string.cancel};
                } else {
                    if (video.isVideo()) {
                        // A recorded video gets four entries: share, rename, delete and cancel,
                        // with no re-edit.
                        operateIcons = new int[]{R.drawable.icon_share, R.drawable.icon_rename, R.drawable.icon_del, R.drawable.icon_cancel};
                        operateStr = new int[]{R.string.video_share, R.string.video_rename, R.string.video_del, R.string.cancel};
                    }
                }
                new OperationDialog(activity, operateIcons, operateStr).setOperationListener(new CodeListener() {
                    @Override
                    public void onCode(int itemCode) {
                        // The chosen entry is matched by its label's string resource id; cancel
                        // has no case here, so it does nothing in this listener.
                        switch (itemCode) {
                            case R.string.video_reedit:
                                RecActivity.reEdit(activity, video);
                                break;
                            case R.string.video_rename:
                                showRenameDialog(video);
                                break;
                            case R.string.video_del:
                                showDeleteDialog(video);
                                break;
                            case R.string.video_share:
                                new VideoMorePop(activity, video, false).show();
                                break;
                            case R.string.video_rgs:
                                // Recognition needs a bound pen; without one the bind tip dialog
                                // is shown and the handler returns before starting any screen.
                                if (!UserManager.hasBoundPen()) {
                                    if (bindTipDialog == null) {
                                        bindTipDialog = new BindTipDialog(activity);
                                    }
                                    bindTipDialog.show();
                                    return;
                                }
                                // The recognition screen receives the video's query key under the
                                // extra name "extra_key_video_queryKey".
                                activity.startActivity(new Intent(activity, RecogniseActivity.class).putExtra("extra_key_video_queryKey", video.getQueryKey()));
                                break;
                        }
                    }
                }).show();
                break;
        }
    }

    /**
     * Opens a dialog prefilled with the current title. dismiss() is called explicitly only after a
     * title is accepted, so a rejected entry leaves the dialog open.
     */
    private void showRenameDialog(final VideoBean video) {
        final AppDialog dialog = new AppDialog(activity);
        dialog.setTitle(R.string.video_rename);
        dialog.setInput(video.getTitle());
        dialog.setRightButtonWithDismiss(R.string.confirm, false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String newTitle = dialog.getInputText();
                // Input equal to the dialog's hint counts as no title, so a toast asks for one and
                // nothing is renamed.
                if (TextUtils.equals(newTitle, dialog.getInputHint())) {
                    MessageDispatcher.showToast(R.string.video_input_title);
                    return;
                }
                // The new title is set on the in-memory record before VideoEditor performs the
                // rename.
                video.setTitle(newTitle);
                renameVideo(video);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void showDeleteDialog(final VideoBean video) {
        // Asks for confirmation first, then deletes through VideoEditor.
        new AppDialog(activity)
                .setContent(R.string.video_del_hint)
                .setLeftButtonText(R.string.cancel)
                .setRightButtonWithDismiss(R.string.confirm, true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteVideo(video);
                    }
                })
                .show();
    }

    private void renameVideo(final VideoBean video) {
        new VideoEditor(video).rename();
    }

    private void deleteVideo(VideoBean video) {
        new VideoEditor(video).delete();
    }
    //--------------------------视频和其他界面的同步更新--------------------------------//

    /**
     * 添加实例对象，因为新建是添加到顶部
     */
    public void addVideo(String queryKey) {
        // Loads the record from the database by key and ignores the call if none is found; new
        // records go to index 0 so they appear first.
        VideoBean video = VideoDbManager.getInstance().findByKey(queryKey);
        if (video == null) return;
        mData.add(0, video);
        notifyDataSetChanged();
    }

    public void removeVideo(String queryKey) {
        // The loop breaks right after removing the first match, because removing from mData inside
        // a for-each and then continuing would throw ConcurrentModificationException.
        for (VideoBean video : mData) {
            if (video.isSelf(queryKey)) {
                mData.remove(video);
                break;
            }
        }
        notifyDataSetChanged();
        // When the last row is removed, a NamedValue event is posted so other parts of the app can
        // react to the empty list.
        if (mData.isEmpty()) {
            EventBus.getDefault().post(new NamedValue("eventbus_videolist_update"));
        }
    }

    /**
     * 刷新实例对象
     */
    public void refreshVideo(String queryKey) {
        // Reloads the record from the database and puts it back at the same index, so the row
        // keeps its position. Nothing happens if the record is absent from the database or from
        // the list.
        VideoBean video = VideoDbManager.getInstance().findByKey(queryKey);
        if (video == null) return;
        int targetIndex = -1;
        for (int i = 0; i < mData.size(); i++) {
            if (video.isSelf(mData.get(i).getQueryKey())) {
                targetIndex = i;
                break;
            }
        }
        if (targetIndex == -1) return;

        // The list entry is replaced with the freshly loaded object because the old object in
        // mData holds stale values.
        mData.remove(targetIndex);
        mData.add(targetIndex, video);
        notifyDataSetChanged();
    }

    /**
     * Marks the first record with this key as read, saves it, and redraws only that row.
     */
    public void markRead(String queryKey) {
        for (VideoBean video : mData) {
            if (video.isSelf(queryKey)) {
                video.setRead(VideoBean.READ_YES);
                VideoDbManager.getInstance().updateVideo(video);
                // Adapter positions include header views, so the header count is added to the data
                // index; with one header, data index 3 is redrawn at position 4.
                notifyItemChanged(mData.indexOf(video) + getHeaderLayoutCount());
                break;
            }
        }
    }
}
