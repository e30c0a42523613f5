/*
 * Home screen that holds two fragments in a pager, a three-tab bar, EventBus note events and the
 * pen's Bluetooth status. Tabs 0 and 2 switch the pager to pages 0 and 1. Tab 1 starts a recording
 * and never changes page, and page changes are mirrored back to the tab bar. EventBus messages are
 * routed by name to videoListFragment or appCenterFragment. Pen status flows from BleManager
 * through bleListener and refreshPenStatus into refreshPage, which updates both fragments.
 * bleListener is installed only by initBle.
 */
package com.seldato.book.act;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.BindView;

import com.seldato.book.R;
import com.seldato.book.adpt.MainPagerAdapter;
import com.seldato.book.base.BaseActivity;
import com.seldato.book.bean.UbDevice;
import com.seldato.book.ble.BleManager;
import com.seldato.book.callback.BindListener;
import com.seldato.book.fgm.AppCenterFragment;
import com.seldato.book.fgm.BaseFragment;
import com.seldato.book.fgm.VideoListFragment;
import com.seldato.book.holder.NamedValue;
import com.seldato.book.mgr.PenConnectionMonitor;
import com.seldato.book.mgr.ShareMgr;
import com.seldato.book.mgr.StoragePaths;
import com.seldato.book.mgr.UserManager;
import com.seldato.book.net.HttpApi;
import com.seldato.book.net.ParamsBuilder;
import com.seldato.book.ui.NoScrollViewPager;
import com.seldato.book.ui.layout.CustomTabLayout;
import com.seldato.book.ui.pop.NewVideoPop;
import com.seldato.book.utils.AppUtils;
import com.seldato.book.utils.FileUtils;
import com.seldato.book.utils.ViewUtil;
import com.seldato.book.video.rec.RecActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity implements CustomTabLayout.OnTabCheckListener {

    private NewVideoPop newVideoPop;
    /**
     * False until the first "eventbus_net_connected" event; only later events refresh the video
     * list.
     */
    private boolean netConnected = false;
    private VideoListFragment videoListFragment;
    private AppCenterFragment appCenterFragment;

    @BindView(R.id.view_pager)
    NoScrollViewPager viewPager;

    @BindView(R.id.fl_editor)
    FrameLayout fl_editor;

    @BindView(R.id.fl_bottom)
    FrameLayout fl_bottom;

    @BindView(R.id.tabLayout)
    CustomTabLayout tabLayout;

    /**
     * Created in onCreate with this activity and released in onDestroy.
     */
    private PenConnectionMonitor screenMgr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_main);
        screenMgr = new PenConnectionMonitor(activity, 100);
        ViewUtil.applyPanelSize(activity, false, false);

        fl_bottom.setAlpha(0.95f);
        viewPager.setNoScroll(true);

        List<BaseFragment> baseFragments = new ArrayList<>();
        videoListFragment = new VideoListFragment();
        appCenterFragment = new AppCenterFragment();
        baseFragments.add(videoListFragment);
        baseFragments.add(appCenterFragment);
        MainPagerAdapter pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), baseFragments);
        // A limit equal to the page count (2) keeps both fragments alive, so event handlers and
        // refreshPage can call either one while it is off screen.
        viewPager.setOffscreenPageLimit(baseFragments.size());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int arg0) {
                // Maps the page back to its tab: page 0 goes to tab 0 and page 1 to tab 2, because
                // tab 1 has no page.
                switch (arg0) {
                    case 0:
                        tabLayout.setCurrentItem(0);
                        break;
                    case 1:
                        tabLayout.setCurrentItem(2);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        setupTabs();

    }

    @Override
    public void onTabSelected(View view, int position) {
        switch (position) {
            case 0:
                viewPager.setCurrentItem(0);
                break;
            case 1:
                // In dev mode a single NewVideoPop is created on first use and shown again each
                // time; otherwise RecActivity.newNote is called directly.
                if(AppUtils.isDevMode(activity)) {
                    if (newVideoPop == null)
                        newVideoPop = new NewVideoPop(activity);
                    newVideoPop.show();
                } else RecActivity.newNote(activity);
                break;
            case 2:
                viewPager.setCurrentItem(1);
                break;
            default:
                break;
        }
    }

    private void setupTabs() {
        tabLayout.setOnTabCheckListener(this);

        // 添加tab
        CustomTabLayout.TabItem tab = new CustomTabLayout.TabItem()
                .setText(getString(R.string.main))
                .setIconRes(R.drawable.icon_home_nor)
                .setSelectedIconRes(R.drawable.icon_home_focus);
        tabLayout.addTab(tab);

        tab = new CustomTabLayout.TabItem()
                .setIconRes(R.drawable.icon_rec)
                .setSelectedIconRes(R.drawable.icon_rec);
        tabLayout.addTab(tab);

        tab = new CustomTabLayout.TabItem()
                .setText(getString(R.string.me))
                .setIconRes(R.drawable.icon_user_nor)
                .setSelectedIconRes(R.drawable.icon_user_focus);
        tabLayout.addTab(tab);

        // The order the tabs are added must match onTabSelected and onPageSelected: home 0, record
        // 1, me 2.
        tabLayout.setCurrentItem(0);
    }

    @Override
    protected void onStart() {
        super.onStart();
        String dir = StoragePaths.getVideoDir();
        // Seeds the video folder from the "video" asset folder only when the folder holds nothing,
        // so existing videos are kept; the check runs on every onStart.
        if (!FileUtils.isDirectoryNotEmpty(dir)) {
            FileUtils.copyAssetDir(activity, "video", dir);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshPenStatus();
    }

    @Override
    protected void onDestroy() {
        screenMgr.release(activity);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        quit();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(NamedValue namedValue) {
        switch (namedValue.name) {
            case "eventbus_note_download":
                // Shares the list only while resumed; when the screen is in the background the
                // event is dropped.
                if (resumed) new ShareMgr(activity).share((List) namedValue.value);
                break;
            case "eventbus_note_setread":
                videoListFragment.markNoteRead((String) namedValue.value);
                break;
            case "eventbus_videolist_update":
                viewPager.setCurrentItem(0);
                if (videoListFragment != null)
                    videoListFragment.reloadVideos();
                break;
            case "eventbus_note_add":
                viewPager.setCurrentItem(0);
                if (videoListFragment != null) videoListFragment.addVideoAndScrollTop((String) namedValue.value);
                break;
            case "eventbus_note_remove":
                if (videoListFragment != null)
                    videoListFragment.removeVideo((String) namedValue.value);
                break;
            case "eventbus_note_update":
                viewPager.setCurrentItem(0);
                if (videoListFragment != null)
                    videoListFragment.updateNote((String) namedValue.value);
                break;
            case "eventbus_net_connected":
                // The first event only sets netConnected, and every later one refreshes the
                // adapter.
                if (netConnected && videoListFragment != null) {
                    videoListFragment.refreshAdapter();
                }
                netConnected = true;
                break;
            case "eventbus_updateuser":
                appCenterFragment.refreshDevices();
                break;
            case "eventbus_recognition_downloaded":
            default:
                break;
        }
    }

    @Override
    protected boolean usesPermissionHelper() {
        return true;
    }

    @Override
    protected void onBleStateChange(boolean on) {
        // Any Bluetooth on or off change re-runs the auto-connect and the status refresh.
        super.onBleStateChange(on);
        autoConnectPen();
    }

    public void initBle() {
        BleManager.getInstance().setBindListener(bleListener);
        autoConnectPen();
    }

    /**
     * Callbacks switch to the UI thread before touching the fragments. The one exception is
     * onDeviceFound, which only calls BleManager.
     */
    BindListener bleListener = new BindListener() {
        @Override
        public void onNotFound() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshPage(3);
                }
            });
        }

        @Override
        public void onDeviceFound(UbDevice device) {
            // Skips the manual connect while BleManager is already auto-connecting.
            if (!BleManager.getInstance().isAutoConnecting()) {
                BleManager.getInstance().onDeviceConnected(device);//连接
            }
        }

        @Override
        public void onBindSuccess(UbDevice device) {
            //绑定，更新设备信息
            HttpApi.fireRequest("pen/refresh_version", ParamsBuilder.deviceVersionParams(device));
            //这只UI，连接时也是这个状态
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshPage(5);
                }
            });
            //这里需要延迟些
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // After 3000 ms the page returns to status 1, replacing the 5 that was set
                    // just before.
                    refreshPage(1);
                }
            }, 3000L);
        }

        @Override
        public void onStatus(int status) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Any reported status shows page state 4.
                    refreshPage(4);
                }
            });

        }
    };

    private void autoConnectPen() {
        // Asks BleManager to auto-connect, then redraws at once from its current flags.
        BleManager.getInstance().autoConnectWithPermission(activity);
        refreshPenStatus();
    }

    private void refreshPenStatus() {
        // Status 2 needs all four conditions: a pen is bound, Bluetooth is on, no connection is in
        // progress and a scan is running. For example, bound, on, idle and not scanning gives 1,
        // and any failed condition also gives 1.
        if (UserManager.hasBoundPen()
                && BleManager.getInstance().isBluetoothEnabled()
                && !BleManager.getInstance().isConnecting()) {
            if (BleManager.getInstance().isScanning()) {
                refreshPage(2);
            } else {
                refreshPage(1);
            }
        } else {
            refreshPage(1);
        }
    }

    private void refreshPage(int status) {
        // Updates both fragments on every call; bleListener reaches it through runOnUiThread or
        // the handler.
        videoListFragment.refreshBleTips();
        videoListFragment.updateDeviceIcon(status);
        appCenterFragment.refreshDevices();
    }

}
