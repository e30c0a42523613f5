/*
 * Popup menu for a recorded item with download, re-edit, share and delete rows. initConfig sets
 * the size and behaviour, and initViews wires each row to onClick, which runs the chosen action
 * and then closes this popup. Re-edit and delete first ask for confirmation in an AppDialog and
 * act only when its confirm button is pressed. Share opens a VideoMorePop.
 */
package com.seldato.book.ui.pop;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.seldato.book.R;
import com.seldato.book.bean.VideoBean;
import com.seldato.book.mgr.VideoEditor;
import com.seldato.book.ui.basepopup.BasePopup;
import com.seldato.book.ui.dialog.AppDialog;
import com.seldato.book.video.rec.RecActivity;

public class PlayMorePop extends BasePopup implements View.OnClickListener {

	private LinearLayout downLayout;
	private LinearLayout reeditLayout;
	private LinearLayout shareLayout;
	private LinearLayout deleteLayout;

	private Activity activity;
	private VideoBean video;

	public PlayMorePop(Activity context, VideoBean video) {
		super(context);
		this.activity = context;
		this.video = video;
	}

	@Override
	protected void initConfig() {
		// Width is fixed at the dp150 dimension in pixels, and the height follows the content.
		setContentLayout(R.layout.p_play_more, activity.getResources().getDimensionPixelSize(R.dimen.dp150),
				ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusAndOutsideEnable(true).setDismissOnBack(false).setDimValue(0.2f);
	}

	@Override
	protected void initViews(View popupView) {
		downLayout = popupView.findViewById(R.id.down_ll);
		reeditLayout = popupView.findViewById(R.id.reedit_ll);
		shareLayout = popupView.findViewById(R.id.share_ll);
		deleteLayout = popupView.findViewById(R.id.del_ll);
		downLayout.setOnClickListener(this);
		reeditLayout.setOnClickListener(this);
		shareLayout.setOnClickListener(this);
		deleteLayout.setOnClickListener(this);
		// Video items cannot be re-edited from here, so that row is set to GONE and takes no space
		// in the menu.
		if (video.isVideo()) {
			reeditLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.down_ll:
			break;
		case R.id.reedit_ll:
			// 重新编辑
			showReeditConfirm();
			break;
		case R.id.share_ll:
			// 分享
			new VideoMorePop(activity, video, true).show();
			break;
		case R.id.del_ll:
			showDeleteConfirm();
			break;
		}
		// This popup closes after every row, while any confirmation dialog it opened stays up on
		// its own.
		dismiss();
	}

	private void showReeditConfirm() {
		new AppDialog(activity).setContent(R.string.video_reedit_hint)
				.setRightButtonWithDismiss(R.string.confirm, true, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						reedit();
					}
				}).show();
	}

	/**
	 * Opens RecActivity in re-edit mode for the item, identified by its query key, and finishes
	 * the current activity. The transition call comes after startActivity and finish so the custom
	 * animations apply to this switch.
	 */
	private void reedit() {
		Intent intent = new Intent(activity, RecActivity.class);
		intent.putExtra("extra_key_reedit", true);
		intent.putExtra("extra_key_video_queryKey", video.getQueryKey());
		activity.startActivity(intent);
		activity.finish();
		activity.overridePendingTransition(R.anim.rd_act_in, R.anim.rd_act_out);
	}

	private void showDeleteConfirm() {
		new AppDialog(activity).setContent(R.string.video_del_hint)
				.setRightButtonWithDismiss(R.string.confirm, true, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						deleteVideo();
					}
				}).show();
	}

	/**
	 * Deletion is handed to a VideoEditor that wraps this item.
	 */
	private void deleteVideo() {
		VideoEditor editor = new VideoEditor(video);
		editor.delete();
	}

}
