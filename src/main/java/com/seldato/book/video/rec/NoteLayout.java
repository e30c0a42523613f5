/*
 * Runs the note recording screen. It binds views from the inflated layout, builds a NoteOperator
 * over the note group, and wires the buttons to undo/redo, mute, record/pause, paging, rotate and
 * back. Two presenters set the mode, reedit (editPresenter) or live (presenter), and are checked
 * in that order. The mode picks the save path, the orientation rule, which controls are visible
 * and how the VideoBean is built. Worker threads load images and PDF pages and save the note,
 * reporting back only through handler messages, so note and view changes run on the thread that
 * built this object. setupView must run before any button, callback or save, because it creates
 * noteOperator.
 */
package com.seldato.book.video.rec;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.seldato.book.R;
import com.seldato.book.bean.VideoBean;
import com.seldato.book.bean.cmd.HeadBody;
import com.seldato.book.d.VideoDbManager;
import com.seldato.book.holder.NamedValue;
import com.seldato.book.mgr.MessageDispatcher;
import com.seldato.book.mgr.StoragePaths;
import com.seldato.book.mgr.UserManager;
import com.seldato.book.net.HttpHelper;
import com.seldato.book.ui.layout.RecCrowdLayout;
import com.seldato.book.ui.layout.RecHorizontalLayout;
import com.seldato.book.ui.layout.RecOneOpLayout;
import com.seldato.book.ui.layout.RecOperateLayout;
import com.seldato.book.ui.pop.RecPagePop;
import com.seldato.book.ui.pop.SavePop;
import com.seldato.book.ui.view.RecButton;
import com.seldato.book.utils.AppUtils;
import com.seldato.book.utils.BitmapCompressor;
import com.seldato.book.utils.FileUtils;
import com.seldato.book.utils.PdfUtils;
import com.seldato.book.utils.PreferenceUtil;
import com.seldato.book.utils.TimeUtils;
import com.seldato.book.video.callback.PlayListener;
import com.seldato.book.video.callback.PlayStateListener;
import com.seldato.book.video.note.NoteOperator;
import com.seldato.book.video.ui.LNoteGroup;
import com.log.util.LogUtils;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.youme.voiceengine.api;

import io.reactivex.functions.Consumer;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class NoteLayout implements PlayListener, PlayStateListener {
    /**
     * Owning screen; its mCurrentOrientation drives REC_OTN, screen_put and the rotate button, and
     * its goBack ends every save or discard path.
     */
    private RecActivity activity;
    @BindView(R.id.noteGroup)
    LNoteGroup noteGroup;
    @BindView(R.id.operateLayout)
    RecOperateLayout operateLayout;
    @BindView(R.id.rollback_forward)
    RecHorizontalLayout rollback_forward;
    @BindView(R.id.share_live)
    RecHorizontalLayout share_live;
    @BindView(R.id.mic_rec)
    RecHorizontalLayout mic_rec;
    @BindView(R.id.page_layout)
    RecHorizontalLayout page_layout;
    @BindView(R.id.rb_back)
    RecOneOpLayout rb_back;
    @BindView(R.id.rb_rotate)
    RecOneOpLayout rb_rotate;
    @BindView(R.id.ll_rec_save_frist_hint)
    LinearLayout ll_rec_save_frist_hint;
    @BindView(R.id.img_layout)
    LinearLayout img_layout;
    @BindView(R.id.recCrowdLayout)
    RecCrowdLayout recCrowdLayout;

    private RxPermissions permissions;
    private AudioManager audioManager;
    /**
     * Set to true only by onNoteChanged and never cleared here; it decides whether back asks to
     * save and whether message 103 adds a page.
     */
    private boolean hasChanges = false;
    /**
     * Toggled by the mic button and pushed to both api.setMicrophoneMute and the system
     * AudioManager, so the two stay in step.
     */
    private boolean micMuted;
    /**
     * Null until setupView runs, and replaced with a new operator on every setupView, which
     * happens again after each rotation re-inflate.
     */
    private NoteOperator noteOperator;
    private RecEditPresenter editPresenter;
    private RecPresenter presenter;

    public NoteLayout(RecActivity activity) {
        this.activity = activity;
        this.permissions = new RxPermissions(activity);
        this.audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        this.editPresenter = new RecEditPresenter(activity, this);
        this.presenter = new RecPresenter(activity, this);
    }

    public NoteOperator getOperateMgr() {
        return noteOperator;
    }

    /**
     * Reedit and live modes follow their presenter's playing state. A fresh note reads
     * REC_OTN_MODE: 2 forces true, 3 forces false, and 1 or any other value falls back to REC_OTN
     * == 1. With nothing saved, REC_OTN defaults to 2 and the mode to 1, so the result is false
     * and RecActivity opens in portrait.
     */
    public boolean isOtnEnabled() {
        if (editPresenter.isReedit()) {
            return editPresenter.isPlaying();
        }
        if (presenter.isLiveMode()) {
            return presenter.isPlaying();
        }
        boolean otnOn = PreferenceUtil.loadIntOr(activity, "REC_OTN", 2) == 1;

        int otnMode = PreferenceUtil.loadIntOr(activity, "REC_OTN_MODE", 1);

        if (otnMode == 1) {
            return otnOn;
        } else if (otnMode == 2) {
            return true;
        } else if (otnMode == 3) {
            return false;
        }
        return otnOn;
    }

    /**
     * Removing timerRunnable stops it re-posting itself; noteOperator is null-checked because
     * setupView may never have run, for example if the landscape inflate never happened.
     */
    public void release() {
        handler.removeCallbacks(timerRunnable);
        if (presenter != null) presenter.cancel();
        if (editPresenter != null) editPresenter.cancel();
        if (noteOperator != null) {
            noteOperator.getVoiceHelper().getVoicePath();
            noteOperator.destroy();
        }
    }

    /**
     * Reedit and live reuse their presenter's folder; a fresh note gets the current time in
     * milliseconds as its path, so each new note gets a distinct one.
     */
    private String getSavePath() {
        if (editPresenter.isReedit()) {
            return editPresenter.getSaveFolder();
        }
        if (presenter.isLiveMode()) {
            return presenter.getSaveFolder();
        }
        return TimeUtils.getCurrentTimeMillisString();
    }

    /**
     * Resets the mode-dependent controls to visible so updateControlVisibility can hide them again
     * from a known state after a re-inflate.
     */
    private void showControls() {
        share_live.getLeftButton().setVisibility(View.VISIBLE);
        rb_rotate.setVisibility(View.VISIBLE);
        share_live.getLeftButton().setVisibility(View.VISIBLE);
        rb_rotate.setVisibility(View.VISIBLE);
    }

    /**
     * The share-live left button stays visible only when isOtnEnabled is false, the note is not
     * being reedited and dev mode is on. The rotate button stays only outside live and reedit
     * modes. The image layout and the share-live right button are always hidden.
     */
    private void updateControlVisibility() {
        showControls();
        img_layout.setVisibility(View.GONE);
        share_live.getRightButton().setVisibility(View.GONE);
        if (isOtnEnabled()) {
            share_live.getLeftButton().setVisibility(View.GONE);
        }
        if (presenter.isLiveMode()) {
            rb_rotate.setVisibility(View.GONE);
        }

        if (editPresenter.isReedit()) {
            share_live.getLeftButton().setVisibility(View.GONE);
            rb_rotate.setVisibility(View.GONE);
        }

        if (!AppUtils.isDevMode(activity)) {
            share_live.getLeftButton().setVisibility(View.GONE);
        }
    }

    /**
     * For a fresh note, stores the current orientation as REC_OTN (1 for landscape, 2 for
     * portrait), so with REC_OTN_MODE 1 the next new note opens in the same orientation.
     */
    private void saveOtnMode() {
        if (!presenter.isLiveMode() && !editPresenter.isReedit()) {
            PreferenceUtil.saveInt(activity, "REC_OTN", activity.mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE ? 1 : 2);
        }
    }

    /**
     * Called from RecActivity.inflateLayout, so it runs once per inflate and rebinds everything to
     * the new views. noteOperator is created first because operateLayout.init and every listener
     * below use it. editPresenter.switchMode runs before saveOtnMode and updateControlVisibility,
     * which both read the reedit and live flags.
     */
    public void setupView(View contentView) {
        ButterKnife.bind(this, contentView);

        noteOperator = new NoteOperator(activity, getSavePath(), noteGroup, img_layout, this);

        operateLayout.init(activity, noteOperator);

        presenter.bindViews(recCrowdLayout, share_live.getLeftButton());

        editPresenter.switchMode();

        saveOtnMode();

        updateControlVisibility();

        rb_back.setOnClickRecListener(new RecButton.OnClickRecListener() {
            @Override
            public void onClickRec(View v) {
                onBackPressed();
            }
        });

        rb_rotate.setOnClickRecListener(new RecButton.OnClickRecListener() {
            @Override
            public void onClickRec(View v) {
                // Clearing onChanged lets RecActivity.onConfigurationChanged handle the rotation
                // this request causes and re-inflate; while it is true, that handler returns
                // early.
                activity.onChanged = false;
                if (activity.mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            }
        });

        // Rollback and forward are applied to the note and to the recorder together so they stay
        // in step; onNoteChanged marks the note as changed.
        rollback_forward.getLeftButton().setOnClickRecListener(new RecButton.OnClickRecListener() {
            @Override
            public void onClickRec(View v) {
                noteOperator.undo(UserManager.getCurrentUserId());
                noteOperator.getRecorder().rollback();
                onNoteChanged();
            }
        });

        rollback_forward.getRightButton().setOnClickRecListener(new RecButton.OnClickRecListener() {
            @Override
            public void onClickRec(View v) {
                noteOperator.redo(UserManager.getCurrentUserId());
                noteOperator.getRecorder().forward();
                onNoteChanged();
            }
        });

        mic_rec.getLeftButton().setOnClickRecListener(new RecButton.OnClickRecListener() {
            @Override
            public void onClickRec(View v) {
                // The new mute state drives the icon, the button's enabled state, the voice engine
                // api and AudioManager all at once.
                micMuted = !micMuted;
                mic_rec.getLeftButton().setImageRes(micMuted ? R.drawable.icon_mic_focus : R.drawable.icon_mic_nor,
                        0);
                mic_rec.getLeftButton().setEnabled(micMuted);
                api.setMicrophoneMute(micMuted);
                audioManager.setMicrophoneMute(micMuted);
            }
        });

        mic_rec.getRightButton().setOnClickRecListener(new RecButton.OnClickRecListener() {
            @Override
            public void onClickRec(View v) {
                // A single button both starts and pauses, based on the recorder's current state.
                if (isRecording()) {
                    pauseRecording();
                } else {
                    startRecording();
                }
            }
        });

        // The label is 1-based, so this shows page index 0 after each setup.
        page_layout.setPage(1);

        page_layout.getLeftButton().setOnClickRecListener(new RecButton.OnClickRecListener() {
            @Override
            public void onClickRec(View v) {
                // The snapshot is taken before getPageSnapshots is read, so the list passed to the
                // pop includes the current page's latest state.
                noteOperator.takeSnapshot();
                pagePop.selectPage(noteOperator.getPageIndex());
                pagePop.showAbove(v, noteOperator.getPageSnapshots());
            }
        });

        page_layout.getRightButton().setOnClickRecListener(new RecButton.OnClickRecListener() {
            @Override
            public void onClickRec(View v) {
                // -1 asks goToPage for a new page after the last one.
                goToPage(-1);
            }
        });
        // Created after the listeners above; they only dereference pagePop when clicked, and by
        // then it exists.
        pagePop = new RecPagePop(activity);
        pagePop.setListener(new RecPagePop.PageListener() {
            @Override
            public void onPageSelected(int page) {
                // Picking a page switches to it and closes the pop; onPageAdd leaves the pop open.
                goToPage(page);
                pagePop.dismiss();
            }

            @Override
            public void onPageAdd() {
                goToPage(-1);
            }
        });
    }

    /**
     * -1 is replaced by getPageCount(), the index of the next new page; index 30
     * or above is ignored, so a note has at most 30 pages (0 to 29). The label is 1-based, so
     * index 0 shows as page 1.
     */
    private void goToPage(int page) {
        if (page == -1) {
            page = noteOperator.getPageCount();
        }
        if (page >= 30) return;

        // The page being left is snapshotted and the switch is logged in the recorder before
        // showPage changes the page. Example: with 3 pages, -1 becomes index 3 and the label shows
        // 4. With 30 pages, -1 becomes 30 and nothing happens.
        noteOperator.takeSnapshot();
        noteOperator.getRecorder().logPaging(page);
        noteOperator.showPage(page);
        page_layout.setPage(page + 1);
    }

    /**
     * Recreated in each setupView; listeners reach it through this field at click time.
     */
    private RecPagePop pagePop;

    /**
     * Live mode leaves through presenter.exit without the save flow; other modes go through
     * handleBack.
     */
    public void onBackPressed() {
        if (presenter.isLiveMode()) {
            presenter.exit();
        } else {
            handleBack();
        }
    }

    /**
     * With no change since the screen opened, it leaves without saving.
     */
    private void handleBack() {
        if (hasChanges) {
            showSaveDialog();
        } else {
            activity.goBack();
        }
    }

    /**
     * REV_SAVE_HINT (default true) decides whether to ask. When it is false, the note is saved at
     * once. In the dialog, choosing save shows the one-time hint panel the first time and saves
     * directly after that; choosing not to save leaves without saving.
     */
    private void showSaveDialog() {
        boolean showQuickSave = PreferenceUtil.loadBooleanOr(activity, "REV_SAVE_HINT", true);
        if (!showQuickSave) {
            saveNote();
            return;
        }

        new SavePop(activity).setListener(new SavePop.SaveListener() {
            @Override
            public void save(boolean save) {
                if (save) {
                    boolean firstQuickSave = PreferenceUtil.loadBooleanOr(activity, "REV_SAVE_HINT_FIRST", true);
                    if (firstQuickSave) {
                        showSaveHintFirst();
                    } else {
                        saveNote();
                    }
                } else {
                    activity.goBack();
                }
            }
        }).showAt(rb_back);
    }

    private void showSaveHintFirst() {
        // Cleared before the panel is shown, so the panel appears at most once. Both panel choices
        // save the note and differ only in whether later exits ask again.
        PreferenceUtil.saveBoolean(activity, "REV_SAVE_HINT_FIRST", false);
        ll_rec_save_frist_hint.setVisibility(View.VISIBLE);

        ll_rec_save_frist_hint.findViewById(R.id.tv_rec_save_hint_auto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PreferenceUtil.saveBoolean(activity, "REV_SAVE_HINT", false);
                saveNote();
            }
        });

        ll_rec_save_frist_hint.findViewById(R.id.tv_rec_save_hint_everytime).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PreferenceUtil.saveBoolean(activity, "REV_SAVE_HINT", true);
                saveNote();
            }
        });
    }

    @Override
    public void onNoteChanged() {
        // Only the first change has an effect; later calls return here.
        if (hasChanges) return;

        hasChanges = true;

        // Once the note has content, rotating is no longer offered, and the share-live left button
        // is hidden outside live mode.
        rb_rotate.setVisibility(View.GONE);
        if (!presenter.isLiveMode()) {
            share_live.getLeftButton().setVisibility(View.GONE);
        }
    }

    /**
     * undoCount is the number of steps that can be undone; 0 or less disables the button.
     */
    @Override
    public void onUndoCountChanged(int undoCount) {
        if (undoCount > 0) {
            rollback_forward.getLeftButton().setImageRes(R.drawable.icon_rollback_nor, R.drawable.icon_rollback_focus);
            rollback_forward.getLeftButton().setCanClickable(true);
        } else {
            rollback_forward.getLeftButton().setImageRes(R.drawable.icon_rollback, 0);
            rollback_forward.getLeftButton().setCanClickable(false);
        }
    }

    /**
     * Same rule as onUndoCountChanged, applied to the forward button and the redo count.
     */
    @Override
    public void onRedoCountChanged(int redoCount) {
        if (redoCount > 0) {
            rollback_forward.getRightButton().setImageRes(R.drawable.icon_forward_nor, R.drawable.icon_forward_focus);
            rollback_forward.getRightButton().setCanClickable(true);
        } else {
            rollback_forward.getRightButton().setImageRes(R.drawable.icon_forward, 0);
            rollback_forward.getRightButton().setCanClickable(false);
        }
    }

    /**
     * Shows the current user's page and records the time range in the recorder together with the
     * earlier page count and that page. It then syncs the page label and restores the operate
     * layout to that user's brush tool. When audio changed, the record button label shows the time
     * since the recorder's resume time.
     */
    @Override
    public void onRangeChanged(boolean audioChanged, long startTime, long endTime) {
        int oldPage = noteOperator.getPageCount();//先记录老的页数
        int currentPage = noteOperator.getUserPageIndex(UserManager.getCurrentUserId());
        noteOperator.showPage(currentPage);//显示page
        noteOperator.getRecorder().addRange(oldPage, currentPage, startTime, endTime);

        page_layout.setPage(currentPage + 1);
        operateLayout.restoreOperate(noteOperator.getBrushTool(UserManager.getCurrentUserId()).getToolType());
        if (audioChanged) {
            mic_rec.getRightButton().setImageRes(R.drawable.icon_rec_progress, 0);
            long time = System.currentTimeMillis() - noteOperator.getRecorder().getResumeTime();
            mic_rec.setTv(TimeUtils.formatTime(time, "mm:ss"));
        }
    }

    /**
     * Stopping the note always saves it through the normal save path.
     */
    @Override
    public void onStop() {
        saveNote();
    }

    /**
     * Created when NoteLayout is constructed in RecActivity.onCreate, so it runs on that thread;
     * worker threads in onActivityResult and saveNote reach the views only through it.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Save succeeded: obj is the query key and arg1 is is_edit_self. An add or update
                // event is posted on EventBus, then the screen closes.
                case 90:
                    String fileName = (String) msg.obj;
                    // arg1 of 0 marks a new note and posts the add event; any other value posts
                    // the update event.
                    boolean isNew = msg.arg1 ==    0;
                    MessageDispatcher.hideProgress();
                    EventBus.getDefault().post(new NamedValue(isNew ? "eventbus_note_add"
                            : "eventbus_note_update", fileName));
                    activity.goBack();
                    break;
                // Save failed: RESULT_CANCELED is set and the screen closes either way.
                case 100:
                    MessageDispatcher.hideProgress();
                    // sendEmptyMessage leaves arg1 at 0, so an empty cover or a thrown exception
                    // shows the failure toast; the null-bean path sends arg1 1 and skips it.
                    if (msg.arg1 == 0) {
                        MessageDispatcher.showToast(R.string.video_save_fail);
                    }
                    activity.setResult(Activity.RESULT_CANCELED);
                    activity.goBack();
                    break;
                // An image is ready: the bitmap and its file name from sendImageMessage are added
                // to the note under a random id, and the operate layout is reset.
                case 101:
                    Bitmap thumbBitmap = (Bitmap) msg.obj;
                    Bundle data = msg.getData();
                    String name = data.getString("filename");
                    noteOperator.addImage(thumbBitmap, name, HttpHelper.randomId());
                    operateLayout.resetOperate();
                    MessageDispatcher.hideProgress();
                    break;
                case 102:
                    MessageDispatcher.hideProgress();
                    MessageDispatcher.showToast(R.string.video_img_fail);
                    break;
                // Sent before each PDF page image; it adds a new page only once the note has
                // changes.
                case 103:
                    if (hasChanges) {
                        goToPage(-1);
                    }
                    break;
                // Sent once before a PDF's pages; it always adds a new page.
                case 104:
                    goToPage(-1);
                    break;
            }
        }
    };

    /**
     * Re-posts itself every second until pauseRecording or release removes it.
     */
    Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            updateTimer();
            handler.postDelayed(timerRunnable, 1000);
        }
    };

    /**
     * Elapsed time is the time since the last resume plus the duration recorded before it.
     * Example: a duration of 65000 ms and a resume 5000 ms ago give 70000 ms, shown with the
     * "mm:ss" pattern as 01:10.
     */
    public synchronized void updateTimer() {
        long time = System.currentTimeMillis() - noteOperator.getRecorder().getResumeTime() +
                noteOperator.getRecorder().getDuration();
        mic_rec.setTv(TimeUtils.formatTime(time, "mm:ss"));
    }

    private boolean isRecording() {
        return noteOperator.getRecorder().isRecording();
    }

    /**
     * Does nothing when not recording. Removing timerRunnable freezes the label at its last value.
     */
    public synchronized void pauseRecording() {
        if (isRecording()) {
            mic_rec.getRightButton().setImageRes(R.drawable.icon_rec_progress, 0);
            noteOperator.getVoiceHelper().pause();
            handler.removeCallbacks(timerRunnable);
        }
    }

    /**
     * RECORD_AUDIO is requested through RxPermissions, so recording starts later in the callback,
     * not on return. The label is reset to 00:00 only when nothing has been recorded yet, so a
     * resume keeps the total so far. The first timer tick comes after 1 second, and starting a
     * recording counts as a note change. A denied permission only shows a toast.
     */
    public synchronized void startRecording() {
        if (!isRecording()) {
            permissions.request(Manifest.permission.RECORD_AUDIO).subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean granted) {
                    if (granted) {
                        if (noteOperator.getRecorder().getDuration() == 0) {
                            mic_rec.setTv(TimeUtils.formatTime(0, "mm:ss"));
                        }
                        mic_rec.getRightButton().setImageRes(R.drawable.icon_rec_pause, 0);
                        noteOperator.getVoiceHelper().start();
                        handler.postDelayed(timerRunnable, 1000);
                        onNoteChanged();
                    } else {
                        MessageDispatcher.showToast(R.string.rec_permissions_no);
                    }
                }
            });
        }
    }

    /**
     * Results other than RESULT_OK are ignored. Request 100 loads the temporary image named by
     * getTempImgName, 200 loads a picked image URI, and 400 loads a PDF file.
     */
    public void onActivityResult(int requestCode, int resultCode, final Intent intent) {
        if (resultCode != Activity.RESULT_OK) return;
        switch (requestCode) {
            case 100:
                MessageDispatcher.showProgress(R.string.video_img_load);
                // The temporary image is compressed into the recorder folder at the note group's
                // size. Success sends message 101; on an IOException, message 102 is sent and the
                // partly written file is deleted. The finally block deletes the temporary original
                // on both paths.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String name = TimeUtils.getCurrentTimeMillisString() + ".jpg";
                        String origin = StoragePaths.getTempDir() + activity.getTempImgName();//使用临时照片
                        String dest = noteOperator.getRecorder().getFolder() + name;//原始图片
                        try {
                            Bitmap thumbBitmap = BitmapCompressor.compressToFile(origin, dest,
                                    noteGroup.getWidth(), noteGroup.getHeight(), 500);
                            sendImageMessage(thumbBitmap, name);
                        } catch (IOException e) {
                            handler.sendEmptyMessage(102);
                            e.printStackTrace();
                            FileUtils.deleteByPath(dest, true);
                        } finally {
                            FileUtils.deleteByPath(origin, true);
                        }
                    }
                }).start();
                break;
            case 200:
                if (intent == null || intent.getData() == null) return;
                MessageDispatcher.showProgress(R.string.video_img_load);
                // The picked image is decoded through the content resolver, saved to the recorder
                // folder, then compressed in place, with dest as both source and target. Any
                // exception sends 102 and deletes dest; the source behind the URI is not touched.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Uri uri = intent.getData();
                        String name = TimeUtils.getCurrentTimeMillisString() + ".jpg";
                        String dest = noteOperator.getRecorder().getFolder() + name;//原始图片
                        try {
                            Bitmap storeBitmap = BitmapCompressor.compress(activity.getContentResolver(), uri);
                            FileUtils.saveBitmap(storeBitmap, dest);
                            Bitmap thumbBitmap = BitmapCompressor.compressToFile(dest, dest,
                                    noteGroup.getWidth(), noteGroup.getHeight(), 500);
                            sendImageMessage(thumbBitmap, name);
                        } catch (Exception e) {
                            handler.sendEmptyMessage(102);
                            e.printStackTrace();
                            FileUtils.deleteByPath(dest, true);
                        }
                    }
                }).start();
                break;
            case 400:
                // When the path can't be resolved or does not end in ".pdf", it returns silently
                // and no progress is shown.
                if (intent == null || intent.getData() == null) return;
                final String path = FileUtils.getFilePathFromUri(intent.getData(), activity.getContentResolver());
                if (path == null) return;
                if (!path.endsWith(".pdf")) return;
                // Rendering the PDF runs on the worker thread, after the progress dialog is
                // shown.
                MessageDispatcher.showProgress(R.string.video_img_load);

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // When no page images are rendered, hiding the progress is posted to the
                        // handler's thread, because this code runs on the worker.
                        final List<String> pageFiles = PdfUtils.renderPdfToImages(new File(path));
                        if (pageFiles.isEmpty()) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    MessageDispatcher.hideProgress();
                                }
                            });
                            return;
                        }
                        // Messages arrive in the order queued, and each image comes right after
                        // the page switch queued for it. Example: a 2-page PDF queues 104, 103,
                        // 101, 103, 101.
                        handler.sendEmptyMessage(104);
                        for (String pdfPath : pageFiles) {
                            String name = TimeUtils.getCurrentTimeMillisString() + ".jpg";
                            String dest = noteOperator.getRecorder().getFolder() + name;//原始图片
                            handler.sendEmptyMessage(103);
                            try {
                                Bitmap storeBitmap = BitmapCompressor.compressToFile(pdfPath, dest,
                                        noteGroup.getWidth(), noteGroup.getHeight(), 500);
                                sendImageMessage(storeBitmap, name);
                            } catch (IOException e) {
                                handler.sendEmptyMessage(102);
                                LogUtils.d(e.getMessage());
                                FileUtils.deleteByPath(dest, true);
                                // The first failed page ends the loop, so later pages are not
                                // added.
                                break;
                            } finally {
                                // Each rendered page file is deleted after its turn, whether it
                                // succeeded or failed.
                                FileUtils.deleteByPath(pdfPath, true);
                            }
                        }
                    }
                }).start();

                break;
        }
    }

    /**
     * Packs the bitmap as obj and the file name under "filename", matching what case 101 reads;
     * called from worker threads.
     */
    private void sendImageMessage(Bitmap storeBitmap, String name) {
        Message message = handler.obtainMessage();
        message.what = 101;
        message.obj = storeBitmap;
        Bundle data = new Bundle();
        data.putString("filename", name);
        message.setData(data);
        handler.sendMessage(message);
    }

    /**
     * Recording is paused first, and the cover is saved from noteGroup on the calling thread. An
     * empty cover path sends 100 with arg1 0, which shows the toast. The database work then runs
     * on a worker thread, and its result reaches the screen only through message 90 or 100.
     */
    private synchronized void saveNote() {
        pauseRecording();
        MessageDispatcher.showProgress(R.string.video_save_ing);
        noteOperator.closeNote();

        final String coverPath = noteOperator.getRecorder().saveCover(noteGroup);
        if (TextUtils.isEmpty(coverPath)) {
            handler.sendEmptyMessage(100);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    VideoBean videoBean;
                    if (editPresenter.isReedit()) {
                        videoBean = editPresenter.buildVideoBean();
                    } else if (presenter.isLiveMode()) {
                        videoBean = presenter.buildVideoBean();
                    } else {
                        noteOperator.getVoiceHelper().getVoicePath();
                        videoBean = noteOperator.getRecorder().createVideoBean((HeadBody) null);
                        String time = TimeUtils.formatTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
                        videoBean.setCreated_at(time);
                        videoBean.setTitle(time);
                        videoBean.setRead(VideoBean.READ_NO);
                    }
                    // A presenter can return null; arg1 1 makes case 100 close without the failure
                    // toast.
                    if (videoBean == null) {
                        handler.sendMessage(handler.obtainMessage(100, 1, 0));
                        return;
                    }
                    videoBean.setNeedUpload(1);
                    videoBean.setUser_id(UserManager.getCurrentUserId());
                    videoBean.setCover_path(coverPath);
                    videoBean.setUpdated_at(TimeUtils.getCurrentTimeMillisString());
                    videoBean.setScreen_put(activity.mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE ?
                            VideoBean.SP_L : VideoBean.SP_P);

                    LogUtils.d(videoBean.getCreated_at());

                    // A recorded time above 0 marks the note TP_V; otherwise it is TP_N.
                    videoBean.setType(videoBean.getTime() > 0 ? VideoBean.TP_V : VideoBean.TP_N);

                    // A false result is thrown, so the catch below reports it through message 100
                    // like any other failure.
                    if (VideoDbManager.getInstance().insertOrReplace(videoBean)) {
                        Message message = handler.obtainMessage(90);
                        message.obj = videoBean.getQueryKey();
                        message.arg1 = videoBean.getIs_edit_self();
                        handler.sendMessage(message);
                    } else {
                        LogUtils.d("插入数据库失败");
                        throw new Exception("插入数据库失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.d(e.getMessage());
                    handler.sendEmptyMessage(100);
                }
            }
        }).start();
    }
}
