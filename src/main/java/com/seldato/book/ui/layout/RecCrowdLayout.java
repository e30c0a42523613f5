/*
 * Shows a vertical list of the users in a live session, with a count label whose tap hides or
 * shows the list. refreshCrowd copies LiveTalkManager's liveUsers into the local users list, sorts
 * it and tells the adapter to redraw. The inner CrowdAdapter keeps no list of its own: it reads
 * the outer users field for counts and rows, so the list changes only when refreshCrowd runs.
 */
package com.seldato.book.ui.layout;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.seldato.book.R;
import com.seldato.book.bean.live.LiveUserInfo;
import com.seldato.book.callback.ViewClickListener;
import com.seldato.book.mgr.LiveTalkManager;
import com.seldato.book.mgr.UserManager;
import com.seldato.book.utils.ImageOptionsFactory;
import com.seldato.book.utils.ViewUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xutils.x;

public class RecCrowdLayout extends LinearLayout {

    @BindView(R.id.rec)
    RecyclerView rec;
    @BindView(R.id.ll_crowd)
    LinearLayout ll_crowd;

    private CrowdAdapter adapter;

    @BindView(R.id.tv_crowd_num)
    TextView tv_crowd_num;

    /**
     * Starts true, so the first tap on the count label hides the list.
     */
    private boolean expanded = true;

    private List<LiveUserInfo> users = new ArrayList<>();

    public RecCrowdLayout(Context context) {
        super(context);
    }

    public RecCrowdLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecCrowdLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        inflate(getContext(), R.layout.l_rec_crowd, this);
        ButterKnife.bind(this);
        initRecycler();
    }

    @OnClick(R.id.tv_crowd_num)
    public void showRec() {
        expanded = !expanded;
        rec.setVisibility(expanded ? VISIBLE : GONE);
    }

    private void initRecycler() {
        ll_crowd.setBackground(ViewUtil.getSuspensionCircleBackground(getContext()));
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rec.setLayoutManager(layoutManager);

        adapter = new CrowdAdapter(getContext());
        rec.setAdapter(adapter);

        adapter.setOnItemClickListener(new ViewClickListener() {
            @Override
            public void onItemClick(View view, int pos) {

            }
        });
    }

    public boolean refreshCrowd() {
        // A sorted snapshot using LiveUserInfo's own ordering, so later changes to liveUsers
        // appear only after the next call.
        users.clear();
        users.addAll(LiveTalkManager.getInstance().liveUsers);
        Collections.sort(users);
        // E.g. three users show as 3人. The method returns true when at least one user is listed.
        tv_crowd_num.setText(users.size() + "人");
        adapter.notifyDataSetChanged();
        return !users.isEmpty();
    }

    /**
     * Non-static inner class so it can read the enclosing users list.
     */
    public class CrowdAdapter extends RecyclerView.Adapter implements View.OnClickListener {

        private Context context;

        private ViewClickListener clickListener;

        public CrowdAdapter(Context context) {
            this.context = context;
        }

        @Override
        public CrowdViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with a null parent, so layout parameters declared on the row's root in XML
            // are not applied.
            View view = LayoutInflater.from(context).inflate(R.layout.i_rec_crowd, null);
            CrowdViewHolder holder = new CrowdViewHolder(view);
            holder.headView.setOnClickListener(this);
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            CrowdViewHolder h = (CrowdViewHolder) holder;
            bindItem(h, position);
        }


        public void bindItem(CrowdViewHolder holder, int position) {
            // The position tag lets onClick report which row's head image was tapped.
            holder.headView.setTag(position);
            LiveUserInfo item = users.get(position);
            holder.nameView.setText(item.nickname);
            // The mic icon shows only for state 2; INVISIBLE keeps its space in the row.
            holder.micView.setVisibility(item.state == 2 ? VISIBLE : INVISIBLE);
            // The image URL is UserManager's base URL followed by head_img, loaded with circular
            // options sized by R.dimen.dp50.
            x.image().bind(holder.headView, UserManager.getBaseUrl() + item.head_img,
                    ImageOptionsFactory.createCircleImageOptions(R.dimen.dp50));
        }

        @Override
        public int getItemCount() {
            return users.size();
        }

        /**
         * Nothing happens until a listener is set; after it runs, the whole list is rebound.
         */
        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                int position = (int) v.getTag();
                clickListener.onItemClick(v, position);
                notifyDataSetChanged();
            }
        }

        public void setOnItemClickListener(ViewClickListener l) {
            clickListener = l;
        }

        class CrowdViewHolder extends RecyclerView.ViewHolder {
            public TextView nameView;
            public ImageView headView;
            public ImageView micView;

            public CrowdViewHolder(View itemView) {
                super(itemView);
                nameView = itemView.findViewById(R.id.tv_name);
                headView = itemView.findViewById(R.id.iv_head);
                micView = itemView.findViewById(R.id.iv_mic);
            }
        }
    }

}
