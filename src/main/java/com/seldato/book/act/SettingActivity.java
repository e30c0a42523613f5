/*
 * Loads the two stored settings into the controls at start and writes each change back at once
 * through PreferenceUtil. The orientation rows save their mode and re-mark the selection; the
 * other rows only start their screens.
 */
package com.seldato.book.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;

import com.seldato.book.R;
import com.seldato.book.base.TopBaseActivity;
import com.seldato.book.bean.Result;
import com.seldato.book.ui.view.SwitchButton;
import com.seldato.book.utils.PreferenceUtil;

/**
 * Settings: the recording orientation (REC_OTN_MODE, read by NoteLayout.isOtnEnabled: 1 as last
 * time, 2 landscape, 3 portrait), saving without the save prompt (REV_SAVE_HINT false), and rows
 * to the profile and language screens.
 */
public class SettingActivity extends TopBaseActivity {
    @BindView(R.id.tv_o_nor)
    TextView tv_o_nor;
    @BindView(R.id.tv_o_p)
    TextView tv_o_p;
    @BindView(R.id.tv_o_l)
    TextView tv_o_l;
    @BindView(R.id.sb_save)
    SwitchButton sb_save;
    @BindView(R.id.seekbar)
    SeekBar seekbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_setting);
        setTopTitle(R.string.set_title);
        setBack();
        // With nothing stored, the mode is 1.
        showOtnMode(PreferenceUtil.loadIntOr(activity, "REC_OTN_MODE", 1));
        // The switch shows the inverse of REV_SAVE_HINT, so the default true leaves it off.
        sb_save.setChecked(!PreferenceUtil.loadBooleanOr(activity, "REV_SAVE_HINT", true));
        sb_save.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stored inverted: checking the switch saves false, which turns the prompt off.
                PreferenceUtil.saveBoolean(activity, "REV_SAVE_HINT", !isChecked);
            }
        });
    }

    /**
     * Exactly one label is selected for modes 1 to 3; any other stored value selects none.
     */
    private void showOtnMode(int mode) {
        tv_o_nor.setSelected(mode == 1);
        tv_o_l.setSelected(mode == 2);
        tv_o_p.setSelected(mode == 3);
    }

    private void saveOtnMode(int mode) {
        // Saved before re-marking, so the marks always match what is stored.
        PreferenceUtil.saveInt(activity, "REC_OTN_MODE", mode);
        showOtnMode(mode);
    }

    public void OnClick(View v) {
        // Ids not listed here are ignored.
        switch (v.getId()) {
            case R.id.tv_o_nor:
                saveOtnMode(1);
                break;
            case R.id.tv_o_l:
                saveOtnMode(2);
                break;
            case R.id.tv_o_p:
                saveOtnMode(3);
                break;
            case R.id.userinfo_layout:
                startActivity(new Intent(activity, UserInfoActivity.class));
                break;
            case R.id.lang_layout:
                startActivity(new Intent(activity, LanguageActivity.class));
                break;
        }
    }

    @Override
    public void respSucc(String apiKey, int code, Result result) {
    }

    @Override
    public void respFail(String apiKey) {
    }
}
