/*
 * Shared screen for a two-column list of videos or notes, with a search header, an empty view, a
 * device icon and a tips bar. A refresh, started by loadData or by a pull, rebuilds the list. When
 * online and logged in, it takes a set of local records and asks VideoListPresenter for page 1;
 * otherwise it shows local records only. The presenter reports back through onVideoListSucc or
 * onVideoListFail, which store results, track page and lastPage, and settle the refresh and
 * load-more state in updateLoadState. Later pages are requested through the adapter's load-more
 * listener, and subclasses choose the list type and the empty text.
 */
package com.seldato.book.fgm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.SimpleItemAnimator;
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
import com.seldato.book.act.DeviceListActivity;
import com.seldato.book.act.MainActivity;
import com.seldato.book.act.VideoSearchActivity;
import com.seldato.book.adpt.VideoAdapter;
import com.seldato.book.bean.VideoBean;
import com.seldato.book.bean.VideoBeanDao;
import com.seldato.book.bean.VideoBeans;
import com.seldato.book.d.VideoDbManager;
import com.seldato.book.mgr.MessageDispatcher;
import com.seldato.book.mgr.UserManager;
import com.seldato.book.contract.VideoListContract;
import com.seldato.book.presenter.VideoListPresenter;
import com.seldato.book.ui.layout.MainTipsLayout;
import com.seldato.book.utils.NetworkUtils;
import com.seldato.book.utils.RotateAnimations;
import com.seldato.book.utils.ViewUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.scwang.smartrefresh.layout.constant.RefreshState;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListFragment extends BaseFragment implements VideoListContract.VideoListView {

    @BindView(R.id.refresh_layout)
    RefreshLayout refreshLayout;

    @BindView(R.id.empty_layout)
    LinearLayout emptyLayout;

    @BindView(R.id.empty_tv)
    TextView emptyTV;

    @BindView(R.id.tv_bottom_line)
    View tv_bottom_line;

    @BindView(R.id.video_rv)
    RecyclerView videoRV;

    @BindView(R.id.bleTipsView)
    MainTipsLayout bleTipsView;

    @BindView(R.id.tv_title)
    TextView tv_title;

    @BindView(R.id.iv_device)
    ImageView iv_device;

    private final int pageSize = 10;

    /**
     * Page most recently requested; it starts at 1, loadPage moves it, and onVideoListFail steps
     * it back.
     */
    private int page = 1;

    /**
     * Last page number reported by the server; it stays 0 until the first success, so before that
     * any page counts as the last.
     */
    private int lastPage = 0;

    /**
     * Number of unread items among localVideos, recomputed by countUnread on every reload.
     */
    protected int unreadCount = 0;


    private VideoListPresenter presenter;

    /**
     * Records read from the local database in reloadVideos; page 1 results are appended after
     * them.
     */
    protected List<VideoBean> localVideos;

    /**
     * Backing list shared with the adapter; it is changed in place and the adapter is then
     * notified.
     */
    protected List<VideoBean> videos;
    protected VideoAdapter adapter;

    protected abstract boolean isVideoList();

    protected abstract String getEmptyText();

    protected String getListType() {
        // This string is the type passed to the presenter with each page request.
        return isVideoList() ? "video" : "note";
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_base_vn_list, container, false);
        ButterKnife.bind(this, view);

        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager
                (2, StaggeredGridLayoutManager.VERTICAL);
        videoRV.setLayoutManager(layoutManager);
        emptyTV.setText(getEmptyText());
        // The layout's own load-more is switched off: the adapter asks for the next pages.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableAutoLoadMore(false);
        // Pulling down reloads from page 1; the load-more callback here ends with no more data
        // when the device is offline or logged out.
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                if (NetworkUtils.isNetworkAvailable(activity) && UserManager.isLoggedIn()) {
                    loadPage(true);
                } else {
                    refreshLayout.finishLoadMoreWithNoMoreData();
                }
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                reloadVideos();
            }
        });
        presenter = new VideoListPresenter(this);
        videos = new ArrayList<>();
        // The adapter receives this same list object, so edits to videos appear after a notify.
        adapter = new VideoAdapter(activity, videos);
        videoRV.setAdapter(adapter);
        View headView = ViewUtil.inflateView(activity, R.layout.l_main_list_head);
        // Tapping the header opens search with a slide-down transition.
        headView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, VideoSearchActivity.class));
                getActivity().overridePendingTransition(R.anim.down_act_open, R.anim.down_act_close);
            }
        });
        adapter.addHeaderView(headView);
        // After every full data change, the list and the empty view swap: with no items the list
        // is hidden and load-more is switched off; otherwise the list is shown.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                if (adapter.isListEmpty()) {
                    videoRV.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                    if (refreshLayout.isEnableLoadMore()) {
                        refreshLayout.setEnableLoadMore(false);
                        refreshLayout.setEnableAutoLoadMore(false);
                    }
                } else {
                    videoRV.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);
                    refreshLayout.isEnableLoadMore();
                }
            }
        });
        // Registers the adapter's load-more listener; then change animations are turned off, so
        // updated items redraw without a cross-fade.
        setupLoadMore();
        ((SimpleItemAnimator) videoRV.getItemAnimator()).setSupportsChangeAnimations(false);
        videoRV.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // canScrollVertically(-1) is true once the list has left the top, and only then is
                // the divider under the title shown.
                boolean scrolled = recyclerView.canScrollVertically(-1);
                tv_bottom_line.setVisibility(scrolled ? View.VISIBLE : View.INVISIBLE);
            }
        });
        view.findViewById(R.id.iv_device).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, DeviceListActivity.class));
            }
        });
        // Also asks the host to start its Bluetooth setup; the host must be a MainActivity, or the
        // cast on the next line throws a ClassCastException.
        refreshBleTips();
        ((MainActivity) activity).initBle();
        return view;
    }

    public void refreshBleTips() {
        if (bleTipsView != null) {
            bleTipsView.refresh();
        }
    }

    /**
     * Sets the device icon from a status code. 1 shows the static device image with no animation,
     * 2 and 5 show the rotating scan image, and 3 and 4 show the timeout image without motion; any
     * other value changes nothing. Returns early when the view is not bound.
     */
    public void updateDeviceIcon(int result) {
        if (iv_device == null) return;
        switch (result) {
            case 1:
                iv_device.clearAnimation();
                iv_device.setImageResource(R.drawable.ble_devices);
                break;
            case 2:
                iv_device.setImageResource(R.drawable.ble_main_scan);
                iv_device.setAnimation(RotateAnimations.createRotateAnimation());
                break;
            case 3:
                iv_device.setImageResource(R.drawable.ble_main_scan_timeout);
                iv_device.clearAnimation();
                break;
            case 4:
                iv_device.setImageResource(R.drawable.ble_main_scan_timeout);
                iv_device.clearAnimation();
                break;
            case 5:
                iv_device.setImageResource(R.drawable.ble_main_scan);
                iv_device.setAnimation(RotateAnimations.createRotateAnimation());
                break;
        }
    }

    @OnClick(R.id.tv_title)
    public void smoothScrollTop() {
        videoRV.smoothScrollToPosition(0);
    }

    @Override
    protected void loadData() {
        // autoRefresh shows the pull indicator and fires onRefresh, which runs reloadVideos.
        refreshLayout.autoRefresh();
    }

    public void reloadVideos() {
        // Both branches use only records whose Type is not 0.
        org.greenrobot.greendao.query.WhereCondition typedCondition = VideoBeanDao.Properties.Type.notEq(0);
        if (NetworkUtils.isNetworkAvailable(activity) && UserManager.isLoggedIn()) {
            // When online, the local part is narrowed to records with Id equal to 0, and the
            // server pages supply the rest.
            localVideos = VideoDbManager.getInstance().queryVideosRange
                    (typedCondition, VideoBeanDao.Properties.Id.eq(0));
            countUnread();
            loadPage(false);
        } else {
            // When offline or logged out, every matching local record is shown and no request is
            // made; since lastPage is still 0, updateLoadState ends load-more at once.
            localVideos = VideoDbManager.getInstance().queryVideos(typedCondition);
            countUnread();
            videos.clear();
            videos.addAll(localVideos);
            updateLoadState();
            scrollToTop();
        }
    }

    /**
     * Each adapter call in the methods below is skipped while the adapter does not exist, that is,
     * before onCreateView.
     */
    public void addVideoAndScrollTop(String queryKey) {
        if (adapter != null) {
            adapter.addVideo(queryKey);
        }
        scrollToTop();
    }

    public void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void removeVideo(String queryKey) {
        if (adapter != null) {
            adapter.removeVideo(queryKey);
        }
    }

    public void updateNote(String queryKey) {
        if (adapter != null) {
            adapter.refreshVideo(queryKey);
        }
    }

    private void scrollToTop() {
        if (videoRV != null) {
            videoRV.scrollToPosition(0);
        }
    }

    /**
     * Counts items whose isRead is false; for example, 5 local records with 2 read give 3.
     */
    private void countUnread() {
        unreadCount = 0;
        for (VideoBean localVideo : localVideos) {
            if (!localVideo.isRead()) {
                unreadCount++;
            }
        }
    }

    /**
     * load true asks for the next page and false restarts at page 1; for example, with page at 2,
     * a load-more requests page 3.
     */
    private void loadPage(boolean load) {
        if (load) {
            page++;
        } else {
            page = 1;
        }
        presenter.loadVideoList(getListType(), page);
    }

    /**
     * Closes whichever indicator the refresh layout is showing, then sets the adapter's load-more
     * state from page and lastPage. With lastPage 3, page 2 leaves load-more open and page 3 ends
     * it.
     */
    private void updateLoadState() {
        if (refreshLayout.getState() == RefreshState.Refreshing) {
            refreshLayout.finishRefresh();
        }
        if (refreshLayout.getState() == RefreshState.Loading) {
            if (page >= lastPage) {
                refreshLayout.finishLoadMoreWithNoMoreData();
            } else {
                refreshLayout.finishLoadMore();
            }
        }
        // Until the last page is in, the adapter may ask for the next one (page 1 included).
        if (page >= lastPage) {
            adapter.loadMoreEnd();
        } else {
            adapter.loadMoreComplete();
        }
        // A full notify also triggers the empty-view check registered in onCreateView.
        adapter.notifyDataSetChanged();
    }

    public void markNoteRead(String queryKey) {
        if (adapter != null) {
            adapter.markRead(queryKey);
        }
    }

    @Override
    public void onVideoListSucc(final VideoBeans videoBeans) {
        // The page is written to the database and the server's deleted ids are removed on the
        // calling thread; only the list change is posted to the UI thread.
        final List<VideoBean> pageVideos = videoBeans.data;
        if (!pageVideos.isEmpty()) {
            VideoDbManager.getInstance().insertAll(pageVideos);
        }
        VideoDbManager.getInstance().deleteByIds(videoBeans.deleted_ids);
        // Stored before the posted update, so updateLoadState sees the new value.
        lastPage = videoBeans.last_page;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Page 1 replaces the whole list, with the local records first and then the server
                // page; later pages are only appended.
                if (page == 1) {
                    videos.clear();
                    if (localVideos != null && !localVideos.isEmpty()) {
                        videos.addAll(localVideos);//第一次加载，加上本地数据
                    }
                }
                videos.addAll(pageVideos);
                updateLoadState();
                if (page == 1) {
                    scrollToTop();
                }
            }
        });
    }

    @Override
    public void onVideoListFail() {
        // Stepping back makes the next load-more ask for the same page again: a failed page 3
        // leaves page at 2, so the next request is for 3 again. Page 1 stays at 1.
        if (page > 1) {
            page--;
        }
        MessageDispatcher.showToast(R.string.video_get_fail);
        updateLoadState();
    }

    private void setupLoadMore() {
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Keeps the adapter's load-more switched on; when offline or logged out, it ends
                // load-more instead of requesting.
                adapter.setEnableLoadMore(true);
                if (NetworkUtils.isNetworkAvailable(activity) && UserManager.isLoggedIn()) {
                    loadPage(true);
                } else {
                    adapter.loadMoreEnd();
                }
            }
        }, videoRV);
    }
}
