/*
 * Title bar with optional left and right image or text buttons, a centre title and a bottom
 * divider. onFinishInflate inflates the bar's layout into this view and binds the children, so
 * every setter must be called after inflation. On each side the image setters hide the text button
 * and the text setters hide the image. setBack puts a back icon on the left that either finishes
 * the given activity or runs a supplied listener.
 */
package com.seldato.book.ui.layout;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.seldato.book.R;

public class TopTitleLayout extends LinearLayout {

    @BindView(R.id.bt_left)
    ImageView bt_left;
    @BindView(R.id.title_layout)
    LinearLayout title_layout;
    @BindView(R.id.bt_right)
    ImageView bt_right;
    @BindView(R.id.tv_title_top)
    TextView tv_title_top;
    @BindView(R.id.iv_title_top)
    ImageView iv_title_top;
    @BindView(R.id.tv_left)
    TextView tv_left;
    @BindView(R.id.tv_right)
    TextView tv_right;
    @BindView(R.id.tv_bottom_line)
    View tv_bottom_line;

    public TopTitleLayout(Context context) {
        super(context);
    }

    public TopTitleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TopTitleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        inflate(getContext(), R.layout.l_top_title, this);
        ButterKnife.bind(this);
        afterBind();
    }

    /**
     * Empty hook called right after binding.
     */
    private void afterBind() {
    }
    /**
     * Returns the inner title row, which is also what setBgColor colours, not this outer layout.
     */
    public ViewGroup getLayout(){
        return title_layout;
    }
    public void setBottomGone(){
        tv_bottom_line.setVisibility(GONE);
    }
    public void setBgColor(int color){
        title_layout.setBackgroundColor(color);
    }
    /**
     * Makes the title visible before setting its text. The resource-id overload below only sets
     * the text and leaves visibility as it is.
     */
    public void setTopTitle(String title){
        tv_title_top.setVisibility(VISIBLE);
        tv_title_top.setText(title);
    }
    public String getTopTitle(){
        return tv_title_top.getText().toString();
    }
    public void setTopTitle(int resource){
        tv_title_top.setText(resource);
    }
    public void setTitleClickListener(View.OnClickListener l){
        tv_title_top.setOnClickListener(l);
    }
    /**
     * A tap finishes the given activity; the listener keeps a reference to that activity while
     * this view holds it.
     */
    public void setBack(final Activity activity) {
        bt_left.setVisibility(VISIBLE);
        bt_left.setImageResource(R.drawable.icon_back_nor);
        bt_left.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
    }
    /**
     * Same back icon, but the caller's listener decides what a tap does.
     */
    public void setBack(OnClickListener listener){
        bt_left.setVisibility(VISIBLE);
        bt_left.setImageResource(R.drawable.icon_back_nor);
        bt_left.setOnClickListener(listener);
    }
    /**
     * Changes only the icon and visibility; any listener already set on the left button stays.
     */
    public void setLeftBt(int resource){
        tv_left.setVisibility(GONE);
        bt_left.setVisibility(VISIBLE);
        bt_left.setImageResource(resource);
    }
    /**
     * Keeps the current icon, so pair it with setLeftBt(int) or use the three-argument form.
     */
    public void setLeftBt(OnClickListener listener){
        tv_left.setVisibility(GONE);
        bt_left.setVisibility(VISIBLE);
        bt_left.setOnClickListener(listener);
    }
    public void setLeftBt(int resource, OnClickListener listener){
        tv_left.setVisibility(GONE);
        bt_left.setVisibility(VISIBLE);
        bt_left.setImageResource(resource);
        bt_left.setOnClickListener(listener);
    }
    /**
     * Replaces any right text button with an image button carrying both the icon and the listener.
     */
    public void setRightBt(int resource,OnClickListener listener){
        tv_right.setVisibility(GONE);
        bt_right.setVisibility(VISIBLE);
        bt_right.setImageResource(resource);
        bt_right.setOnClickListener(listener);
    }
    /**
     * Changes only the icon and visibility; any existing right listener stays.
     */
    public void setRightBt(int resource){
        tv_right.setVisibility(GONE);
        bt_right.setVisibility(VISIBLE);
        bt_right.setImageResource(resource);
    }
    public void setRightBt(OnClickListener listener){
        tv_right.setVisibility(GONE);
        bt_right.setVisibility(VISIBLE);
        bt_right.setOnClickListener(listener);
    }
    /**
     * Replaces the left image with a text button using the given string resource and listener.
     */
    public void setLeftTv(int resource,OnClickListener listener){
        bt_left.setVisibility(GONE);
        tv_left.setVisibility(VISIBLE);
        tv_left.setText(resource);
        tv_left.setOnClickListener(listener);
    }
    public void setRightTv(int resource,OnClickListener listener){
        bt_right.setVisibility(GONE);
        tv_right.setVisibility(VISIBLE);
        tv_right.setText(resource);
        tv_right.setOnClickListener(listener);
    }
    /**
     * Exposes the right image button so callers can change it beyond what the setters offer.
     */
    public ImageView getRightBtn(){
        return bt_right;
    }
}
