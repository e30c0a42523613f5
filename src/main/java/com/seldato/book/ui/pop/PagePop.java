/*
 * Popup with back and next buttons and a page label. The buttons report the direction through
 * OnPageSwitchListener, and the caller shows the new position through updatePageText. The label
 * reads page 1 of 1 until it is first updated.
 */
package com.seldato.book.ui.pop;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldato.book.R;
import com.seldato.book.ui.basepopup.BasePopup;

public class PagePop extends BasePopup {

    /**
     * May stay null; both buttons check it before calling.
     */
    private OnPageSwitchListener listener;

    public PagePop(Context context) {
        super(context);
    }

    public void setOnPageSwitchListener(OnPageSwitchListener listener) {
        this.listener = listener;
    }

    public interface OnPageSwitchListener {
        /**
         * 页面状态切换回调
         *
         * @param change 是否下一页
         */
        void onPageSwitch(boolean change);
    }

    @Override
    protected void initConfig() {
        setContentLayout(R.layout.p_play_page, -2, -2);
        setFocusAndOutsideEnable(true) // 设置点击popup外围关闭popup
                .setBackgroundDimEnable(false) // 设置透明度不变化
                .setDimValue(0.2f); // 设置灰色背景，范围0.0f-1.0f,0.0f为完全透明,1.0f为完全不透明
    }

    private TextView pageText;

    @Override
    protected void initViews(View view) {
        LinearLayout controlLayout = view.findViewById(R.id.controlLayout);
        // setAlpha takes 0 to 255, so 200 leaves the control bar's background about 78 percent
        // opaque.
        controlLayout.getBackground().setAlpha(200);

        pageText = view.findViewById(R.id.tv_page);
        pageText.setText("页数1/1");

        ImageView backIV = view.findViewById(R.id.iv_back);
        ImageView nextIV = view.findViewById(R.id.iv_next);
        backIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onPageSwitch(false);
                }
            }
        });
        nextIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPageSwitch(true);
                }
            }
        });
    }

    /**
     * curr is zero-based and total is not: curr 0 with total 5 shows page 1/5. pageText is null
     * until initViews has run, so this must come after it.
     */
    public void updatePageText(int curr, int total) {
        pageText.setText("页数" + (curr + 1) + "/" + total);
    }
}
