/*
 * Abstract fragment base that joins BaseFragment's lazy loading with the ResponseCallback
 * interface and adds nothing else.
 */
package com.seldato.book.fgm;

import com.seldato.book.callback.ResponseCallback;

public abstract class NetReqFragment extends BaseFragment implements ResponseCallback {

}
