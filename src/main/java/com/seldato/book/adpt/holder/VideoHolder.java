/*
 * Holds the views of one video row. The constructor binds each annotated field to the view with
 * the matching id through ButterKnife, so all fields are set once construction returns.
 * VideoAdapter reads these fields when binding rows and passes the time and progress views to
 * uploads.
 */
package com.seldato.book.adpt.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.chad.library.adapter.base.BaseViewHolder;
import com.seldato.book.R;
import com.seldato.book.ui.circleprogress.WaterWaveProgress;

public class VideoHolder extends BaseViewHolder {
    @BindView(R.id.waterWaveProgress)
    public WaterWaveProgress mProgress;
    @BindView(R.id.play_layout)
    public LinearLayout playLayout;
    @BindView(R.id.rl_play)
    public RelativeLayout rl_play;
    @BindView(R.id.read_iv)
    public ImageView readIV;
    @BindView(R.id.cover_iv)
    public ImageView coverIV;
    @BindView(R.id.icon_play_iv)
    public ImageView playIconIV;
    @BindView(R.id.tv_title)
    public TextView titleTV;
    @BindView(R.id.time_tv)
    public TextView timeTV;
    @BindView(R.id.duration_tv)
    public TextView durationTV;
    @BindView(R.id.share_ib)
    public ImageView shareIB;
    @BindView(R.id.operate_ib)
    public ImageView operateIB;
    @BindView(R.id.iv_live)
    public ImageView iv_live;

    public VideoHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }
}
