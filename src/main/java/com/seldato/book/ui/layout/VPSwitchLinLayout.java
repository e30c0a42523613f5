/*
 * Two-tab switch bar with a count badge on each side and a white indicator strip underneath. After
 * inflation it finds the children, hides both badges and posts setupIndicator to run once leftRl
 * has been measured. setupIndicator sizes the indicator and the middle spacer from the left tab's
 * width and computes startOffset and gapWidth. setOffset maps a fraction onto a left edge: 0 puts
 * it at startOffset and 1 at startOffset + gapWidth. Every layout pass reapplies the stored offset
 * after a short delay. Tab taps are reported to the IndexListener as 0 or 1.
 */
package com.seldato.book.ui.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldato.book.R;
import com.seldato.book.callback.IndexListener;
import com.seldato.book.utils.AppUtils;


public class VPSwitchLinLayout extends LinearLayout implements View.OnClickListener {

    /**
     * Read from the first two VPSwitchLinLayout attributes, by the three-argument constructor
     * only.
     */
    private String firstText;// 第一个
    private String secondText;

    private TextView rightTv;
    private TextView leftTv;

    private TextView leftNum;
    private TextView rightNum;

    /**
     * Created in setupIndicator. Until then setOffset computes a position but moves nothing.
     */
    private View indicator;// 标志的view

    /**
     * Starts slightly above 0; applyOffset positions the indicator on first layout.
     */
    private float offset = 0.001f;// 偏移量

    /**
     * Spacer between the tabs, widened in setupIndicator to the indicator width.
     */
    private RelativeLayout midView;
    /**
     * Counts shown on the badges, kept here so a negative argument can decrement them.
     */
    private int videoNum;
    private int noteNum;
    private RelativeLayout leftRl;
    private RelativeLayout rightRl;
    private int screenWidth;// 屏幕宽度
    private int itemWidth;// 标志宽度
    private int gapWidth;// 两侧必须减去的宽度
    private int startOffset; //初始offset
    private int indicatorHeight;// 指示器高度

    public VPSwitchLinLayout(Context context) {
        super(context);
    }

    public VPSwitchLinLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VPSwitchLinLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs,
                R.styleable.VPSwitchLinLayout, defStyleAttr, 0);
        firstText = mTypedArray.getString(0);
        secondText = mTypedArray.getString(1);
        mTypedArray.recycle();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // super.onLayout also lays out the added indicator, so the stored offset is applied again
        // afterwards to put the hand-positioned indicator back in place.
        applyOffset();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        inflate(getContext(), R.layout.l_vp_switch, this);
        midView = this.findViewById(R.id.midView);
        leftRl = this.findViewById(R.id.left_rl);
        rightRl = this.findViewById(R.id.right_rl);

        leftTv = this.findViewById(R.id.tv_left);
        rightTv = this.findViewById(R.id.right_tv);

        leftNum = this.findViewById(R.id.left_num);
        rightNum = this.findViewById(R.id.right_num);

        // Both badges start hidden; setVideoNum and setNoteNum reveal them for positive counts.
        leftNum.setVisibility(INVISIBLE);
        rightNum.setVisibility(INVISIBLE);

        leftRl.setOnClickListener(this);
        rightRl.setOnClickListener(this);

        // Posting to leftRl defers setupIndicator until after layout, when leftRl.getWidth() is no
        // longer zero and can size the indicator.
        leftRl.post(new Runnable() {
            @Override
            public void run() {
                setupIndicator();
            }
        });
    }

    /**
     * 设置数量，如果小于0就减一
     */
    public void setVideoNum(int num) {
        // Example: setVideoNum(5) shows "5", and a later setVideoNum(-1) shows "4". At 0 or below
        // the badge is hidden again. Any negative argument decrements by exactly one, whatever its
        // value.
        if (num > -1) {
            videoNum = num;
        } else {
            videoNum--;
        }
        leftNum.setVisibility(VISIBLE);
        leftNum.setText(videoNum + "");
        if(videoNum <= 0){
            leftNum.setVisibility(INVISIBLE);
        }
    }

    /**
     * Same rules as setVideoNum, applied to the right badge.
     */
    public void setNoteNum(int num) {
        if (num > -1) {
            noteNum = num;
        } else {
            noteNum--;
        }
        rightNum.setVisibility(VISIBLE);
        rightNum.setText(noteNum + "");
        if(noteNum <= 0){
            rightNum.setVisibility(INVISIBLE);
        }
    }

    /**
     * Deferred by 100 ms; a negative stored offset is not applied.
     */
    public void applyOffset() {
        // 初始化
        postDelayed(new Runnable() {

            @Override
            public void run() {
                if (offset >= 0) {
                    setOffset(offset);
                }
            }
        }, 100);
    }

    /**
     * 设置偏移量
     */
    public void setOffset(float offset) {
        // Stored so applyOffset can reapply it. Example: with startOffset 40 and gapWidth 400,
        // offset 0.5 gives a left edge of 240 and a right edge of 240 + itemWidth. The bottom sits
        // a dp2 dimension above this view's bottom edge, and the top is indicatorHeight above
        // that.
        this.offset = offset;
        // 设置偏移量
        int offsetWidth = (int) (startOffset + gapWidth * offset);

        int left = offsetWidth;
        int right = left + itemWidth;
        int bottom = this.getHeight()
                - (int) getResources().getDimension(R.dimen.dp2);
        int top = bottom - indicatorHeight;
        if (indicator != null) {
            indicator.layout(left, top, right, bottom);
        }
    }

    // 初始化指示器
    private void setupIndicator() {
        // A new view on each call; setupIndicator runs once, from the post in onFinishInflate.
        indicator = new View(getContext());
        indicator.setBackgroundColor(Color.WHITE);
        this.addView(indicator);
        screenWidth = AppUtils.getScreenWidth(getContext());
        // The indicator is 50 px wider than the left tab.
        itemWidth = leftRl.getWidth() + 50;
        indicatorHeight = (int) getResources().getDimension(R.dimen.dp2);
        // indicator的大小根据左边的大小来应定，需要左边进行POST
        LinearLayout.LayoutParams rl = new LinearLayout.LayoutParams(
                itemWidth, indicatorHeight);
        indicator.setLayoutParams(rl);

        LinearLayout.LayoutParams r = (LinearLayout.LayoutParams) midView
                .getLayoutParams();
        r.width = itemWidth;
        midView.setLayoutParams(r);

        // Measured against the full screen width. Example: screen 1080 px, both tabs 200 px,
        // itemWidth 250. startOffset is (1080 - 200 - 200 - 250) / 2 = 215, minus (250 - 200) / 2
        // = 25, giving 190. gapWidth is 1080 - 380 - 250 = 450. So offset 0 spans 190 to 440 and
        // offset 1 spans 640 to 890.
        startOffset = ((screenWidth - leftRl.getWidth() - rightRl.getWidth() - itemWidth) / 2);
        // 在这个偏移量下，再减去其余部分和本身欠缺的部分
        startOffset -= (itemWidth - leftRl.getWidth()) / 2;
        gapWidth = screenWidth - startOffset * 2 - itemWidth;
    }

    @Override
    public void onClick(View v) {
        // The left tab reports index 0 and the right tab 1. With no listener set, the tap is
        // ignored.
        switch (v.getId()) {
            case R.id.left_rl:
                if (indexListener != null) {
                    indexListener.onIndex(0);
                }
                break;
            case R.id.right_rl:
                if (indexListener != null) {
                    indexListener.onIndex(1);
                }
                break;

            default:
                break;
        }
    }

    private IndexListener indexListener;

    /**
     * Replaces any previous listener; passing null stops the reports.
     */
    public void setVPSwitchCallBack(IndexListener call) {
        this.indexListener = call;
    }

}
