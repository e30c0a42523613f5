/*
 * Loads one page of the video list using the page number and the last refresh time from
 * UserManager. The response is parsed on a separate thread and the result is reported to the
 * VideoListView.
 */
package com.seldato.book.presenter;

import com.alibaba.fastjson.JSON;
import com.seldato.book.bean.Result;
import com.seldato.book.bean.VideoBeans;
import com.seldato.book.callback.ResponseCallback;
import com.seldato.book.contract.VideoListContract;
import com.seldato.book.mgr.UserManager;
import com.seldato.book.net.HttpApi;
import com.seldato.book.net.ParamsBuilder;

public class VideoListPresenter {

    private VideoListContract.VideoListView view;

    public VideoListPresenter(VideoListContract.VideoListView view){
        this.view = view;
    }

    public void loadVideoList(String category, int pageNum){
        String path = "video/lists/10/desc";
        // Here the call name differs from path, while the other presenters pass the same string
        // twice.
        HttpApi.requestByPath("/lists/10/desc", path, ParamsBuilder.listParams(pageNum, UserManager.getLastRefreshTime()), new ResponseCallback() {
            @Override
            public void respSucc(String msg, int code, final Result result) {
                // Parsing runs on a new thread, and onVideoListSucc is called on that thread too,
                // so the view has to switch to the UI thread before it touches any views.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        VideoBeans videoBeans = JSON.parseObject(result.data, VideoBeans.class);
                        view.onVideoListSucc(videoBeans);
                    }
                }).start();
            }

            @Override
            public void respFail(String msg) {
                view.onVideoListFail();
            }
        });
    }

}
