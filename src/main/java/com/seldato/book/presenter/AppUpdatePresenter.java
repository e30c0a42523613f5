/*
 * Runs the version check and the user profile requests through HttpApi and reports each result to
 * the AppUpdateView it was built with.
 */
package com.seldato.book.presenter;

import com.alibaba.fastjson.JSON;
import com.seldato.book.bean.Result;
import com.seldato.book.bean.UserBean;
import com.seldato.book.bean.UserWechat;
import com.seldato.book.bean.VersionBean;
import com.seldato.book.callback.ResponseCallback;
import com.seldato.book.contract.AppUpdateContract;
import com.seldato.book.mgr.UserManager;
import com.seldato.book.net.HttpApi;
import com.seldato.book.net.ParamsBuilder;

public class AppUpdatePresenter {

    private AppUpdateContract.AppUpdateView view;

    public AppUpdatePresenter(AppUpdateContract.AppUpdateView view) {
        this.view = view;
    }

    public void checkVersion() {
        String path = "app/update/check";
        // Sent with the common parameters; result.data is parsed as a VersionBean before it goes
        // to the view.
        HttpApi.requestByPath(path, path, ParamsBuilder.commonParams(), new ResponseCallback() {
            @Override
            public void respSucc(String msg, int code, Result result) {
                VersionBean bean = JSON.parseObject(result.data, VersionBean.class);
                view.checkVersionSucc(bean);
            }

            @Override
            public void respFail(String msg) {
                view.checkVersionFail();
            }
        });
    }

    public void getUserInfo() {
        String path = "user/info";
        // Sent with the auth parameters. On success, the wechat part of the response is copied
        // onto the user before saveSession, so the stored user carries it. data must contain a
        // user object, or this step throws.
        HttpApi.requestByPath(path, path, ParamsBuilder.authParams(), new ResponseCallback() {
            @Override
            public void respSucc(String msg, int code, Result result) {
                UserWechat userWechat = JSON.parseObject(result.data, UserWechat.class);
                UserBean userBean = userWechat.user;
                userBean.wechatInfo = userWechat.wechat;
                UserManager.getInstance().saveSession(userBean, null);
                view.userGetSucc();
            }

            @Override
            public void respFail(String msg) {
                view.userGetFail();
            }
        });
    }
}
