/*
 * Shows a banner that asks the user to bind a pen or to turn on Bluetooth, and collapses it by
 * animating its own height. After inflation it waits one layout pass to record its full height,
 * then refresh picks which message applies. The close button stores the BLE_TIPS flag, which makes
 * later refresh calls return early, while a tap on the banner starts binding or asks to enable
 * Bluetooth. The shown flag and barHeight together keep setShowBar from animating towards the
 * state it is already in.
 */
package com.seldato.book.ui.layout;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldato.book.R;
import com.seldato.book.act.BindActivity;
import com.seldato.book.act.MainActivity;
import com.seldato.book.ble.BleManager;
import com.seldato.book.mgr.UserManager;
import com.seldato.book.utils.PreferenceUtil;

public class MainTipsLayout extends RelativeLayout {

    private int barHeight;
    private ImageView stateIcon;
    private TextView titleView;
    private TextView contentView;
    private boolean shown = true;

    public MainTipsLayout(Context context) {
        super(context);
    }

    public MainTipsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MainTipsLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The dismiss flag is cleared on every inflation, so a closed banner stays closed only
        // until this view is inflated again.
        PreferenceUtil.saveBoolean(getContext(), "BLE_TIPS", false);
        inflate(getContext(), R.layout.l_ble_tips, this);
        stateIcon = findViewById(R.id.iv_state);
        titleView = findViewById(R.id.tv_title);
        contentView = findViewById(R.id.tv_content);
        findViewById(R.id.iv_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferenceUtil.saveBoolean(getContext(), "BLE_TIPS", true);
                setShowBar(false);
            }
        });
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onTipsClicked();
            }
        });

        // Posted so it runs after the first layout, when getHeight returns the measured height;
        // barHeight is captured only while still 0, so that first height is the one every later
        // expansion animates to.
        post(new Runnable() {
            @Override
            public void run() {
                if (barHeight == 0) {
                    barHeight = getHeight();
                }
                refresh();
            }
        });
    }

    /**
     * 刷新状态
     */
    public void refresh() {
        // An unbound pen is checked before Bluetooth, so an unbound user sees the bind prompt even
        // when Bluetooth is off.
        if (PreferenceUtil.loadBooleanOr(getContext(), "BLE_TIPS", false)) {
            return;
        }
        if (!UserManager.hasBoundPen()) {
            setShowBar(true);
            showUnbindTips();
        } else if (!BleManager.getInstance().isBluetoothEnabled()) {
            setShowBar(true);
            showCloseTips();
        } else {
            setShowBar(false);
        }
    }

    /**
     * 控制显示或隐藏
     */
    private void setShowBar(boolean show) {
        // Until barHeight is known no animation can be sized, so calls made before the posted
        // runnable are ignored. Since shown starts true, the first request to show does nothing
        // here.
        if (barHeight == 0) return;
        if (show && shown) {
            return;
        }
        if (!show && !shown) {
            return;
        }
        shown = show;

        // Expanding runs from 1 to barHeight and collapsing from barHeight to 0 over 350 ms; e.g.
        // with a 120 px bar, collapsing writes heights from 120 down to 0 into the layout params
        // frame by frame.
        ValueAnimator animator = ObjectAnimator.ofInt(show ? 1 : barHeight, show ? barHeight : 0);
        animator.setDuration(350);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                if (getLayoutParams() != null) {
                    getLayoutParams().height = value;
                    requestLayout();
                }
            }
        });
        animator.start();
    }

    private void showUnbindTips() {
        stateIcon.setImageResource(R.drawable.ble_unbind);
        titleView.setText(R.string.ble_unbind);
        contentView.setText(R.string.ble_unbind_hint);
    }

    private void showCloseTips() {
        stateIcon.setImageResource(R.drawable.ble_close);
        titleView.setText(R.string.ble_open_un);
        contentView.setText(R.string.ble_open_un_hint);
    }

    private void onTipsClicked() {
        if (!UserManager.hasBoundPen()) {
            // The context is cast to MainActivity, so this view must be hosted by that activity or
            // the cast throws ClassCastException.
            BindActivity.to((MainActivity) getContext());
        } else if (!BleManager.getInstance().isBluetoothEnabled()) {
            BleManager.getInstance().enableBluetooth();
        }
    }
}
