/*
 * Turns a raw JSON reply into one of two outcomes, keyed on the numeric code of the parsed Result.
 * Codes 0, 20007 and 50004 to 50006 pass the bean to callback.respSucc and leave the progress
 * indicator to the callback. Every other code is handled here by a toast, a token-failure event or
 * callback.respFail, after which the progress indicator is hidden. The isCallbackControl flag
 * carries that choice from the switch to the two checks at the end.
 */
package com.seldato.book.net;

import com.alibaba.fastjson.JSON;
import com.seldato.book.R;
import com.seldato.book.bean.Result;
import com.seldato.book.callback.ResponseCallback;
import com.seldato.book.holder.ParamHolder;
import com.seldato.book.mgr.MessageDispatcher;
import com.log.util.LogUtils;

import org.greenrobot.eventbus.EventBus;

public class ResponseHandler {

    public static void handle(String tag, String result, ResponseCallback callback) {
        // The result must parse to a Result, because its code field drives everything below.
        Result resultBean = JSON.parseObject(result, Result.class);

        LogUtils.debug(" msg: " + resultBean.msg);
        LogUtils.print("code: " + resultBean.code);
        LogUtils.print("data: " + resultBean.data);

        // True means this method handles the reply itself; only the success-like cases clear it.
        boolean isCallbackControl = true;
        switch (resultBean.code) {
            // 成功编码
            case 0:
                isCallbackControl = false;
                break;
            case 1:
                // Codes that only show a toast call neither respSucc nor respFail. For code 1 the
                // caller hears nothing, and only the progress indicator goes away.
                MessageDispatcher.showToast(R.string.resp_code_sys_error);
                break;

            // 系统编码（100xx）
            case 10001:
            case 10002:
            case 10003:
                MessageDispatcher.showToast(R.string.resp_code_sys_error);
                break;

            case 11001:
            case 11002:
                MessageDispatcher.showToast(R.string.resp_code_not_bound_micro);
                break;

            case 12001:
            case 12002:
                MessageDispatcher.showToast(R.string.resp_code_sys_error);
                break;
            case 13001:
            case 13002:
                MessageDispatcher.showToast(R.string.resp_code_app_version_error);
                break;

            // 用户 （200xx）
            case 20001:
            case 20002:
            case 20003:
                // Codes 20001 to 20003 and 30012 mean the login is no longer valid. They show a
                // long toast and post an eventbus_token_fail ParamHolder for subscribers, with no
                // callback, so the caller's request simply ends once the progress is hidden.
                MessageDispatcher.showLongToast(R.string.login_expired);
                EventBus.getDefault().post(new ParamHolder("eventbus_token_fail"));
                break;
            case 20004:
                MessageDispatcher.showToast(R.string.resp_code_acc_canot_reset);
                break;
            case 20005:
                MessageDispatcher.showToast(R.string.resp_code_pho_canot_reset);
                break;
            case 20006:
                MessageDispatcher.showToast(R.string.resp_code_ema_canot_reset);
                break;
            case 20007:
                // 20007 is not an error here. It reaches respSucc with its own code, so the caller
                // can tell it apart from 0.
                isCallbackControl = false;
                break;
            case 20008:
                MessageDispatcher.showToast(R.string.resp_code_phone_not_reg);
                break;
            case 20009:
                MessageDispatcher.showToast(R.string.resp_code_phone_already_reg);
                break;

            // 账号密码错误（30xxx）
            case 30004:
                MessageDispatcher.showToast(R.string.resp_code_acc_notfount);
                break;
            case 30005:
                MessageDispatcher.showToast(R.string.resp_code_pwd_error);
                break;
            case 30010:
                MessageDispatcher.showToast(R.string.resp_code_pwd_notset);
                break;
            case 30011:
                MessageDispatcher.showToast(R.string.resp_code_user_notfount);
                break;
            case 30012:
                MessageDispatcher.showLongToast(R.string.login_expired);
                EventBus.getDefault().post(new ParamHolder("eventbus_token_fail"));
                break;
            case 40001:
            case 40002:
                MessageDispatcher.showToast(R.string.resp_code_sys_error);
                break;
            case 30013:
                MessageDispatcher.showToast(R.string.resp_code_verify_error);
                break;

            case 30001:
            case 30002:
            case 30003:
            case 30006:
            case 30007:
            case 30008:
            case 30009:
                MessageDispatcher.showToast(R.string.resp_code_sys_error);
                break;

            case 50001:
            case 500:
                MessageDispatcher.showToast(R.string.resp_code_sys_error);
                break;
            case 50002:
                String msg = resultBean.msg;
                // data holds the server's detail text, compared with the literals below.
                // Anything unmatched goes to respFail.
                String errorMsg = String.valueOf(resultBean.data);
                // A null data becomes the string "null" and, like any unmatched text, reaches
                // respFail. The two matched texts only show a toast and call no callback.
                switch (errorMsg) {
                    case " password 格式校验识别.":
                        MessageDispatcher.showToast(R.string.resp_code_pwd_error);
                        break;
                    case " phone number 已经被使用.":
                        MessageDispatcher.showToast(R.string.resp_code_phone_already_reg);
                        break;
                    default:
                        callback.respFail(tag);
                        break;
                }
                break;
            case 50004:
            case 50005:
            case 50006:
                // These codes reach respSucc with their own code, so the callback must check the
                // code rather than assume 0.
                isCallbackControl = false;
                break;

            // 6xxxx
            case 60001:
            case 60002:
            case 60003:
                MessageDispatcher.showToast(R.string.resp_code_upload_fail);
                break;

            // 短信
            case 70001:
                MessageDispatcher.showToast(R.string.resp_code_dont_send_again);
                break;
            case 70002:
                MessageDispatcher.showToast(R.string.resp_code_ceiling_reached);
                break;
            case 70003:
                MessageDispatcher.showToast(R.string.resp_code_sms_error);
                break;
            case 70004:
                MessageDispatcher.showToast(R.string.resp_code_sys_error);
                break;
            case 70005:
                MessageDispatcher.showToast(R.string.resp_code_phone_error);
                break;

            // 业务
            case 80001:
                MessageDispatcher.showToast(R.string.resp_code_version_error);  // 版本不符
                break;
            case 80002:
            case 80003:
            case 80004:
            case 80005:
            case 80006:
            case 80007:
            case 80008:
            case 80009:
            case 80010:
                MessageDispatcher.showToast(R.string.resp_code_not_key);   // 没有密钥
                break;
            case 80011:
                MessageDispatcher.showToast(R.string.resp_code_upload_file);   // 上传文件失败
                break;
            case 80012:
                MessageDispatcher.showToast(R.string.resp_code_upload_file_error);   // 上传文件出错
                break;
            case 80013:
                MessageDispatcher.showToast(R.string.resp_code_upload_file_save_fail);  // 上传文件保存失败
                break;
            case 80014:
            case 80016:
                MessageDispatcher.showToast(R.string.resp_code_note_notfount);
                break;
            case 80015:
                MessageDispatcher.showToast(R.string.resp_code_no_permissions);
                break;
            case 80017:
            case 80018:
            case 80019:
                MessageDispatcher.showToast(R.string.resp_code_sys_error);
                break;
            case 80020:
                MessageDispatcher.showToast(R.string.resp_code_note_time_too_long);
                break;
            case 80103:
                // 80103 shows the server's msg text directly instead of a local string resource.
                MessageDispatcher.showToast(resultBean.msg);
                break;

            case 90001:
                MessageDispatcher.showToast(R.string.resp_code_options_error);
                break;

            default:
                // Codes not listed here, including any new server code, go to respFail; the
                // progress indicator is still hidden below.
                callback.respFail(tag);
                break;

        }

        if (!isCallbackControl) {
            // Example: code 0 calls respSucc(tag, 0, bean) and does not hide the progress
            // indicator here. Code 30005 shows the password-error toast and then hides it.
            callback.respSucc(tag, resultBean.code, resultBean);
        }

        // 未交给成功回调处理时隐藏加载框
        if (isCallbackControl) {
            MessageDispatcher.hideProgress();
        }
    }
}
