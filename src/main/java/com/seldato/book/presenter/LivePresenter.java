/*
 * Presenter for a viewer's side of a live session, keyed by alias. Join, leave and sync each send
 * one request through HttpApi.requestWithLoading and report to the LiveView. Join parses
 * result.data as a LiveBean, and sync parses it as a JSON array of image strings.
 */
package com.seldato.book.presenter;

import com.alibaba.fastjson.JSON;
import com.seldato.book.bean.Result;
import com.seldato.book.bean.live.LiveBean;
import com.seldato.book.callback.ResponseCallback;
import com.seldato.book.contract.LiveContract;
import com.seldato.book.net.HttpApi;
import com.seldato.book.net.ParamsBuilder;

import java.util.List;

public class LivePresenter {

    private LiveContract.LiveView view;

    public LivePresenter(LiveContract.LiveView view) {
        this.view = view;
    }

    public void joinLive(String alias) {
        String path = "live/join";
        HttpApi.requestWithLoading(path, ParamsBuilder.aliasParams(alias), new ResponseCallback() {
            @Override
            public void respSucc(String msg, int code, Result result) {
                LiveBean liveBean = JSON.parseObject(result.data, LiveBean.class);
                view.liveJoinSucc(liveBean);
            }

            @Override
            public void respFail(String msg) {
                view.liveJoinFail();
            }
        });
    }

    public void leaveLive(String alias) {
        String path = "live/leave";
        // The three calls build their alias parameters in different ways (aliasParams,
        // aliasOnlyParams, aliasPlainParams), so the builders cannot be swapped.
        HttpApi.requestWithLoading(path, ParamsBuilder.aliasOnlyParams(alias), new ResponseCallback() {
            @Override
            public void respSucc(String msg, int code, Result result) {
                view.liveLeaveSucc();
            }

            @Override
            public void respFail(String msg) {

            }
        });
    }


    public void syncLiveData(String alias) {
        String path = "live/syncData";
        HttpApi.requestWithLoading(path, ParamsBuilder.aliasPlainParams(alias), new ResponseCallback() {
            @Override
            public void respSucc(String msg, int code, Result result) {
                // A data value of [] gives an empty list, which still counts as success.
                List<String> images = JSON.parseArray(result.data, String.class);
                view.liveSyncDataSucc(images);
            }

            @Override
            public void respFail(String msg) {
                view.liveSyncDataFail();
            }
        });
    }
}
