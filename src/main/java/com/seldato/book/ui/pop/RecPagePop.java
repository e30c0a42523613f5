/*
 * Popup shown above an anchor view that lists the pages of a recording as numbered cover
 * thumbnails, with a page count and an add-page action. The caller passes a map from page index to
 * cover URL to showAbove. updateCount copies that map into PageAdapter and shows the total, so the
 * list changes only when the popup is shown again. Tapping a cover or the add control reports to
 * PageListener and then dismisses. selectPage marks a page and scrolls to it. The constructor
 * binds the views and creates the adapter that all other methods use.
 */
package com.seldato.book.ui.pop;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.seldato.book.R;
import com.seldato.book.callback.ViewClickListener;
import com.seldato.book.utils.ImageOptionsFactory;
import com.seldato.book.utils.ViewUtil;
import com.seldato.book.video.rec.RecActivity;

import java.util.HashMap;
import java.util.Map;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class RecPagePop extends PopupWindow {
    @BindView(R.id.rec)
    RecyclerView rec;
    @BindView(R.id.tv_page)
    TextView     tv_page;

    private RecActivity        activity;
    private PageAdapter        adapter;
    private PageListener       listener;
    /**
     * Page index to cover image URL; replaced on every showAbove call and copied into the
     * adapter by updateCount.
     */
    private Map<Integer,String> pageUrls;

    public void setListener(PageListener listener) {
        this.listener = listener;
    }

    /**
     * Turns a popup dimension into a measure spec. WRAP_CONTENT becomes UNSPECIFIED, and a pixel
     * size becomes EXACTLY that size, e.g. 570 px gives EXACTLY 570.
     */
    private int measureSpec(int size) {
        int widthSpec = size == ViewGroup.LayoutParams.WRAP_CONTENT ? View.MeasureSpec.UNSPECIFIED : View.MeasureSpec.EXACTLY;
        return View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(size), widthSpec);
    }

    public RecPagePop(RecActivity activity) {

        super(activity);

        this.activity = activity;

        // Landscape gets a shorter list, 300 dp instead of 400 dp, while the width stays at 190
        // dp.
        float h = activity.mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE ? 300.0F : 400.0F;

        setHeight(ViewUtil.dpToPx(this.activity, h));

        setWidth(ViewUtil.dpToPx(this.activity, 190.0F));

        setOutsideTouchable(true);

        setFocusable(true);

        // A non-null background is what lets outside touches dismiss a PopupWindow on older
        // platforms.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View content = LayoutInflater.from(activity).inflate(R.layout.p_rec_page, null, false);

        content.setBackground(ViewUtil.getShadowBackground(this.activity));

        setContentView(content);

        // Binding must come after inflation and before setupList, which uses rec.
        ButterKnife.bind(this, content);

        // Measuring up front gives showAbove a measured size before the popup has ever been
        // laid out.
        content.measure(measureSpec(getWidth()), measureSpec(getHeight()));

        setupList();
    }

    /**
     * This only records the index. The highlight appears when rows are next bound, for example by
     * the refresh in showAbove.
     */
    public void selectPage(int pos) {
        adapter.setFocusIndex(pos);
        rec.scrollToPosition(pos);
    }

    public void showAbove(View anchor, Map<Integer,String> pageUrls) {

        this.pageUrls = pageUrls;

        // Centres the popup over the anchor; the shift is negative when the popup is wider than
        // the anchor.
        int xOffset = (anchor.getWidth() - getContentView().getMeasuredWidth()) / 2;

        // showAsDropDown starts at the anchor's bottom edge. Moving up by popup height plus anchor
        // height puts the popup's bottom on the anchor's top: with a 100 px anchor and a 600 px
        // popup, the offset is -700.
        showAsDropDown(anchor, xOffset, -(getContentView().getMeasuredHeight() + anchor.getHeight()), Gravity.NO_GRAVITY);

        // The refresh comes after the map is stored, so the adapter reloads from the new entries.
        updateCount();
    }

    private void setupList() {

        LinearLayoutManager llm = new LinearLayoutManager(activity);

        llm.setOrientation(RecyclerView.VERTICAL);

        rec.setLayoutManager(llm);

        adapter = new PageAdapter(activity);

        rec.setAdapter(adapter);

        // The selection is reported first, then the popup closes.
        adapter.setItemClickListener(new ViewClickListener() {

            @Override
            public void onItemClick(View v, int position) {
                if (listener != null) {
                    listener.onPageSelected(position);
                }
                dismiss();
            }
        });
    }

    /**
     * Asks the listener to add a page, then closes; with no listener it only closes.
     */
    @OnClick(2131296425)
    public void addPage(View v) {

        if (listener != null) {
            listener.onPageAdd();
        }

        dismiss();
    }

    private void updateCount() {
        adapter.refreshPages();
        // The label shows the number of entries in the map, e.g. five entries give 共5页.
        tv_page.setText("共" + adapter.getItemCount() + "页");
    }

    /**
     * Keeps its own copy of the page map, so the outer map can be replaced without changing the
     * rows until refreshPages runs.
     */
    public class PageAdapter extends RecyclerView.Adapter<PageAdapter.PageViewHolder> implements View.OnClickListener {

        private Context             context;
        private ViewClickListener   listener;

        private Map<Integer, String> pageUrls;
        private int selectedIndex;
        private ImageOptions options;

        @Override
        public PageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.i_rec_page, null);
            PageViewHolder holder = new PageViewHolder(view);
            // The click listener is attached once per holder. The position comes from the cover's
            // tag, which is set at bind time.
            holder.cover.setOnClickListener(this);
            return holder;
        }

        public PageAdapter(Context context) {
            this.context    = context;
            this.options    = ImageOptionsFactory.createImageOptions(R.dimen.dp136,R.dimen.dp96);
            this.pageUrls   = new HashMap<>();
        }

        public void refreshPages() {
            // Clearing before putAll drops pages that are not in the new map, and
            // notifyDataSetChanged then rebinds every row.
            this.pageUrls.clear();
            this.pageUrls.putAll(RecPagePop.this.pageUrls);
            notifyDataSetChanged();
        }

        public void setFocusIndex(int index) {
            this.selectedIndex  = index;
        }

        @Override
        public void onBindViewHolder(PageViewHolder holder, int position) {
            // Row positions are used as map keys, so the map is expected to hold keys 0 to size-1.
            // A missing key binds a null URL.
            holder.cover.setTag(position);

            // Titles count from 1: position 0 shows 1.
            holder.title.setText("" + (position + 1));
            x.image().bind(holder.cover, pageUrls.get(position), options);

            // The selected row gets the focus frame and every other row is reset to the plain one,
            // because holders are reused.
            if (position == selectedIndex) {
                holder.coverFrame.setBackgroundResource(R.drawable.video_cover_focus_bg);
            } else {
                holder.coverFrame.setBackgroundResource(R.drawable.video_cover_bg);
            }
        }

        @Override
        public int getItemCount() {
            return pageUrls.size();
        }

        @Override
        public void onClick(View v) {
            // Without a listener the tap is ignored and the selection does not move. Otherwise the
            // listener runs before the highlight moves to the tapped row.
            if (listener != null) {
                int position = (int) v.getTag();
                listener.onItemClick(v, position);
                this.selectedIndex=position;
                notifyDataSetChanged();
            }
        }

        public void setItemClickListener(ViewClickListener listener) {
            this.listener = listener;
        }

        class PageViewHolder extends RecyclerView.ViewHolder {

            public TextView title;
            public ImageView cover;
            public FrameLayout coverFrame;

            public PageViewHolder(View itemView) {
                super(itemView);
                title       = itemView.findViewById(R.id.tv_page);
                cover       = itemView.findViewById(R.id.iv_cover);
                coverFrame  = itemView.findViewById(R.id.fl_cover);
            }
        }

    }


    /**
     * Callbacks from the popup; the popup dismisses itself after calling either one.
     */
    public interface PageListener{
        void onPageSelected(int position);
        void onPageAdd();
    }

}
