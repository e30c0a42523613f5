/*
 * Phone-and-password login screen that also offers WeChat login and hands off to registration or
 * phone binding. The login button checks the inputs and calls reqService under the
 * "user/login/2/2" key. respSucc and respFail handle results by that key and by "user/login/3/2".
 * A normal success saves the session and the entered phone, then opens MainActivity and finishes.
 * Code 20007 instead stores only the token and opens RegisterActivity in bind mode.
 * onActivityResult opens the main screen when either RegisterActivity request comes back with
 * RESULT_OK.
 */
package com.seldato.book.act;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.seldato.book.R;
import com.seldato.book.bean.Result;
import com.seldato.book.bean.TokenBean;
import com.seldato.book.bean.UserBean;
import com.seldato.book.bean.UserWechat;
import com.seldato.book.mgr.MessageDispatcher;
import com.seldato.book.mgr.UbApp;
import com.seldato.book.mgr.UserManager;
import com.seldato.book.net.ParamsBuilder;
import com.seldato.book.ui.layout.PhoneLayout;
import com.seldato.book.utils.AppUtils;
import com.seldato.book.utils.InputValidator;
import com.seldato.book.utils.PreferenceUtil;
import com.seldato.book.utils.StringUtil;

/**
 * Relies on WxReqActivity for reqService and sendWxAuth, and overrides its respSucc and respFail
 * callbacks.
 */
public class LoginActivity extends WxReqActivity {

    @BindView(R.id.phoneView)
    PhoneLayout phoneView;

    @BindView(R.id.forget_tv)
    TextView forget_tv;

    /**
     * These fields are taken from phoneView in onCreate, and every later read of the phone or
     * password goes through them.
     */
    private EditText phoneEdit, passwordEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewNoTitle(R.layout.a_login);
        phoneView.applyMode(100);
        phoneEdit = phoneView.getPhoneEdit();
        passwordEdit = phoneView.getPwdEdit();

        // Pre-fills the phone that respSucc saved after the last successful login;
        // TextUtils.isEmpty also covers a null result, so the field stays blank.
        final String phone = PreferenceUtil.loadString(activity, "USER_NAME");
        if(!TextUtils.isEmpty(phone)) phoneEdit.setText(phone);
        // Puts the cursor after the trimmed text; with no saved phone the length is 0, so the
        // cursor stays at the start.
        phoneEdit.setSelection(StringUtil.getTrimmedText(phoneEdit).length());
        passwordEdit.setSelection(StringUtil.getTrimmedText(passwordEdit).length());
        forget_tv.setText(getString(R.string.pwd_forget) + "?");

        setupServerPicker();
    }

    @Override
    public void onBackPressed() {
        // Back goes to quit() instead of the default finish.
        quit();
    }

    @OnClick({R.id.register_tv, R.id.forget_tv, R.id.login_btn, R.id.wechat_ib})
    public void click(View view) {
        switch (view.getId()) {
            case R.id.register_tv:
                // Request code 1 marks a registration, and onActivityResult reads its "phone"
                // extra.
                startActivityForResult(new Intent(activity, RegisterActivity.class), 1);
                break;
            case R.id.wechat_ib:
                sendWxAuth(true);
                break;
            case R.id.forget_tv:
                startActivity(new Intent(activity, ForgetActivity.class));
                break;
            case R.id.login_btn:
                // Checks run in order and stop at the first failure with one toast: empty phone,
                // phone rejected by alwaysValid, empty password, then a password shorter than 6
                // chars ("12345" fails, "123456" passes).
                String phone = StringUtil.getTrimmedText(phoneEdit);
                if (TextUtils.isEmpty(phone)) {
                    MessageDispatcher.showToast(R.string.input_mobile);
                    return;
                }
                if (!InputValidator.alwaysValid(phone)) {
                    MessageDispatcher.showToast(R.string.mobile_wrong);
                    return;
                }
                String password = StringUtil.getTrimmedText(passwordEdit);
                if (TextUtils.isEmpty(password)) {
                    MessageDispatcher.showToast(R.string.input_pwd);
                    return;
                }
                if (password.length() < 6) {
                    MessageDispatcher.showToast(R.string.pwd_wrong_len);
                    return;
                }
                login(phone, password);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled; a cancelled registration or binding leaves the user on this
        // screen.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    // Copies the registered phone into the field, and the main screen opens even
                    // when the extra is empty.
                    String phone = data.getStringExtra("phone");
                    if (!TextUtils.isEmpty(phone)) {
                        phoneEdit.setText(phone);
                        phoneEdit.setSelection(StringUtil.getTrimmedText(phoneEdit).length());
                    }
                    openMainScreen();
                    break;
                // Code 2 comes from the bind flow that respSucc starts; that result carries no
                // extras.
                case 2:
                    openMainScreen();
                    break;
            }
        }
    }

    private void login(String phone, String password) {
        MessageDispatcher.showProgress(R.string.logoning);
        // The same key is passed as both of the first two arguments, and respSucc and respFail
        // match the response by it.
        reqService("user/login/2/2", "user/login/2/2", ParamsBuilder.login(phone, password));
    }

    private void openMainScreen() {
        MessageDispatcher.showToast(R.string.logon_suc);
        startActivity(new Intent(activity, MainActivity.class));
        // Finishing takes the login screen off the back stack, so Back from MainActivity does not
        // return here.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void respSucc(String url, int revCode, Result result) {
        switch (url) {
            case "user/login/2/2":
            case "user/login/3/2":
                if (revCode == 20007) {//绑定手机号码
                    // Saves only the token, with a null user, before RegisterActivity binds a
                    // phone; its RESULT_OK comes back as request 2.
                    TokenBean tokenBean = JSON.parseObject(result.data, TokenBean.class);
                    UserManager.getInstance().saveSession(null, tokenBean.token);
                    startActivityForResult(new Intent(activity, RegisterActivity.class)
                            .putExtra("extra_key_bindPhone", true), 2);
                    return;
                }
                // The phone is remembered only after a full login, so onCreate can pre-fill it
                // next time. It is read from the field, so the WeChat path saves whatever the
                // field holds.
                if (!TextUtils.isEmpty(StringUtil.getTrimmedText(phoneEdit))) {
                    PreferenceUtil.saveString(UbApp.getContext(), "USER_NAME", StringUtil.getTrimmedText(phoneEdit));
                }
                // The response must include user_info with a user inside it; the WeChat info is
                // copied onto that user before the session is saved.
                TokenBean tokenBean = JSON.parseObject(result.data, TokenBean.class);
                UserWechat userWechat = tokenBean.user_info;
                UserBean userBean = userWechat.user;
                userBean.wechatInfo = userWechat.wechat;
                UserManager.getInstance().saveSession(userBean, tokenBean.token);
                openMainScreen();
                break;
        }
    }

    @Override
    public void respFail(String url) {
        switch (url) {
            case "user/login/2/2":
            case "user/login/3/2":
                // Both login keys share one failure toast, and other keys are ignored.
                MessageDispatcher.showToast(R.string.logon_fail);
                break;
        }
    }

    /**
     * Only in dev mode, tapping the app name picks the saved "BASEURL_INDEX" entry, then restarts
     * from BootActivity so the new choice applies.
     */
    private void setupServerPicker() {
        if (!AppUtils.isDevMode(activity)) return;
        findViewById(R.id.tvAppName).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Defaults to 0 when no index was ever saved; the index preselects the matching
                // entry of R.array.title.
                int index = PreferenceUtil.loadIntOr(activity, "BASEURL_INDEX", 0);
                final String[] items = getResources().getStringArray(R.array.title);
                new AlertDialog.Builder(activity)
                    .setSingleChoiceItems(items, index, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // which is the tapped position; it is saved before BootActivity starts
                            // so the restart sees the new value.
                            dialog.dismiss();
                            PreferenceUtil.saveInt(activity, "BASEURL_INDEX", which);
                            startActivity(new Intent(activity, BootActivity.class));
                            finish();
                        }
                    })
                    .create().show();
            }
        });
    }

}
