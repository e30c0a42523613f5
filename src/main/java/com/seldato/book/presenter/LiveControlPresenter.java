/*
 * Presenter for starting, ending and editing a live session. Each method sends one request through
 * HttpApi.requestWithLoading and, on success, calls the matching LiveControlView method.
 */
package com.seldato.book.presenter;

import com.alibaba.fastjson.JSON;
import com.seldato.book.bean.Result;
import com.seldato.book.bean.live.LiveBean;
import com.seldato.book.callback.ResponseCallback;
import com.seldato.book.contract.LiveControlContract;
import com.seldato.book.net.HttpApi;
import com.seldato.book.net.ParamsBuilder;

public class LiveControlPresenter {

    private LiveControlContract.LiveControlView view;

    public LiveControlPresenter(LiveControlContract.LiveControlView view) {
        this.view = view;
    }

    public void startLive() {
        String path = "live/start";
        // Sends id -1 to live/start. startLiveById uses the same path with a real id, and each
        // reports to its own view callback, so the view can tell the two apart.
        HttpApi.requestWithLoading(path, ParamsBuilder.idParams(-1L), new ResponseCallback() {
            @Override
            public void respSucc(String msg, int code, Result result) {
                LiveBean liveBean = JSON.parseObject(result.data, LiveBean.class);
                view.onStartLiveSucc(liveBean);
            }

            @Override
            public void respFail(String msg) {

            }
        });
    }

    public void startLiveById(long id) {
        String path = "live/start";
        HttpApi.requestWithLoading(path, ParamsBuilder.idParams(id), new ResponseCallback() {
            @Override
            public void respSucc(String msg, int code, Result result) {
                LiveBean liveBean = JSON.parseObject(result.data, LiveBean.class);
                view.onStartLiveByIdSucc(liveBean);
            }

            @Override
            public void respFail(String msg) {

            }
        });
    }

    public void endLive(String id) {
        String path = "live/end";
        // The string id goes out through idOnlyParams, unlike the numeric idParams used to start a
        // session.
        HttpApi.requestWithLoading(path, ParamsBuilder.idOnlyParams(id), new ResponseCallback() {
            @Override
            public void respSucc(String msg, int code, Result result) {
                view.onEndLiveSucc();
            }

            @Override
            public void respFail(String msg) {

            }
        });
    }

    public void editLive(String id, int status) {
        String path = "live/editor";
        // id and status are both passed to statusParams as given, with no check on the status
        // value.
        HttpApi.requestWithLoading(path, ParamsBuilder.statusParams(id, status), new ResponseCallback() {
            @Override
            public void respSucc(String msg, int code, Result result) {
                view.onEditLiveSucc();
            }

            @Override
            public void respFail(String msg) {

            }
        });
    }
}
