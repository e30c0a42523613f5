/*
 * Hosts the note recording screen. Its static starters open it for a new note, to join or open a
 * live session, or to reedit a saved note, and pass the mode in intent extras. It requests an
 * orientation from NoteLayout.isOtnEnabled and inflates the layout only once that orientation is
 * in place. It re-inflates on each handled configuration change so NoteLayout binds fresh views.
 * Back presses, activity results and destroy are forwarded to NoteLayout, which calls goBack to
 * finish.
 */
package com.seldato.book.video.rec;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.seldato.book.R;
import com.seldato.book.base.RecBleActivity;
import com.seldato.book.bean.VideoBean;
import com.seldato.book.bean.live.LiveBean;
import com.seldato.book.mgr.LiveTalkManager;
import com.seldato.book.utils.ViewUtil;
import com.seldato.book.video.note.NoteOperator;

public class RecActivity extends RecBleActivity {
    private NoteLayout noteLayout;
    /**
     * Kept in step with the real orientation in onCreate and onConfigurationChanged; NoteLayout
     * reads it when saving REC_OTN, the screen_put value and the rotate target.
     */
    public int mCurrentOrientation = Configuration.ORIENTATION_PORTRAIT;
    /**
     * NoteLayout reads it to find the temporary image under request code 100.
     */
    private String tempImgName;
    private View rootView;

    /**
     * On API 26 exactly, it opens RecActivity_8 with no open animation; on other versions, it
     * opens RecActivity with rec_act_open.
     */
    public static void newNote(Activity activity) {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            activity.startActivity(new Intent(activity, RecActivity_8.class));
        } else {
            activity.startActivity(new Intent(activity, RecActivity.class));
            activity.overridePendingTransition(R.anim.rec_act_open, 0);
        }
    }

    public static void joinLive(Context context, LiveBean liveBean) {
        context.startActivity(new Intent(context, RecActivity.class).putExtra("bean", liveBean));
    }

    /**
     * Passes the live id and query key with reedit set to false; reEdit below passes only the
     * query key with reedit set to true.
     */
    public static void openLive(Context context, VideoBean videoBean) {
        context.startActivity(new Intent(context, RecActivity.class).putExtra("extra_key_video_liveId", videoBean.getId())
                .putExtra("extra_key_video_queryKey", videoBean.getQueryKey())
                .putExtra("extra_key_reedit", false));
    }

    public static void reEdit(Activity activity, VideoBean videoBean) {
        activity.startActivity(new Intent(activity, RecActivity.class)
                .putExtra("extra_key_reedit", true)
                .putExtra("extra_key_video_queryKey", videoBean.getQueryKey()));
    }

    public String getTempImgName() {
        return tempImgName;
    }

    public void setTempImgName(String tempImgName) {
        this.tempImgName = tempImgName;
    }

    @Override
    public NoteOperator getOperateMgr() {
        return noteLayout.getOperateMgr();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        noteLayout = new NoteLayout(this);
        // Orientation is requested before the first inflate; in landscape the inflate happens in
        // onConfigurationChanged once the rotation arrives, or below if already in landscape.
        if (noteLayout.isOtnEnabled()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            inflateLayout();
        }
        mCurrentOrientation = getResources().getConfiguration().orientation;
        if (noteLayout.isOtnEnabled() && isLandScape()) {
            inflateLayout();
        }
    }

    /**
     * While true, onConfigurationChanged ignores changes. The first handled change sets it, and
     * NoteLayout's rotate button clears it just before requesting a new orientation.
     */
    public boolean onChanged;

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (onChanged) return;
        onChanged = true;
        // A change that keeps the same orientation does not re-inflate.
        if (mCurrentOrientation != newConfig.orientation) {
            mCurrentOrientation = newConfig.orientation;
            inflateLayout();
        }
    }

    public boolean isLandScape() {
        return mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Resizes panels for the orientation, re-inflates the layout and
     * rebinds NoteLayout.
     */
    private void inflateLayout() {
        ViewUtil.applyPanelSize(activity, isLandScape(), false);
        rootView = LayoutInflater.from(activity).inflate(R.layout.video_rec_act, null);
        setContentView(rootView);
        noteLayout.setupView(rootView);
        loadBle();
    }

    @Override
    protected void onDestroy() {
        // Releases NoteLayout's timer, presenters and note operator, and the live talk manager,
        // before the base class is destroyed.
        noteLayout.release();
        LiveTalkManager.getInstance().release(this);
        super.onDestroy();
    }

    /**
     * Used by NoteLayout after a save, a failed save or a discard; it closes with the
     * rec_act_close animation.
     */
    public void goBack() {
        finish();
        overridePendingTransition(0, R.anim.rec_act_close);
    }

    @Override
    public void onBackPressed() {
        noteLayout.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent intent) {
        noteLayout.onActivityResult(requestCode, resultCode, intent);
    }
}
