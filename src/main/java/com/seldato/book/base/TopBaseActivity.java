/*
 * Base activity with a shared title bar. onCreate installs the a_top_base frame and finds its
 * title and content views. The overridden setContentView then inflates each subclass layout into
 * that frame instead of replacing the window. The title setters and getters forward to
 * TopTitleLayout, so they work only after onCreate has run.
 */
package com.seldato.book.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.seldato.book.R;
import com.seldato.book.ui.layout.TopTitleLayout;

public abstract class TopBaseActivity extends NetReqActivity {

    TopTitleLayout titleLayout;
    FrameLayout parentLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The frame is set without ButterKnife binding; initViews adds its own tap listener that
        // hides the keyboard.
        setContentViews(R.layout.a_top_base);
        initViews();
    }

    private void initViews() {
        parentLayout = findViewById(R.id.parent_layout);
        titleLayout = findViewById(R.id.topTileLayout);
        parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideInput();
            }
        });
    }

    @Override
    public void setContentView(int layoutResID) {
        // parentLayout must already exist, so subclasses call this after super.onCreate. The
        // layout is inflated with the frame as parent to get its layout params, then attached
        // separately to fill the frame, and ButterKnife binds against the inflated view.
        FrameLayout.LayoutParams frLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        View contentView = LayoutInflater.from(this).inflate(layoutResID, parentLayout, false);
        ButterKnife.bind(this, contentView);
        parentLayout.addView(contentView, frLp);
    }

    /**
     * Replaces the whole window content through BaseActivity.setContentView, so the title views
     * found in initViews are no longer on screen.
     */
    public void setContentViewNoTitle(int layoutResID) {
        super.setContentView(layoutResID);
    }

    public void setBottomGone() {
        titleLayout.setBottomGone();
    }

    public void setTopTitle(String title) {
        titleLayout.setTopTitle(title);
    }

    public String getTopTitle() {
        return titleLayout.getTopTitle();
    }

    public void setTopTitle(int title) {
        titleLayout.setTopTitle(title);
    }

    public void setTitleClickListener(View.OnClickListener titleClickListener) {
        titleLayout.setTitleClickListener(titleClickListener);
    }


    public void setBack() {
        titleLayout.setBack(this);
    }

    public void setBack(View.OnClickListener clickListener) {
        titleLayout.setBack(clickListener);
    }

    public void setLeftBt(int id, View.OnClickListener listener) {
        titleLayout.setLeftBt(id, listener);
    }

    public void setRightBt(int id, View.OnClickListener listener) {
        titleLayout.setRightBt(id, listener);
    }

    public void setLeftTv(int strId, View.OnClickListener listener){
        titleLayout.setLeftTv(strId, listener);
    }

    public void setRightTv(int strId, View.OnClickListener listener){
        titleLayout.setRightTv(strId, listener);
    }

    public ImageView getRightBtn() {
        return titleLayout.getRightBtn();
    }
}
