/*
 * Builds an OkHttp request from RequestParams (a query string for GET, a form or multipart body
 * otherwise, and a Range header to resume a partly saved file), runs it on a new thread, and posts
 * the start, the progress and the final success, error or cancel, each followed by onFinished, to
 * the main looper.
 */
package org.xutils;

import android.os.Handler;
import android.os.Looper;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Stand-in for xUtils3's HttpManager (x.http()): hands each request to OkHttp on a background thread
 * and delivers the callbacks on the main looper, as xUtils does. A request with a save path is a
 * download whose result is the File; otherwise the result is the body text.
 */
public class HttpManager {
    private final OkHttpClient client = new OkHttpClient();
    private final Handler main = new Handler(Looper.getMainLooper());

    public <T> Callback.Cancelable get(RequestParams params, Callback.CommonCallback<T> callback) {
        return request("GET", params, callback);
    }

    public <T> Callback.Cancelable post(RequestParams params, Callback.CommonCallback<T> callback) {
        return request("POST", params, callback);
    }

    @SuppressWarnings("unchecked")
    public <T> T getSync(RequestParams params, Class<T> resultType) throws Throwable {
        try (Response response = client.newCall(build("GET", params)).execute()) {
            return (T) result(params, response, null);
        }
    }

    private <T> Callback.Cancelable request(String method, final RequestParams params, final Callback.CommonCallback<T> callback) {
        final Call call = client.newCall(build(method, params));
        final boolean[] cancelled = {false};
        // onWaiting is never called in this stub, while xUtils calls it before onStarted.
        if (callback instanceof Callback.ProgressCallback) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    ((Callback.ProgressCallback<T>) callback).onStarted();
                }
            });
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Object value;
                Throwable error = null;
                try (Response response = call.execute()) {
                    value = result(params, response, callback);
                } catch (Throwable e) {
                    value = null;
                    error = e;
                }
                final Object v = value;
                final Throwable err = error;
                main.post(new Runnable() {
                    @Override
                    @SuppressWarnings("unchecked")
                    public void run() {
                        if (cancelled[0]) {
                            callback.onCancelled(new Callback.CancelledException("cancelled"));
                        } else if (err != null) {
                            // isOnCallback is always false here; xUtils passes true when the error
                            // was thrown by a callback itself.
                            callback.onError(err, false);
                        } else {
                            callback.onSuccess((T) v);
                        }
                        callback.onFinished();
                    }
                });
            }
        }, "xutils-http").start();
        return new Callback.Cancelable() {
            @Override
            public void cancel() {
                cancelled[0] = true;
                call.cancel();
            }
        };
    }

    private Request build(String method, RequestParams params) {
        Request.Builder rb = new Request.Builder();
        Map<String, Object> values = params.getParams();
        File save = params.getSaveFilePath() == null ? null : new File(params.getSaveFilePath());
        if (save != null && params.isAutoResume() && save.length() > 0) {
            rb.header("Range", "bytes=" + save.length() + "-");
        }
        if ("GET".equals(method)) {
            HttpUrl.Builder url = HttpUrl.get(params.getUri()).newBuilder();
            for (Map.Entry<String, Object> e : values.entrySet()) {
                url.addQueryParameter(e.getKey(), String.valueOf(e.getValue()));
            }
            return rb.url(url.build()).get().build();
        }
        RequestBody body;
        if (params.isMultipart()) {
            MultipartBody.Builder mb = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, Object> e : values.entrySet()) {
                if (e.getValue() instanceof File) {
                    File f = (File) e.getValue();
                    mb.addFormDataPart(e.getKey(), f.getName(),
                            RequestBody.create(MediaType.parse("application/octet-stream"), f));
                } else {
                    mb.addFormDataPart(e.getKey(), String.valueOf(e.getValue()));
                }
            }
            body = mb.build();
        } else {
            FormBody.Builder fb = new FormBody.Builder();
            for (Map.Entry<String, Object> e : values.entrySet()) {
                fb.add(e.getKey(), String.valueOf(e.getValue()));
            }
            body = fb.build();
        }
        return rb.url(params.getUri()).method(method, body).build();
    }

    /** Reads the reply: the body text, or, with a save path, the file written (appended on 206). */
    private Object result(RequestParams params, Response response, final Callback.CommonCallback<?> callback) throws IOException {
        if (!response.isSuccessful()) {
            throw new IOException("HTTP " + response.code() + " " + response.request().url());
        }
        if (params.getSaveFilePath() == null) {
            return response.body().string();
        }
        File file = new File(params.getSaveFilePath());
        if (file.getParentFile() != null) file.getParentFile().mkdirs();
        boolean append = response.code() == 206;
        final long start = append ? file.length() : 0;
        final long total = start + response.body().contentLength();
        try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file, append)) {
            byte[] buf = new byte[8192];
            long done = start;
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
                done += n;
                if (callback instanceof Callback.ProgressCallback) {
                    final long current = done;
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            ((Callback.ProgressCallback<?>) callback).onLoading(total, current, true);
                        }
                    });
                }
            }
        }
        return file;
    }
}
