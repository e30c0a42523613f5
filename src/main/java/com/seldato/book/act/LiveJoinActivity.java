/*
 * The right title action trims the typed room id and asks LivePresenter to join. The presenter
 * answers through the LiveContract.LiveView callbacks. On success RecActivity opens with the live
 * and this screen closes; on failure a toast shows and the screen stays for another try.
 */
package com.seldato.book.act;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.seldato.book.R;
import com.seldato.book.base.BaseActivity;
import com.seldato.book.bean.live.LiveBean;
import com.seldato.book.contract.LiveContract;
import com.seldato.book.mgr.ToastHelper;
import com.seldato.book.presenter.LivePresenter;
import com.seldato.book.ui.layout.TopTitleLayout;
import com.seldato.book.utils.StringUtil;
import com.seldato.book.video.rec.RecActivity;

import java.util.List;

/**
 * Join screen of a live lesson: the room id typed here is joined through LivePresenter, and the
 * joined live opens in RecActivity.
 */
public class LiveJoinActivity extends BaseActivity implements LiveContract.LiveView {
    TopTitleLayout topTitleLayout;
    EditText et_roomId;

    private LivePresenter presenter;

    /**
     * Plain start with no extras; the room id is always typed on this screen.
     */
    public static void join(Activity activity) {
        activity.startActivity(new Intent(activity, LiveJoinActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_live_join);
        presenter = new LivePresenter(this);
        topTitleLayout.setLeftBt(R.drawable.icon_back_nor);
        topTitleLayout.setTopTitle(getString(R.string.live_join_title));
        topTitleLayout.setRightTv(R.string.live_join, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String roomId = StringUtil.getTrimmedText(et_roomId);
                // A blank or whitespace-only id never reaches the presenter.
                if (TextUtils.isEmpty(roomId)) {
                    ToastHelper.getInstance().showShortToast(getString(R.string.live_room_empty));
                    return;
                }
                presenter.joinLive(roomId);
            }
        });
    }

    /**
     * Closes the screen with no other step.
     */
    public void OnClick() {
        finish();
    }

    @Override
    public void liveJoinSucc(LiveBean liveBean) {
        RecActivity.joinLive(this, liveBean);
        // Finishing after the start keeps back navigation from returning to the join screen.
        finish();
    }

    @Override
    public void liveJoinFail() {
        // The typed id stays in the field for a retry.
        ToastHelper.getInstance().showShortToast(getString(R.string.live_join_fail));
    }

    /**
     * The leave and sync callbacks of the contract are not used on this screen.
     */
    @Override
    public void liveLeaveSucc() {
    }

    @Override
    public void liveSyncDataSucc(List<String> images) {
    }

    @Override
    public void liveSyncDataFail() {
    }
}
