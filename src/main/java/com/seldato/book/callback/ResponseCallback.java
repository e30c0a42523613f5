/*
 * Request outcome: success brings flag, code and result; failure brings only the flag.
 */
package com.seldato.book.callback;

import com.seldato.book.bean.Result;

public interface ResponseCallback {

	void respSucc(String flag, int code, Result result);

	/** 请求接口失败 */
	void respFail(String flag);
}
