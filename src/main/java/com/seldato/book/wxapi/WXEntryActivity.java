/*
 * The WeChat SDK opens this screen-less activity with its reply. It passes the intent to the
 * shared API object in UbApp and closes at once. Only a successful authorization response results
 * in an event; other replies end silently.
 */
package com.seldato.book.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.seldato.book.holder.NamedValue;
import com.seldato.book.mgr.UbApp;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.greenrobot.eventbus.EventBus;

/**
 * The WeChat SDK's reply activity: hands a granted auth code on to WxReqActivity as the
 * "eventbus_resp_wxcode" event.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UbApp.get().mWxApi.handleIntent(getIntent(), this);
        // The activity shows nothing, so it finishes as soon as the intent has been handed over.
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the reply being handled.
        setIntent(intent);
        UbApp.get().mWxApi.handleIntent(intent, this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Cancelled, denied or non-auth responses post nothing, so a listener waiting for the code
        // receives no event for them.
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            EventBus.getDefault().post(new NamedValue("eventbus_resp_wxcode", ((SendAuth.Resp) resp).code));
        }
    }
}
