/*
 * Static entry point for the app's network calls, forwarding all work to HttpHelper. The
 * path-based methods differ only in the loading flag and the API name they pass. The flag decides
 * whether the progress indicator is hidden after a successful response, and the name is handed
 * back to the callback. downloadFile and requestJson adapt xUtils progress callbacks to the app's
 * listener interfaces and report caught errors to Bugly. The plain request methods discard the
 * Cancelable that the helpers return, while the download and upload methods pass it on to the
 * caller.
 */
package com.seldato.book.net;

import com.alibaba.fastjson.JSON;
import com.seldato.book.bean.Result;
import com.seldato.book.callback.FileListener;
import com.seldato.book.callback.FileProgressListener;
import com.seldato.book.callback.ResponseCallback;
import com.seldato.book.callback.ResultListener;
import com.seldato.book.mgr.MessageDispatcher;
import com.seldato.book.mgr.UserManager;
import com.log.util.LogUtils;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.util.Map;

import org.xutils.common.Callback;

public class HttpApi {

    /**
     * This is the only path-based variant that lets the caller name the request; the apiName comes
     * back in the callback so one callback can tell several requests apart.
     */
    public static void requestByPath(final String apiName, String httpName, Map<String, String> params,
                                     final ResponseCallback rb) {
        dispatchByPath(true, apiName, httpName, params, rb);
    }

    /**
     * Passes false, so a successful response leaves the progress indicator as it is; errors still
     * hide it inside HttpHelper.
     */
    public static void requestSilently(String httpName, Map<String, String> params,
                                       final ResponseCallback rb) {
        dispatchByPath(false, "", httpName, params, rb);
    }

    public static void requestWithLoading(String httpName, Map<String, String> params,
                                          final ResponseCallback rb) {
        dispatchByPath(true, "", httpName, params, rb);
    }

    /**
     * With a null callback the response body is ignored, and a failure only hides the progress
     * indicator and gets reported to Bugly.
     */
    public static void fireRequest(String httpName, Map<String, String> params) {
        dispatchByPath(true, "", httpName, params, null);
    }

    /**
     * Sent as a GET to the full URL in apiName; params must be a non-null map because HttpHelper
     * iterates it directly.
     */
    public static void requestWithUrl(String apiName, Map<String, String> params,
                                      final ResponseCallback rb) {
        dispatchByUrl(true, apiName, params, rb);
    }

    private static Callback.Cancelable dispatchByPath(final boolean bLoading,
                                                      final String apiName, String httpName, Map<String, String> params,
                                                      final ResponseCallback rb) {
        return HttpHelper.requestByPath(bLoading, apiName, httpName,
                params, rb);
    }


    private static Callback.Cancelable dispatchByUrl(final boolean bLoading,
                                                     final String apiName, Map<String, String> params,
                                                     final ResponseCallback rb) {
        return HttpHelper.requestByUrl(bLoading, apiName, params,
                rb);
    }

    /**
     * 同步下载文件
     */
    public static File downloadFileSync(String url, String localPath) {
        // Blocks the calling thread until the download ends, and returns null rather than throwing
        // when it fails.
        return HttpHelper.downloadFileSync(url, localPath);
    }

    /**
     * 异步下载文件
     */
    public static Callback.Cancelable downloadFile(String url, String localPath, final FileListener listener) {
        // The listener must be non-null, because success calls it without a check.
        return HttpHelper.downloadFile(url, localPath, new Callback.ProgressCallback<File>() {
            @Override
            public void onSuccess(File result) {
                listener.onFile(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // The error is reported to Bugly before any listener is told.
                CrashReport.postCatchedException(ex);
                // On error, a FileProgressListener receives onFail. A plain FileListener gets no
                // notification of the failure.
                if (listener instanceof FileProgressListener) {
                    ((FileProgressListener) listener).onFail();
                }
            }

            // Cancellation is not passed on to the listener.
            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onStarted() {
            }

            @Override
            public void onWaiting() {
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // Progress reaches only a FileProgressListener, as total and current byte counts
                // straight from xUtils.
                if (listener instanceof FileProgressListener) {
                    ((FileProgressListener) listener).onFileProgress(total, current);
                }

            }
        });
    }

    /**
     * Uploads fileList as a multipart POST to the API base URL plus httpName and hands back the
     * parsed Result. The map is sent exactly as given, so it must already hold the token if the
     * endpoint needs one.
     */
    public static Callback.Cancelable requestJson(
            final String apiName,
            String httpName,
            Map<String, Object> fileList,
            final ResultListener listener) {

        String url = UserManager.getApiUrl() + httpName;

        Callback.Cancelable cancelable = HttpHelper.postMultipart(url,
                fileList, new Callback.ProgressCallback<String>() {

                    @Override
                    public void onWaiting() {

                    }

                    @Override
                    public void onStarted() {

                    }

                    @Override
                    public void onLoading(long total, long current, boolean b) {
                        // The multiplication is done in long before dividing, so 512 of 2048 bytes
                        // gives 51200 / 2048 = 25 percent instead of 0.
                        int percent = (int) ((current * 100) / total);
                        listener.onUploadProgress(percent);
                        LogUtils.error("updateCount----> " + percent);
                    }

                    @Override
                    public void onSuccess(String msg) {
                        LogUtils.info(msg);
                        // The body is parsed into Result and always passed on with code 0; any
                        // error status inside Result is left for the listener to read.
                        Result result = JSON.parseObject(msg, Result.class);
                        listener.respSucc(apiName, 0, result);
                    }

                    @Override
                    public void onError(Throwable throwable, boolean b) {
                        CrashReport.postCatchedException(throwable);
                        LogUtils.error(throwable.toString());
                        // Upload failures go straight to respFail, without the network-error
                        // handling that HttpHelper applies to path requests.
                        listener.respFail(apiName);
                    }

                    @Override
                    public void onCancelled(CancelledException e) {

                    }

                    @Override
                    public void onFinished() {
                        // Runs once the request has ended, so the progress indicator is hidden
                        // after success and failure alike.
                        MessageDispatcher.hideProgress();
                    }
                });
        return cancelable;
    }


}
