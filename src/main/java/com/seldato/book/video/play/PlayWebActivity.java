/*
 * Plays a video inside a WebView from the com.tencent.smtt SDK by loading a bundled HTML player
 * page and handing it the video info as JSON. onCreate reads the VideoBean by query key from the
 * database, starts a VideoPlayLoader request and matches the screen orientation to the video. The
 * layout is built only once the orientation already fits, either at once or in
 * onConfigurationChanged. The page finishing and the info arriving can come in either order, and
 * pushVideoToPage calls the page's load() only after both. The page calls back through
 * PlayJsBridge to show or hide the title bar.
 */
package com.seldato.book.video.play;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.log.util.LogUtils;
import com.seldato.book.R;
import com.seldato.book.base.PlayBaseActivity;
import com.seldato.book.bean.VideoBean;
import com.seldato.book.bean.cmd.VideoInfo;
import com.seldato.book.d.VideoDbManager;
import com.seldato.book.mgr.MessageDispatcher;
import com.seldato.book.ui.layout.TopTitleLayout;
import com.seldato.book.ui.pop.PlayMorePop;
import com.seldato.book.video.callback.VideoLoadListener;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * 小视频在线播放
 */

public class PlayWebActivity extends PlayBaseActivity implements PopupWindow.OnDismissListener, VideoLoadListener,
        PlayJsBridge.BarListener {

    private VideoBean video;//视频
    private PlayMorePop morePopup;//更多选项

    private String playUrl;
    private String videoJson;

    /**
     * Stays false until the first showBar call, so the page's first bar event only sets it and is
     * not animated.
     */
    private boolean titleAnimated;
    /**
     * Copied from video.isLandscape(); also returned as the fullscreen state.
     */
    private boolean landscape;

    /**
     * Set once the layout is built, so onConfigurationChanged never builds it a second time.
     */
    public boolean onChanged;
    /**
     * One of the two conditions pushVideoToPage waits for.
     */
    private boolean pageLoaded;

    //播放界面的webView加载
    @BindView(R.id.webview)
    WebView webView;
    @BindView(R.id.topTitleLayout)
    TopTitleLayout topTitleLayout;

    /**
     * Every URL load is intercepted by returning true: asset pages load in place, other URLs go to
     * the system, and a null URL is ignored.
     */
    private WebViewClient pageClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String s) {
            if (s != null && s.startsWith(PLAYER_PAGE_PREFIX)) {
                webView.loadUrl(s);//强制响应URL跳转
            } else if (s != null) {
                openExternally(s);//其它地址交给系统处理
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView web, String url) {//页面加载完毕
            super.onPageFinished(web, url);
            // If the video info is already here, this push is the one that reaches the page;
            // otherwise loadOver does it later.
            pageLoaded = true;
            pushVideoToPage();
        }
    };


    private static final String PLAYER_PAGE_PREFIX = "file:///android_asset/";

    /**
     * With no app to handle the URL, it is only logged and dropped.
     */
    private void openExternally(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtils.debug(url);
        }
    }

    /**
     * 播放在线视频
     *
     * @param context 上下文对象
     * @param video   播放视频实体
     */
    public static void play(Activity context, VideoBean video) {
        Intent intent = new Intent(context, PlayWebActivity.class);
        intent.putExtra("extra_key_video_queryKey", video.getQueryKey());
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//保持屏幕常亮

        // This loads the video and may call finish(); onCreate then returns
        // early so nothing below touches a null video.
        loadVideo();//读取视频信息
        if (video == null) {
            return;
        }
        requestVideoInfo();//请求视频信息
        applyVideoOrientation();
    }

    /**
     * 根据传入的查询键读取视频实体
     */
    private void loadVideo() {
        String queryKey = getIntent().getStringExtra("extra_key_video_queryKey");
        video = VideoDbManager.getInstance().findByKey(queryKey);
        if (video == null) {//实体为空则退出页面，避免后续空对象操作
            finish();
            return;
        }
        playUrl = video.getPlayLink();
        LogUtils.print(playUrl);
    }

    /**
     * 是否全屏调用此方法在Activity
     *
     * @return boolean
     */
    @Override
    protected boolean isFullscreen() {
        return landscape;
    }


    /**
     * 根据视频方向设置屏幕方向
     */
    private void applyVideoOrientation() {
        // When the device already matches the video, the view is built at once. Otherwise only the
        // orientation is requested and the build waits for onConfigurationChanged. Example: a
        // landscape video on a portrait device requests landscape and builds nothing yet. A
        // configuration that is neither landscape nor portrait does neither.
        landscape = video.isLandscape();
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (!landscape) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//设为竖屏
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//设为横屏
                initPlayView();
            }
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (landscape) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//设为横屏
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//设为竖屏
                initPlayView();
            }
        }
    }

    /**
     * 初始化播放界面
     */
    private void initPlayView() {
        // Set before anything else so that a later configuration change does not build the view
        // again.
        onChanged = true;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // The fullscreen flag is applied only while the screen is landscape.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // The layout must be set before topTitleLayout and webView are used below.
        setContentView(R.layout.a_web_play);

        topTitleLayout.setTopTitle(video.getTitle());
        topTitleLayout.setBack(PlayWebActivity.this);
        if (video.isLandscape()) {
            topTitleLayout.setBottomGone();
            topTitleLayout.setLeftBt(R.drawable.icon_back_g);
            topTitleLayout.setRightBt(R.drawable.icon_play_more);
            topTitleLayout.setBgColor(Color.parseColor("#90000000"));
        } else {
            topTitleLayout.setRightBt(R.drawable.icon_play_more_b);
            activity.setStatusBar(topTitleLayout.getLayout());
        }
        topTitleLayout.setRightBt(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup is created on the first tap and reused after that.
                if (morePopup == null) {
                    morePopup = new PlayMorePop(activity, video);
                    morePopup.init();
                    morePopup.setOnDismissListener(PlayWebActivity.this);
                }
                // The dp14 dimension, in pixels, is passed as the last show argument.
                int size = PlayWebActivity.this.activity.getResources().getDimensionPixelSize(R.dimen.dp14);
                morePopup.show(view, 2, 0, 0, size);
            }
        });
        initWebView();
    }

    /**
     * 开启视频播放
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {

        WebSettings webSettings = webView.getSettings();

        webSettings.setJavaScriptEnabled(true);//网页可执行JavaScript脚本

        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);//设置JavaScript弹框
        webSettings.setAllowFileAccess(true);//设置支持文件操作

        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);//设置文件布局方式
        webSettings.setSupportZoom(true);//设置缩放夹
        webSettings.setBuiltInZoomControls(true);//设置缩放夹

        webSettings.setUseWideViewPort(true);//自适应屏幕大小
        webSettings.setSupportMultipleWindows(true);//支持多窗口

        webSettings.setAppCacheEnabled(true);//设置是否使用缓存
        webSettings.setDomStorageEnabled(true);//设置本地存存
        webSettings.setGeolocationEnabled(true);
        webSettings.setAppCacheMaxSize(Long.MAX_VALUE);

        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);//默认缓存模式

        //注入js接口,以及需要处理的事件例如：显示隐藏播放控制栏等
        webView.addJavascriptInterface(new PlayJsBridge(this), "android");
        webView.setWebViewClient(pageClient);
        // Clears the cache, disk files included, before the player page loads.
        webView.clearCache(true);

        // usesBundledPlayer always returns true, so the play link read from the database is always
        // replaced by the bundled player page.
        if (usesBundledPlayer()) {
            // For example, link type "abc" on a landscape video gives
            // index.html?type=abc&landscape=true&bgcolor=ffffff.
            this.playUrl = "file:///android_asset/video/index.html?type=" + video.getLinkType()
                    + "&landscape=" + video.isLandscape()
                    + "&bgcolor=ffffff";
        }
        this.webView.loadUrl(this.playUrl);
        LogUtils.debug(playUrl);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (onChanged) return;
        onChanged = true;
        initPlayView();
    }

    @Override
    public void onBackPressed() {//返回键退出
        // Back steps through the page history first and leaves the activity only when there is
        // none.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // On the UI thread runOnUiThread runs at once, so the page's pause() is sent before the
        // WebView itself is paused.
        pauseWebPlayback();//暂停在线渲染
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onDismiss() {

    }

    @Override
    public void showBar(boolean show) {//播放页面的显示与隐藏标题和左右按钮
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && titleAnimated) {
                    Animation animation = AnimationUtils.loadAnimation(activity, show ? R.anim.play_title_show : R.anim.play_title_hide);
                    topTitleLayout.startAnimation(animation);
                }
                titleAnimated = true;
            }
        });
    }


    /**************************************************************************************/

    private void requestVideoInfo() {
        // The progress shown here is hidden in loadOver; the result arrives through this class's
        // loadOver.
        MessageDispatcher.showProgress(R.string.loading);
        VideoPlayLoader videoPlayLoader = new VideoPlayLoader(this);
        videoPlayLoader.setLoadListener(this);
        videoPlayLoader.load();
    }

    @Override
    public void loadOver(VideoInfo info) {//请求视频信息回调
        MessageDispatcher.hideProgress();
        // The JSON is put straight into the script call as an object literal.
        videoJson = JSON.toJSONString(info);
        pushVideoToPage();
    }

    /**
     * Called from both loadOver and onPageFinished and does nothing until both have happened.
     * Example: info arrives first and returns on pageLoaded; the page then finishes and the push
     * goes out. Each later page finish pushes again.
     */
    private void pushVideoToPage() {
        if (!usesBundledPlayer()) return;
        if (webView == null) return;
        if (videoJson == null) return;
        if (!pageLoaded) return;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String code = "javascript:load(" + videoJson + ")";
                webView.evaluateJavascript(code, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        onResult(value);
                    }

                    public void onResult(String value) {
                    }
                });
            }
        });
    }

    private boolean usesBundledPlayer() {
        return true;
    }


    /*********************************Web平台的播放器控制Start*************************************/

    /**
     * 暂停在线渲染
     */
    private void pauseWebPlayback() {
        // Calls the page's pause() and logs whatever value the script returns.
        if (webView == null) return;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript("javascript:pause()", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        onResult(value);
                    }

                    public void onResult(String value) {
                        LogUtils.debug(value);
                    }
                });
            }
        });
    }

    /*********************************Web平台的播放器控制End*************************************/
}
