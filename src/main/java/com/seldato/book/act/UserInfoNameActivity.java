/*
 * Edits the nickname that arrives as "extra_key_username" and always returns RESULT_OK with a name
 * in the same extra. The top back button, the bt_left click and the back key all go through
 * returnName, so the caller gets a result however the screen is left.
 */
package com.seldato.book.act;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;

import com.seldato.book.R;
import com.seldato.book.base.TopBaseActivity;
import com.seldato.book.bean.Result;
import com.seldato.book.utils.StringUtil;

public class UserInfoNameActivity extends TopBaseActivity implements View.OnClickListener {
    @BindView(R.id.name_et)
    EditText nameEt;

    private String originalName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_user_info_name);
        setTopTitle(R.string.per_name);
        setBack(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                returnName();
            }
        });
        originalName = getIntent().getStringExtra("extra_key_username");
        nameEt.setText(originalName);
        // The cursor goes to the trimmed length, which is the end of the text unless the name has
        // leading or trailing spaces.
        nameEt.setSelection(StringUtil.getTrimmedText(nameEt).length());
    }

    private void returnName() {
        String name = StringUtil.getTrimmedText(nameEt);
        Intent intent = new Intent();
        // An empty or all-space entry returns originalName. For example, "  " trims to "" and the
        // old name is sent back, which may itself be null if the extra was absent.
        intent.putExtra("extra_key_username", TextUtils.isEmpty(name) ? originalName : name);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_left:
                returnName();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        returnName();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void respSucc(String apiKey, int code, Result result) {
    }

    @Override
    public void respFail(String apiKey) {
    }
}
