/*
 * Holds the phone number, password, verification code and password-setting inputs of one form,
 * plus a country-code picker. onFinishInflate inflates l_phone into this view, binds the fields
 * through ButterKnife and then wires the country picker, so every field is null until inflation
 * finishes. Callers reach the inputs through the getters and choose which rows are visible with
 * applyMode. The chosen country is kept as an index under COUNTRY_INDEX, and the label shown is
 * read from UserManager.getCountryLabel after each change.
 */
package com.seldato.book.ui.layout;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.TextInputLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.seldato.book.R;
import com.seldato.book.mgr.UbApp;
import com.seldato.book.mgr.UserManager;
import com.seldato.book.utils.AppUtils;
import com.seldato.book.utils.CountryUtils;
import com.seldato.book.utils.PreferenceUtil;
import com.seldato.book.utils.StringUtil;

public class PhoneLayout extends ConstraintLayout {
    @BindView(R.id.tv_countryCode)
    TextView tv_countryCode;
    @BindView(R.id.et_phone)
    EditText et_phone;
    @BindView(R.id.tv_getCode)
    TextView tv_getCode;
    @BindView(R.id.et_pwd)
    EditText et_pwd;
    @BindView(R.id.pwdLayout)
    TextInputLayout pwdLayout;
    @BindView(R.id.tv_phone)
    TextView tv_phone;
    @BindView(R.id.tv_pwd)
    TextView tv_pwd;
    @BindView(R.id.tv_code)
    TextView tv_code;
    @BindView(R.id.et_pwdset)
    EditText et_pwdset;
    @BindView(R.id.et_code)
    EditText et_code;
    @BindView(R.id.line)
    View v_line;
    @BindView(R.id.tv_pwdset)
    TextView tv_pwdset;

    /**
     * The pwdLayout height saved by mode 103 and restored by mode 104; it stays 0 until 103 has
     * run.
     */
    private int lastPwdHeight;

    public PhoneLayout(Context context) {
        super(context);
    }

    public PhoneLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhoneLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        inflate(getContext(), R.layout.l_phone, this);
        // Binding must follow inflate, because the bound ids exist only inside the inflated
        // l_phone layout.
        ButterKnife.bind(this);
        initCountryCode();
    }

    public EditText getPhoneEdit() {
        return et_phone;
    }

    public EditText getPwdEdit() {
        return et_pwd;
    }

    public EditText getPwdSetEdit() {
        return et_pwdset;
    }

    public EditText getCodeEdit() {
        return et_code;
    }

    public TextView getCodeButton() {
        return tv_getCode;
    }

    /**
     * Hides rows by zeroing heights or setting GONE; modes other than 100, 101, 103, 104 and 105
     * change nothing, and only mode 104 restores anything. Mode 100 drops the code row, the code
     * button and the password-setting block; 101 and 105 drop the password row, 105 also changing
     * the phone hint. Calling 103 and then 104 collapses pwdLayout and restores its earlier
     * height, while 104 without an earlier 103 sets it to 0.
     */
    public void applyMode(int pageMode) {
        switch (pageMode) {
            case 100:
                tv_getCode.setVisibility(GONE);
                v_line.setVisibility(GONE);
                tv_pwdset.setVisibility(GONE);
                pwdLayout.getLayoutParams().height = 0;
                tv_code.setHeight(0);
                et_code.setHeight(0);
                break;
            case 101:
                tv_pwd.setHeight(0);
                et_pwd.setHeight(0);
                break;
            case 103:
                lastPwdHeight = pwdLayout.getLayoutParams().height;
                tv_pwd.setHeight(0);
                et_pwd.setHeight(0);
                tv_pwdset.setVisibility(GONE);
                pwdLayout.getLayoutParams().height = 0;
                break;
            case 104:
                tv_pwd.setHeight(0);
                et_pwd.setHeight(0);
                tv_pwdset.setVisibility(VISIBLE);
                pwdLayout.getLayoutParams().height = lastPwdHeight;
                break;
            case 105:
                et_phone.setHint(R.string.input_mobile_reg);
                tv_pwd.setHeight(0);
                et_pwd.setHeight(0);
                break;
        }
    }

    /**
     * 初始化国际区号
     */
    private void initCountryCode() {
        tv_countryCode.setText(UserManager.getCountryLabel());
        tv_countryCode.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showCountryDialog();
            }
        });
        // The long-press helper is attached only when AppUtils.isDevMode is true; returning false
        // leaves the press unconsumed, so default long-click handling still runs.
        if (AppUtils.isDevMode(getContext())) {
            et_phone.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showTestAccountDialog();
                    return false;
                }
            });
        }
    }

    private void showCountryDialog() {
        String[] countries = CountryUtils.getCountryNames();

        // The saved index preselects a row in the dialog; 0 is used when nothing has been stored.
        int choice = PreferenceUtil.loadIntOr(UbApp.getContext(), "COUNTRY_INDEX", 0);
        AlertDialog dialog = new AlertDialog.Builder(getContext()).setSingleChoiceItems(countries, choice, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                PreferenceUtil.saveInt(getContext(), "COUNTRY_INDEX", which);
                tv_countryCode.setText(UserManager.getCountryLabel());
            }
        }).create();
        // The window height is applied after show and is 60% of the screen height, e.g. 1200 px on
        // a 2000 px screen.
        dialog.show();
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.height = (int) (AppUtils.getScreenHeight(getContext()) * 0.6);
        dialog.getWindow().setAttributes(layoutParams);
    }

    private void showTestAccountDialog() {
        // accounts and pwds are parallel: the chosen row index picks one entry from each, so both
        // arrays must keep the same length and order.
        final String[] accounts = new String[]{"10000000001", "10000000002", "10000000003", "10000000004", "10000000005",
                "10000000006", "10000000007"};
        final String[] pwds = new String[]{"<password>", "10000000002", "<password>", "<password>", "<password>", "<password>", "<password>"};
        AlertDialog dialog = new AlertDialog.Builder(getContext()).setSingleChoiceItems(accounts, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                et_phone.setText(accounts[which]);
                et_pwd.setText(pwds[which]);
                // Moves the cursor to the end of the trimmed text; a trimmed length never exceeds
                // the full length, so the position stays within bounds.
                et_phone.setSelection(StringUtil.getTrimmedText(et_phone).length());
                et_pwd.setSelection(StringUtil.getTrimmedText(et_pwd).length());
            }
        }).create();
        dialog.show();
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        // Width 70% and height 60% of the screen, e.g. 756 by 1440 px on a 1080 by 2400 px screen.
        layoutParams.width = (int) (AppUtils.getScreenWidth(getContext()) * 0.7);
        layoutParams.height = (int) (AppUtils.getScreenHeight(getContext()) * 0.6);
        dialog.getWindow().setAttributes(layoutParams);
    }
}
