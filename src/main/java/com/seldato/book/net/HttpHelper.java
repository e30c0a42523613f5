/*
 * Builds xUtils requests for the app's API and routes their outcomes back to a ResponseCallback.
 * Path requests join UserManager's API base URL with a relative path and POST the parameters,
 * logging them with secrets masked. URL requests send a GET to an absolute URL. Both kinds end in
 * callbacks that pass the raw response to ResponseHandler, hide the progress indicator and, on
 * error, let AppUtils handle network errors before respFail is called. Every public method is
 * synchronized on the class, which serializes only the request setup; the callbacks run later
 * without the lock.
 */
package com.seldato.book.net;

import com.seldato.book.callback.ResponseCallback;
import com.seldato.book.mgr.UbApp;
import com.seldato.book.mgr.MessageDispatcher;
import com.seldato.book.mgr.UserManager;
import com.seldato.book.utils.AppUtils;
import com.log.util.LogUtils;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.util.Map;
import java.util.UUID;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class HttpHelper {

    /**
     * Replaces any token already in the map with the current user's token.
     */
    public static synchronized void addTokenToStringMap(Map<String, String> map) {
        map.put("token", UserManager.getInstance().getToken());

    }

    public static synchronized void addTokenToObjectMap(Map<String, Object> map) {
        map.put("token", UserManager.getInstance().getToken());

    }


    /**
     * 获取唯一id
     */
    public static synchronized String randomId() {
        // A UUID string has 36 characters including four hyphens; removing the hyphens leaves 32
        // hex digits.
        String requestId = UUID.randomUUID().toString();
        requestId = requestId.replaceAll("-", "");
        return requestId;
    }

    /**
     * Post 请求
     */
    public static synchronized Callback.Cancelable requestByPath(final boolean bLoading,
                                                                 final String apiName, String apiPath, Map<String, String> params,
                                                                 final ResponseCallback rb) {
        String url = UserManager.getApiUrl() + apiPath;
        RequestParams requestParams = new RequestParams(url);
        // With null params the request goes out with no parameters and nothing is logged.
        if (params != null) {
            int i = 0;
            StringBuffer paramLog = new StringBuffer();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                requestParams.addParameter(entry.getKey(), entry.getValue());
                // The separator goes before every entry except the first, so two entries log as
                // "a=1&b=2".
                if (i > 0) {
                    paramLog.append("&");
                }
                i++;

                String key = entry.getKey();
                paramLog.append(key);
                paramLog.append("=");
                //密码和token不写入日志
                boolean secret = "token".equals(key) || (key != null && key.contains("password"));
                paramLog.append(secret ? "***" : entry.getValue());
            }
            LogUtils.debug("url-----> " + url);
            LogUtils.debug("params--> " + paramLog.toString());
        }
        // The callback later receives apiName, not the path.
        return postRequest(bLoading, apiName, requestParams, rb);
    }

    /**
     * 直接指定url的Get请求
     */
    public static synchronized Callback.Cancelable requestByUrl(final boolean loading, String url, Map<String, String> params,
                                                                final ResponseCallback rb) {
        // params must be non-null here; an empty map sends the URL unchanged.
        RequestParams requestParams = new RequestParams(url);
        for (Map.Entry<String, String> p : params.entrySet()) {
            requestParams.addParameter(p.getKey(), p.getValue());
        }
        // The URL is passed in the apiName slot, so ResponseHandler and respFail receive the full
        // URL as the request name.
        return getRequest(loading, url, requestParams, rb);
    }

    /**
     * 文件上传
     */
    public static synchronized Callback.Cancelable postMultipart(String url, Map<String, Object> fileList, Callback.CommonCallback<String> callback) {
        LogUtils.info(url);
        RequestParams requestParams = new RequestParams(url);
        if (fileList != null) {
            for (Map.Entry<String, Object> entry : fileList.entrySet()) {
                // Values are added as they are, so File values become file parts and other values
                // become plain fields.
                requestParams.addParameter(entry.getKey(), entry.getValue());
            }
        }
        // Forces multipart encoding even when the map holds no File.
        requestParams.setMultipart(true);
        return x.http().post(requestParams, callback);
    }

    /**
     * 文件下载 异步
     */
    public static synchronized Callback.Cancelable downloadFile(String url, String saveName, Callback.ProgressCallback<File> callback) {
        // Returns at once; progress and the saved File arrive through the callback.
        LogUtils.info("下载资源:  " + url);
        LogUtils.info("本地路径:  " + saveName);
        RequestParams requestParams = new RequestParams(url);
        requestParams.setAutoResume(true);//自动断点续传
        // xUtils writes the response body to this path, and the File it reports points there.
        requestParams.setSaveFilePath(saveName);
        return x.http().get(requestParams, callback);
    }

    /**
     * 文件下载 同步
     */
    public static synchronized File downloadFileSync(final String url, final String saveName) {
        LogUtils.info("下载网络资源：" + url);
        LogUtils.info("下到本地路径:  " + saveName);
        RequestParams requestParams = new RequestParams(url);
        requestParams.setAutoResume(true);//自动断点续传
        requestParams.setSaveFilePath(saveName);
        File file = null;
        // Any Throwable, network or file, is swallowed here, so a null return is the caller's only
        // sign of failure.
        try {
            file = x.http().getSync(requestParams, File.class);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return file;
    }


    private static Callback.Cancelable postRequest(final boolean bLoading, final String apiName, RequestParams requestParams,
                                                   final ResponseCallback rb) {
        return x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                // A null callback still reaches this point; only the progress handling below then
                // applies.
                if (rb != null) {
                    ResponseHandler.handle(apiName, s, rb);
                }

                // On success the indicator is hidden only when the caller passed true for
                // bLoading.
                if (bLoading) {
                    MessageDispatcher.hideProgress();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                CrashReport.postCatchedException(throwable);
                LogUtils.error(throwable.toString());
                // On error the indicator is hidden whatever bLoading is, and before the
                // null-callback check, so calls made without a callback also clear it.
                MessageDispatcher.hideProgress();
                if (rb == null) {
                    return;
                }
                // When handleNetError returns true, the error counts as handled there and the
                // caller's respFail is not called.
                if (!AppUtils.handleNetError(UbApp.getContext())) {
                    rb.respFail(apiName);
                }
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }


    /**
     * Handles outcomes the same way as postRequest but sends the request as a GET; apiName holds
     * the URL when it is called from requestByUrl.
     */
    private static Callback.Cancelable getRequest(final boolean bLoading, final String apiName, RequestParams requestParams,
                                                  final ResponseCallback rb) {
        return x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                if (rb != null) {
                    ResponseHandler.handle(apiName, s, rb);
                }

                if (bLoading) {
                    MessageDispatcher.hideProgress();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                CrashReport.postCatchedException(throwable);
                // Only the message is logged here, while the POST path logs the whole throwable.
                LogUtils.error(throwable.getMessage());
                MessageDispatcher.hideProgress();
                if (rb == null) {
                    return;
                }
                if (!AppUtils.handleNetError(UbApp.getContext())) {
                    rb.respFail(apiName);
                }

            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }


}
