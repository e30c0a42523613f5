package com.seldato.book.adpt.holder;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.seldato.book.R;
import com.seldato.book.ui.circleprogress.WaterWaveProgress;

/**
 * Looks up each of the twelve row views of a VideoHolder by id and stores it in the matching
 * field. unbind sets every field back to null and can run only once.
 */
public class VideoHolder_ViewBinding<T extends VideoHolder> implements Unbinder {
  protected T target;

  public VideoHolder_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // Each lookup requires the view to exist with the given type; the description string names the
    // field in the error raised when a required view is missing.
    target.mProgress = finder.findRequiredViewAsType(source, R.id.waterWaveProgress, "field 'mProgress'", WaterWaveProgress.class);
    target.playLayout = finder.findRequiredViewAsType(source, R.id.play_layout, "field 'playLayout'", LinearLayout.class);
    target.rl_play = finder.findRequiredViewAsType(source, R.id.rl_play, "field 'rl_play'", RelativeLayout.class);
    target.readIV = finder.findRequiredViewAsType(source, R.id.read_iv, "field 'readIV'", ImageView.class);
    target.coverIV = finder.findRequiredViewAsType(source, R.id.cover_iv, "field 'coverIV'", ImageView.class);
    target.playIconIV = finder.findRequiredViewAsType(source, R.id.icon_play_iv, "field 'playIconIV'", ImageView.class);
    target.titleTV = finder.findRequiredViewAsType(source, R.id.tv_title, "field 'titleTV'", TextView.class);
    target.timeTV = finder.findRequiredViewAsType(source, R.id.time_tv, "field 'timeTV'", TextView.class);
    target.durationTV = finder.findRequiredViewAsType(source, R.id.duration_tv, "field 'durationTV'", TextView.class);
    target.shareIB = finder.findRequiredViewAsType(source, R.id.share_ib, "field 'shareIB'", ImageView.class);
    target.operateIB = finder.findRequiredViewAsType(source, R.id.operate_ib, "field 'operateIB'", ImageView.class);
    target.iv_live = finder.findRequiredViewAsType(source, R.id.iv_live, "field 'iv_live'", ImageView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // The target is cleared at the end of unbind, so a second call reaches this check and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling the fields drops the holder's references to the row views.
    target.mProgress = null;
    target.playLayout = null;
    target.rl_play = null;
    target.readIV = null;
    target.coverIV = null;
    target.playIconIV = null;
    target.titleTV = null;
    target.timeTV = null;
    target.durationTV = null;
    target.shareIB = null;
    target.operateIB = null;
    target.iv_live = null;

    // Clearing the target makes later unbind calls fail at the check above.
    this.target = null;
  }
}
