/*
 * Builds a horizontal row of equal-width tabs, each inflated from i_custom_tab with an icon and an
 * optional label. addTab appends a view and its TabItem to two parallel lists and tags the view
 * with its position, so a click can be mapped back to an index in onClick. onClick notifies the
 * OnTabCheckListener, then swaps icons and text colours between the selected and normal values of
 * every tab. setCurrentItem drives the same path by simulating a click, and onAttachedToWindow
 * sizes each tab to an equal share of the screen width.
 */
package com.seldato.book.ui.layout;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldato.book.R;

import java.util.ArrayList;
import java.util.List;

public class CustomTabLayout extends LinearLayout implements View.OnClickListener {
    /**
     * Parallel to tabItems: entry i is the inflated view for tabItems entry i, and both lists grow
     * only in addTab.
     */
    private List<View> itemViews;
    private List<TabItem> tabItems;
    private OnTabCheckListener checkListener;

    public void setOnTabCheckListener(OnTabCheckListener checkListener) {
        this.checkListener = checkListener;
    }

    public CustomTabLayout(Context context) {
        super(context);
        init();
    }

    public CustomTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public CustomTabLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        itemViews=new ArrayList<>();
        tabItems=new ArrayList<>();
    }

    public void addTab(TabItem tab){
        View view = LayoutInflater.from(getContext()).inflate(R.layout.i_custom_tab, null);
        ImageView icon = view.findViewById(R.id.iv_tab);
        TextView tv = view.findViewById(R.id.tv_tab);
        icon.setImageResource(tab.iconRes);
        // A tab without text hides its label completely; a textColor of 0 means the layout's
        // default colour is kept.
        if (TextUtils.isEmpty(tab.text)){
            tv.setVisibility(GONE);
        }else{
            tv.setText(tab.text);
            if (tab.textColor!=0){
                tv.setTextColor(tab.textColor);
            }
        }
        // The tag is the index this view is about to occupy, read back as an int in onClick; e.g.
        // the third tab added gets tag 2.
        view.setTag(itemViews.size());
        view.setOnClickListener(this);
        itemViews.add(view);
        tabItems.add(tab);
        addView(view);
    }


    /**
     * Out-of-range indexes fall back to 0, so at least one tab must have been added or get(0)
     * throws IndexOutOfBoundsException. performClick runs onClick, which notifies the listener and
     * recolours, and the explicit updateTabColors after it repeats that recolouring.
     */
    public void setCurrentItem(int index){
        if (index>=tabItems.size()||index<0){
            index=0;
        }
        View tab = itemViews.get(index);
        tab.performClick();
        updateTabColors(index);
    }

    /**
     * Gives the tab at index its selected icon and colour and every other tab its normal ones,
     * skipping any value of 0. If the selected tab has empty text the whole pass is skipped, so
     * icons are not swapped either.
     */
    private void updateTabColors(int index) {
        TabItem tabItem = tabItems.get(index);
        if (TextUtils.isEmpty(tabItem.text)) return;

        for (int i = 0; i < itemViews.size(); i++) {
            View tab = itemViews.get(i);
            ImageView icon=tab.findViewById(R.id.iv_tab);
            TextView tv=tab.findViewById(R.id.tv_tab);
            if (i==index) {
                int selectedIcon = tabItems.get(i).selectedIconRes;
                int color = tabItems.get(i).selectedTextColor;
                if (selectedIcon != 0) {
                    icon.setImageResource(selectedIcon);
                }
                if (color != 0) {
                    tv.setTextColor(color);
                }
            } else {
                int iconRes = tabItems.get(i).iconRes;
                int color = tabItems.get(i).textColor;
                if (iconRes != 0) {
                    icon.setImageResource(iconRes);
                }
                if (color != 0) {
                    tv.setTextColor(color);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The index tagged in addTab; the listener is told before the colours change.
        int index=(int)v.getTag();
        if (checkListener!=null){
            checkListener.onTabSelected(v,index);
        }
        updateTabColors(index);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Each tab gets the full screen width divided by the tab count, not this view's own width;
        // e.g. 1080 px over 4 tabs gives 270 px each. With no tabs the loop body never runs, so
        // the division is never reached.
        for (int i=0;i<itemViews.size();i++) {
            View view=itemViews.get(i);
            DisplayMetrics dm = getResources().getDisplayMetrics();
            int width= dm.widthPixels/tabItems.size();
            LayoutParams lp=new LayoutParams(width,LayoutParams.MATCH_PARENT);
            view.setLayoutParams(lp);
        }
    }

    public interface OnTabCheckListener {
        void onTabSelected(View view, int index);
    }

    /**
     * Describes one tab; resource ids and colours of 0 mean unset and are skipped wherever they
     * are applied. The setters return this so calls can be chained.
     */
    public static class TabItem {
        private int iconRes;
        private int selectedIconRes;
        private String text;
        private int textColor;
        private int selectedTextColor;


        public TabItem setText(String text) {
            this.text = text;
            return this;
        }

        public TabItem setIconRes(int iconRes) {
            this.iconRes = iconRes;
            return this;
        }

        public TabItem setSelectedIconRes(int selectedIconRes) {
            this.selectedIconRes = selectedIconRes;
            return this;
        }
    }

}
