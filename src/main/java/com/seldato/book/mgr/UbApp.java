/*
 * Application subclass that sets up the app's shared services once per process and exposes itself
 * through a static instance. onCreate sets that instance before the setup calls, because
 * getContext and the Umeng, xUtils, Bugly and pen SDK steps read it. It then registers the WeChat
 * API used for sharing and configures logging, voice, crash reporting, analytics and the OkGo
 * client. X5 web and RxHttpUtils setup sit in separate public methods that onCreate does not call.
 */
package com.seldato.book.mgr;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.StrictMode;

import com.allen.library.RxHttpUtils;
import com.allen.library.gson.GsonAdapter;
import com.allen.library.manage.RxUrlManager;
import com.seldato.book.ble.BleManager;
import com.seldato.book.net.config.HttpConfig;
import com.seldato.book.utils.AppUtils;
import com.seldato.book.utils.CrashHandler;
import com.seldato.book.utils.LocaleUtils;
import com.seldato.book.utils.PreferenceUtil;
import com.log.util.LogUtils;
import com.jalvelin.ebeam.pen.sdk.EBeamSPController;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.smtt.sdk.QbSdk;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.commonsdk.UMConfigure;
import com.youme.voiceengine.mgr.YouMeManager;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.xutils.x;

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class UbApp extends Application {

    private static UbApp instance;

    public IWXAPI mWxApi;

    /**
     * Valid only once onCreate has set instance; an earlier call hits a null reference. Its texts
     * follow the language chosen on the language screen, as the activities' do.
     */
    public static Context getContext() {
        return LocaleUtils.applyLocale(instance.getApplicationContext());
    }

    public static UbApp get() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // An empty VmPolicy turns off all VM StrictMode checks, including the one that rejects
            // file URIs passed to other apps, which ShareMgr.shareFile sends.
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        }

        instance = this;

        registToWX();

        LogUtils.init(false, "UbanLog");

        x.Ext.init(instance);

        //语音初始化
        YouMeManager.Init(this);

        initBugly();

        preInitUmeng();

        initOkgo();
        //init Ble sdk
        EBeamSPController.create(instance);
        CrashHandler.getInstance().init(instance);
    }

    //X5初始化
    public void initX5Web(){
        //x5内核初始化
        QbSdk.initX5Environment(this, new QbSdk.PreInitCallback() {
            @Override
            public void onCoreInitFinished() {
                LogUtils.debug("-------------");
            }

            @Override
            public void onViewInitFinished(boolean b) {
                LogUtils.debug(b);
            }
        });

        // Lets the X5 core download over mobile data as well as over Wi-Fi.
        QbSdk.setDownloadWithoutWifi(true);

    }

    //友盟初始化
    public void preInitUmeng(){
        UMConfigure.preInit(this, "YOUR_UMENG_APPKEY", AnalyticsConfig.getChannel(this));
        UMConfigure.setLogEnabled(false);
        //非首次启动时进行友盟初始化
        initUmeng();
    }

    public void initUmeng() {
        // IS_FIRST defaults to true, so on any launch where it was never stored as false, only
        // preInit runs and the full Umeng init is skipped.
        boolean isFirst = PreferenceUtil.loadBooleanOr(getContext(), "IS_FIRST", true);

        if (!isFirst) {
            UMConfigure.init(this, "YOUR_UMENG_APPKEY", AnalyticsConfig.getChannel(this),UMConfigure.DEVICE_TYPE_PHONE, null);

        }
    }

    public void initBugly(){
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(getApplicationContext());
        strategy.setAppVersion(AppUtils.getVersionName(instance));
        strategy.setAppPackageName(getPackageName());
        // Delays the first Bugly report by 10000 ms.
        strategy.setAppReportDelay(10000);
        String processName = getPackageName();// 获取进程名
        String readProcessCmdline = AppUtils.readProcessCmdline(android.os.Process.myPid());
        // Crash reports upload only from the main process, whose command line equals the package
        // name; a null command line counts as the main process.
        strategy.setUploadProcess(readProcessCmdline == null
                || readProcessCmdline.equals(processName));
        // 初始化Bugly
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APPID", true, strategy);
    }

    public void registToWX() {
        mWxApi = WXAPIFactory.createWXAPI(this,"YOUR_WX_APP_ID", false);
        mWxApi.registerApp("YOUR_WX_APP_ID");
    }

    public void initOkHttp() {
        //支持多Url
        RxUrlManager.getInstance().setMultipleUrl(HttpConfig.getBaseUrlMap());
        // The named base URLs come from HttpConfig's resource arrays, and the default one comes
        // from the index stored in preferences. Both read UbApp.getContext, so onCreate must have
        // run first.
        RxHttpUtils.getInstance().init(instance)
                .config()
                .setCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .setConverterFactory(ScalarsConverterFactory.create(), GsonConverterFactory.create(GsonAdapter.buildGson()))
                .setBaseUrl(HttpConfig.getBaseUrl())
                .setOkClient(HttpConfig.buildOkHttpClient(instance));
    }

    public void initOkgo(){
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // OkGo's client waits 30000 ms (30 s) for each of read, write and connect.
        builder.readTimeout(30000L, TimeUnit.MILLISECONDS);
        builder.writeTimeout(30000L, TimeUnit.MILLISECONDS);
        builder.connectTimeout(30000L, TimeUnit.MILLISECONDS);
        OkGo.getInstance().init(this).setOkHttpClient(builder.build());
        OkGo.getInstance().setCacheMode(CacheMode.DEFAULT);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Closes every activity still tracked by ActivityStackManager before BleManager is torn
        // down.
        ActivityStackManager.getInstance().finishAll();
        //关闭蓝牙服务
        BleManager.getInstance().destroy();
        LogUtils.debug("app销毁---------------------------------------------------------------------");
    }

    public void initTinker() {
    }
}
