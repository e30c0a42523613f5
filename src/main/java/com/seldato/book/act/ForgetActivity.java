/*
 * Both buttons share one onClick that validates in order (phone, then code, then password) and
 * stops with a toast at the first failure. The code button sends the SMS request and the modify
 * button sends the reset. Replies come back to respSucc and respFail keyed by the first argument
 * passed to reqService, which routes each one to its matching toast.
 */
package com.seldato.book.act;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;

import com.seldato.book.R;
import com.seldato.book.base.TopBaseActivity;
import com.seldato.book.bean.Result;
import com.seldato.book.mgr.MessageDispatcher;
import com.seldato.book.mgr.UserManager;
import com.seldato.book.net.ParamsBuilder;
import com.seldato.book.ui.layout.PhoneLayout;
import com.seldato.book.utils.StringUtil;

/**
 * Sets a new password with an SMS code (type 2); reached from login, and from the profile with
 * "extra_key_modifyUser", which fills in the user's phone.
 */
public class ForgetActivity extends TopBaseActivity implements View.OnClickListener {

    @BindView(R.id.bt_modify)
    Button modifyBtn;

    @BindView(R.id.phoneView)
    PhoneLayout phoneView;

    private EditText phoneEdit, codeEdit, passwordEdit;
    private TextView getCodeBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_forget);
        setTopTitle(R.string.pwd_forget);
        setBack();
        phoneView.applyMode(105);
        phoneEdit = phoneView.getPhoneEdit();
        codeEdit = phoneView.getCodeEdit();
        passwordEdit = phoneView.getPwdSetEdit();
        getCodeBtn = phoneView.getCodeButton();
        // Only the phone is prefilled; the code and password must still be typed.
        if (getIntent().getBooleanExtra("extra_key_modifyUser", false)) {
            phoneEdit.setText(UserManager.getInstance().getUser().phone_number);
        }
        getCodeBtn.setOnClickListener(this);
        modifyBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        String phone = StringUtil.getTrimmedText(phoneEdit);
        if (TextUtils.isEmpty(phone)) {
            MessageDispatcher.showToast(R.string.input_mobile);
            return;
        }
        // The code button needs only the phone, so the checks below apply to the modify button
        // alone.
        if (view == getCodeBtn) {
            MessageDispatcher.showProgress(R.string.getin);
            // SMS type 2 with no params; the flag sms/ is what respSucc and respFail switch on.
            reqService("sms/", ParamsBuilder.smsUrl(phone, 2), null);
            return;
        }
        String code = StringUtil.getTrimmedText(codeEdit);
        if (TextUtils.isEmpty(code)) {
            MessageDispatcher.showToast(R.string.input_code);
            return;
        }
        String password = StringUtil.getTrimmedText(passwordEdit);
        if (TextUtils.isEmpty(password)) {
            MessageDispatcher.showToast(R.string.input_pwd);
            return;
        }
        // Length is measured on the trimmed text, so "12345 " trims to five characters and is
        // rejected.
        if (password.length() < 6) {
            MessageDispatcher.showToast(R.string.pwd_wrong_len);
            return;
        }
        MessageDispatcher.showProgress(R.string.modifyin);
        reqService("user/password/set/1", "user/password/set/1", ParamsBuilder.resetPasswordParams(phone, password, code));
    }

    @Override
    public void respSucc(String url, int revCode, Result result) {
        switch (url) {
            case "sms/":
                // A new code may be asked for after 120 s.
                getCodeBtn.setEnabled(false);
                // The button re-enables itself when the delay runs out, while the toast below is
                // shown at once.
                getCodeBtn.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getCodeBtn.setEnabled(true);
                    }
                }, 120000);
                MessageDispatcher.showToast(R.string.code_send_suc);
                break;
            case "user/password/set/1":
                MessageDispatcher.showToast(R.string.set_suc);
                // A successful reset closes the screen and returns to wherever it was opened from.
                finish();
                break;
        }
    }

    @Override
    public void respFail(String url) {
        // Failures only toast; after a failed SMS request the button was never disabled, so a code
        // can be asked for again.
        switch (url) {
            case "sms/":
                MessageDispatcher.showToast(R.string.code_send_fail);
                break;
            case "user/password/set/1":
                MessageDispatcher.showToast(R.string.set_fail);
                break;
        }
    }
}
