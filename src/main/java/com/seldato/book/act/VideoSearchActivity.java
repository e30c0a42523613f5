/*
 * Searches videos by keyword and shows them in a two-column staggered grid. A search runs on
 * Enter, and only if the text changed since the last search. It uses VideoDbManager when the
 * network is down or no user is logged in, and otherwise the "search/note_video/" service, whose
 * results are also written to VideoDbManager. Both paths clear and refill the videos list given to
 * the adapter, then showResults sets the label and notifies the adapter. EventBus NamedValue
 * events remove, refresh or mark read items in the adapter using the string value they carry.
 */
package com.seldato.book.act;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.seldato.book.R;
import com.seldato.book.adpt.VideoAdapter;
import com.seldato.book.base.TopBaseActivity;
import com.seldato.book.bean.Result;
import com.seldato.book.bean.VideoBean;
import com.seldato.book.bean.VideoBeans;
import com.seldato.book.d.VideoDbManager;
import com.seldato.book.holder.NamedValue;
import com.seldato.book.mgr.MessageDispatcher;
import com.seldato.book.mgr.UserManager;
import com.seldato.book.net.ParamsBuilder;
import com.seldato.book.utils.NetworkUtils;
import com.seldato.book.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 影片搜索
 * 
 */
public class VideoSearchActivity extends TopBaseActivity implements View.OnKeyListener {
    @BindView(R.id.search_et) EditText searchET;
    @BindView(R.id.nodata_tv) TextView nodataTV;
    @BindView(R.id.video_rv) RecyclerView videoRV;
    private VideoAdapter adapter;
    /**
     * pageSize and page never change, so each request asks for one large page and the URL becomes
     * "search/note_video/1000/desc/1".
     */
    private int pageSize = 1000; // 默认每页
    private int page = 1;
    /**
     * Passed to VideoAdapter at construction. Searches clear and refill this list in place rather
     * than replacing it, then call notifyDataSetChanged.
     */
    private List<VideoBean> videos = new ArrayList<VideoBean>();
    /**
     * Set by any edit and cleared when a search starts, so pressing Enter again without editing
     * does nothing.
     */
    private boolean textChanged;
    private String keyword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_video_search);
        setTopTitle(R.string.video_search);
        setBack(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                closeWithAnimation();
            }
        });
        searchET.setOnKeyListener(this);
        searchET.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                textChanged = true;
            }
        });

        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2,//设置两列
                StaggeredGridLayoutManager.VERTICAL);
        videoRV.setLayoutManager(layoutManager);
        adapter = new VideoAdapter(activity, videos);
        videoRV.setAdapter(adapter);
        videoRV.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        showInput(searchET);
    }

    private void closeWithAnimation() {
        finish();
        overridePendingTransition(R.anim.down_act_open, R.anim.down_act_close);
    }

    @Override
    public void onBackPressed() {
        closeWithAnimation();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // onKey is called for both key down and key up of Enter. The textChanged flag lets only
        // the first of the pair start a search. The keyboard is hidden either way, and returning
        // false leaves the event to other handlers.
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            hideInput();
            if (!textChanged)
                return false;
            textChanged = false;
            keyword = StringUtil.getTrimmedText(searchET);
            searchVideos();
        }
        return false;
    }

    /**
     * An empty list shows a toast plus the no-data label. Otherwise the label shows the no-more
     * text.
     */
    private void showResults() {
        if (videos.isEmpty()) {
            MessageDispatcher.showToast(R.string.video_search_nodata);
            nodataTV.setText(R.string.video_nodata);
        } else {
            nodataTV.setText(R.string.video_nomore);
        }
        adapter.notifyDataSetChanged();
    }

    private void searchVideos() {
        // A local search runs when offline or logged out. A null result from searchByTitle adds
        // nothing, so the no-data label shows.
        if ((!NetworkUtils.isNetworkAvailable(activity)||!UserManager.isLoggedIn())
                ) {
            // 本地搜索
            videos.clear();
            List<VideoBean> values = VideoDbManager.getInstance().searchByTitle(keyword);
            if (values != null)
                videos.addAll(values);
            showResults();
        } else {
            MessageDispatcher.showProgress(R.string.video_seaching);
            // The api key stays the bare path so respSucc and respFail can match it, while the URL
            // adds the page size and page.
            reqService("search/note_video/", "search/note_video/" + pageSize + "/desc/" + page,
                    ParamsBuilder.searchParams(keyword));
        }
    }

    /**
     * Delivered on the main thread because it changes the adapter directly. Each event's value is
     * cast to String before use.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(NamedValue value) {
        
        switch (value.name) {
            case "eventbus_note_remove":
                adapter.removeVideo((String) value.value);
                break;
            case "eventbus_note_update":
                adapter.refreshVideo((String) value.value);
                break;
            case "eventbus_note_setread":
                adapter.markRead((String) value.value);
                break;
            default:
                break;
        }
    }

    @Override
    public void respSucc(String apiKey, int code, Result result) {
        switch (apiKey) {
            case "search/note_video/":
                videos.clear();
                VideoBeans videoBeans = JSON.parseObject(result.data, VideoBeans.class);
                List<VideoBean> values = videoBeans.data;
                // Server results are written to VideoDbManager as well as shown.
                VideoDbManager.getInstance().insertAll(values);
                videos.addAll(values);
                showResults();
                break;
            default:
                break;
        }
    }

    @Override
    public void respFail(String apiKey) {
        switch (apiKey) {
            case "search/note_video/":
                // Only a toast is shown. The previous results stay in the list.
                MessageDispatcher.showToast(R.string.video_search_fail);
                break;
            default:
                break;
        }
    }
}
