/*
 * Screen for either registering a new account or binding a phone to the current session, chosen by
 * the "extra_key_bindPhone" extra. The user first requests an SMS code, which starts a countdown
 * on the button and may set phoneExists. The user then submits the phone, the code and, when
 * required, a password. afterTextChanged keeps the submit button enabled only for inputs that pass
 * its checks. On success the session is saved and the activity finishes with RESULT_OK; only
 * registration adds a "phone" extra. Failures show a toast chosen by request key.
 */
package com.seldato.book.act;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.seldato.book.R;
import com.seldato.book.base.TopBaseActivity;
import com.seldato.book.bean.CodeBean;
import com.seldato.book.bean.Result;
import com.seldato.book.bean.TokenBean;
import com.seldato.book.bean.UserBean;
import com.seldato.book.bean.UserWechat;
import com.seldato.book.mgr.MessageDispatcher;
import com.seldato.book.mgr.UserManager;
import com.seldato.book.net.ParamsBuilder;
import com.seldato.book.ui.layout.PhoneLayout;
import com.seldato.book.utils.InputValidator;
import com.seldato.book.utils.StringUtil;

public class RegisterActivity extends TopBaseActivity implements TextWatcher {

    private EditText phoneEdit, codeEdit, passwordEdit;
    private TextView getCodeBtn;
    /**
     * isBindPhone is fixed in onCreate; phoneExists starts false and is set only by the "sms/"
     * response.
     */
    private boolean isBindPhone, phoneExists;
    /**
     * The last trimmed phone read on a click; after registration it is returned as the "phone"
     * result extra.
     */
    private String phoneNumber;

    @BindView(R.id.protocol_tv)
    TextView protocolTV;

    @BindView(R.id.register_btn)
    Button registerBtn;

    @BindView(R.id.phoneView)
    PhoneLayout phoneView;

    /**
     * Seconds left on the code button; startCodeCountdown decrements it and resets it to 120 when
     * the countdown ends.
     */
    private int countdown = 120;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_register);
        isBindPhone = getIntent().getBooleanExtra("extra_key_bindPhone", false);
        setTopTitle(isBindPhone ? R.string.bind_mobile : R.string.register);
        setBack();
        // PhoneLayout gets mode 103 in bind mode and 101 otherwise; the "sms/" response may later
        // switch it to 104.
        phoneView.applyMode(isBindPhone ? 103 : 101);
        phoneEdit = phoneView.getPhoneEdit();
        passwordEdit = phoneView.getPwdSetEdit();
        codeEdit = phoneView.getCodeEdit();
        getCodeBtn = phoneView.getCodeButton();

        // All three fields share this watcher, so any edit re-checks the button in
        // afterTextChanged.
        phoneEdit.addTextChangedListener(this);
        codeEdit.addTextChangedListener(this);
        passwordEdit.addTextChangedListener(this);
        registerBtn.setText(isBindPhone ? R.string.bind : R.string.register);
    }

    @OnClick({R.id.tv_getCode, R.id.protocol_tv, R.id.register_btn})
    public void click(View view) {
        switch (view.getId()) {
            case R.id.protocol_tv:
                WebActivity.togo(activity, "agreement");
                break;
            case R.id.tv_getCode:
                // Same phone checks as login; only a number that passes both gets an SMS request.
                phoneNumber = StringUtil.getTrimmedText(phoneEdit);
                if (TextUtils.isEmpty(phoneNumber)) {
                    MessageDispatcher.showToast(R.string.input_mobile);
                    return;
                }
                if (!InputValidator.alwaysValid(phoneNumber)) {
                    MessageDispatcher.showToast(R.string.mobile_wrong);
                    return;
                }
                requestSmsCode(phoneNumber);
                break;
            case R.id.register_btn:
                phoneNumber = StringUtil.getTrimmedText(phoneEdit);
                if (TextUtils.isEmpty(phoneNumber)) {
                    MessageDispatcher.showToast(R.string.input_mobile);
                    return;
                }
                String code = StringUtil.getTrimmedText(codeEdit);
                if (TextUtils.isEmpty(code)) {
                    MessageDispatcher.showToast(R.string.input_code);
                    return;
                }
                String password = StringUtil.getTrimmedText(passwordEdit);
                // In bind mode without phoneExists the password is ignored and sent empty;
                // otherwise it must be non-empty and at least 6 chars.
                if ((isBindPhone && !phoneExists)) {
                    password = "";
                } else {
                    if (TextUtils.isEmpty(password)) {
                        MessageDispatcher.showToast(R.string.input_pwd);
                        return;
                    }
                    if (password.length() < 6) {
                        MessageDispatcher.showToast(R.string.pwd_wrong_len);
                        return;
                    }
                }
                if (isBindPhone) bindPhone(phoneNumber, code, password);
                else register(phoneNumber, code, password);
                break;
        }
    }

    /**
     * Disables the button, then reschedules itself every 1000 ms. Trace: the first tick shows 119,
     * then 118, and so on; the tick that reaches 1 resets the count to 120 and re-enables the
     * button, so the wait is 119 ticks.
     */
    private void startCodeCountdown() {
        getCodeBtn.setEnabled(false);
        getCodeBtn.postDelayed(new Runnable() {
            @Override
            public void run() {
                countdown--;
                getCodeBtn.setText(getString(R.string.wait) + countdown + "s");
                if (countdown > 1) {
                    startCodeCountdown();
                } else {
                    countdown = 120;
                    getCodeBtn.setText(R.string.code_get);
                    getCodeBtn.setEnabled(true);
                }
            }
        }, 1000);
    }

    private void requestSmsCode(String username) {
        MessageDispatcher.showProgress(R.string.getin);
        // respSucc and respFail match on the "sms/" key; the type argument is 5 in bind mode and 4
        // for registration.
        reqService("sms/", ParamsBuilder.smsUrl(
                username, isBindPhone ? 5 : 4)
                , null);
    }

    private void bindPhone(String userName, String yzm, String pwd) {
        MessageDispatcher.showProgress(R.string.bindin);
        // Sends the phone, the code and a password that may be empty.
        reqService("user/bind_phone/2", "user/bind_phone/2"
                , ParamsBuilder.phoneSmsParams(userName, yzm, pwd));
    }

    private void register(String userName, String yzm, String pwd) {
        MessageDispatcher.showProgress(R.string.regin);
        // phoneLoginParams takes the password before the code, unlike phoneSmsParams in bindPhone.
        reqService("user/reg/1/2", "user/reg/1/2"
                , ParamsBuilder.phoneLoginParams(userName, pwd, yzm));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void respSucc(String url, int revCode, Result result) {
        switch (url) {
            case "sms/":
                CodeBean codeBean = JSON.parseObject(result.data, CodeBean.class);
                // A null body or any is_exists value other than 0 leaves phoneExists unchanged; 0
                // sets it and switches the layout to mode 104.
                if (codeBean != null && codeBean.is_exists == 0) {
                    phoneExists = true;
                    phoneView.applyMode(104);
                }
                // The countdown starts only after a successful send, so a failed send leaves the
                // button enabled.
                startCodeCountdown();
                MessageDispatcher.showToast(R.string.code_send_suc);
                break;
            case "user/bind_phone/2":
                TokenBean bindPhoneTokenBean = JSON.parseObject(result.data, TokenBean.class);
                UserWechat bindPhoneUserWechat = bindPhoneTokenBean.user_info;
                UserBean bindPhoneUserBean = bindPhoneUserWechat.user;
                bindPhoneUserBean.wechatInfo = bindPhoneUserWechat.wechat;
                UserManager.getInstance().saveSession(bindPhoneUserBean, bindPhoneTokenBean.token);
                MessageDispatcher.showToast(R.string.bind_suc);
                Intent bindIntent = new Intent();
                // No extras are added, because LoginActivity's request 2 only checks for
                // RESULT_OK.
                activity.setResult(Activity.RESULT_OK, bindIntent);
                finish();
                break;
            case "user/reg/1/2":
                TokenBean tokenBean = JSON.parseObject(result.data, TokenBean.class);
                UserWechat userWechat = tokenBean.user_info;
                UserBean userBean = userWechat.user;
                userBean.wechatInfo = userWechat.wechat;
                UserManager.getInstance().saveSession(userBean, tokenBean.token);
                MessageDispatcher.showToast(R.string.reg_suc);
                Intent intent = new Intent();
                // LoginActivity's request 1 copies this into its phone field.
                intent.putExtra("phone", phoneNumber);
                activity.setResult(Activity.RESULT_OK, intent);
                finish();
                break;
        }
    }

    @Override
    public void respFail(String url) {
        switch (url) {
            case "sms/":
                MessageDispatcher.showToast(R.string.code_send_fail);
                break;
            case "user/reg/1/2":
                MessageDispatcher.showToast(R.string.reg_fail);
                break;
            case "user/password/set/1":
                MessageDispatcher.showToast(R.string.set_fail);
                break;
            case "user/bind_phone/2":
                MessageDispatcher.showToast(R.string.bind_fail);
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String phoneStr = phoneEdit.getText().toString();
        String codeStr = codeEdit.getText().toString();
        String passStr = passwordEdit.getText().toString();

        boolean enable = true;
        // Reads untrimmed text, unlike the click handler. Enabling needs a phone that passes
        // alwaysValid, a code of exactly 5 chars, and a password that passes isValidUsername; in
        // bind mode the password is checked only when phoneExists. For example, in bind mode with
        // phoneExists false, an empty password still enables the button.
        if (!InputValidator.alwaysValid(phoneStr)
                || codeStr.length() != 5
                || (isBindPhone ? (phoneExists && !InputValidator.isValidUsername(passStr)) : !InputValidator.isValidUsername(passStr))) {
            enable = false;
        }
        registerBtn.setEnabled(enable);
    }

}
