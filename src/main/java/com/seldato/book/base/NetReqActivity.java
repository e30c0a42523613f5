/*
 * Adds reqService, which sends a request through HttpApi.requestByPath with this activity as the
 * ResponseCallback, so subclasses implement respSucc and respFail.
 */
package com.seldato.book.base;

import com.seldato.book.callback.ResponseCallback;
import com.seldato.book.net.HttpApi;

import java.util.Map;

public abstract class NetReqActivity extends BaseActivity implements ResponseCallback {

    public void reqService(String callName, String plainText, Map<String, String> params) {
        HttpApi.requestByPath(callName, plainText, params, this);
    }
}
