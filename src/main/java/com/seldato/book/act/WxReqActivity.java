/*
 * Base activity for screens that request WeChat authorization and then either log in or bind the
 * account with the code that comes back. sendWxAuth records which of the two is wanted and sends
 * the auth request. The code arrives later as an event bus message, and onMessageEvent uses the
 * stored flag to choose the request. loginMode is the only state shared between the two steps.
 */
package com.seldato.book.act;

import com.seldato.book.R;
import com.seldato.book.base.TopBaseActivity;
import com.seldato.book.holder.NamedValue;
import com.seldato.book.mgr.MessageDispatcher;
import com.seldato.book.mgr.UbApp;
import com.seldato.book.net.ParamsBuilder;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class WxReqActivity extends TopBaseActivity {
    private boolean loginMode;

    protected void sendWxAuth(boolean loginMode) {
        // The flag is stored before the install check, so it is updated even when no request is
        // sent.
        this.loginMode = loginMode;
        if (!UbApp.get().mWxApi.isWXAppInstalled()) {
            MessageDispatcher.showToast(R.string.per_wchat_no_app);
            return;
        }
        final SendAuth.Req req = new SendAuth.Req();
        // Every request carries the same fixed scope and state strings.
        req.scope = "snsapi_userinfo";
        req.state = "diandi_wx_login";
        UbApp.get().mWxApi.sendReq(req);
    }

    private void bindWechat(String code) {
        MessageDispatcher.showProgress(R.string.bindin);
        reqService("user/bind_wechat/2", "user/bind_wechat/2", ParamsBuilder.verifyCodeParams(code));
    }

    private void login(String code) {
        MessageDispatcher.showProgress(R.string.logoning);
        reqService("user/login/3/2", "user/login/3/2", ParamsBuilder.codeParams(code));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(NamedValue action) {
        // Only eventbus_resp_wxcode is handled and any other name is ignored; its value must be a
        // String or the cast throws.
        switch (action.name) {
            case "eventbus_resp_wxcode":
                final String code = (String) action.value;
                if (loginMode) {
                    // Both paths show a progress message and then call reqService, using the same
                    // string as tag and path.
                    login(code);
                } else {
                    bindWechat(code);
                }
                break;
        }
    }
}
