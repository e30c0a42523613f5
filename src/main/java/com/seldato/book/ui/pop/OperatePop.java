/*
 * Popup of four image buttons that reports the chosen operation as an integer code to an
 * OnOperateListener and then closes. initConfig and initViews override BasePopup hooks: the first
 * sets the layout and window behavior, the second finds the buttons and makes this class their
 * click listener.
 */
package com.seldato.book.ui.pop;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;

import com.seldato.book.R;
import com.seldato.book.ui.basepopup.BasePopup;

public class OperatePop extends BasePopup implements View.OnClickListener {

    private OnOperateListener listener;

    public OperatePop(Context context) {
        super(context);
    }

    @Override
    protected void initConfig() {
        // The two -2 arguments equal ViewGroup.LayoutParams.WRAP_CONTENT.
        setContentLayout(R.layout.p_rec_operate, -2, -2);
        setFocusAndOutsideEnable(true) // 设置点击popup外围关闭popup
                .setBackgroundDimEnable(false) // 设置透明度不变化
                .setDimValue(0.2f); // 设置灰色背景，范围0.0f-1.0f,0.0f为完全透明,1.0f为完全不透明

    }

    @Override
    protected void initViews(View view) {
        scriptButton = view.findViewById(R.id.script_bt_ib);
        wipeButton = view.findViewById(R.id.wipe_ib);
        moveButton = view.findViewById(R.id.move_ib);
        lightButton = view.findViewById(R.id.light_ib);

        // All four buttons share onClick, which tells them apart by view id.
        scriptButton.setOnClickListener(this);
        wipeButton.setOnClickListener(this);
        moveButton.setOnClickListener(this);
        lightButton.setOnClickListener(this);
    }

    private ImageButton scriptButton;
    private ImageButton wipeButton;
    private ImageButton moveButton;
    private ImageButton lightButton;

    public interface OnOperateListener{
        /**
         * Receives 10, 11, 13 or 14 for the script, wipe, move and light buttons respectively.
         */
        void onOperateSelected(int operate);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.script_bt_ib:
                // With a null listener the click only closes the popup.
                if (listener != null){
                    listener.onOperateSelected(10);
                }
                break;
            case R.id.wipe_ib:
                if (listener != null){
                    listener.onOperateSelected(11);
                }
                break;
            case R.id.move_ib:
                if (listener != null){
                    listener.onOperateSelected(13);
                }
                break;
            case R.id.light_ib:
                if (listener != null){
                    listener.onOperateSelected(14);
                }
                break;
        }
        // Runs after every click, listener or not, so the popup always closes.
        dismiss();
    }

}
