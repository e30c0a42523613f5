/*
 * The check marks come from the running locale at start and from the tapped row after a choice.
 * OnClick saves the choice first and then relaunches MainActivity in a cleared task.
 */
package com.seldato.book.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;

import com.seldato.book.R;
import com.seldato.book.base.TopBaseActivity;
import com.seldato.book.bean.Result;
import com.seldato.book.utils.PreferenceUtil;

/**
 * Language choice, kept as LANGUAGE ("zh" or "en"); LocaleUtils applies it to every screen, so a
 * new choice restarts the main screen.
 */
public class LanguageActivity extends TopBaseActivity {
    @BindView(R.id.iv_check_zh)
    ImageView iv_check_zh;
    @BindView(R.id.iv_check_en)
    ImageView iv_check_en;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_language);
        setTopTitle(R.string.lang_title);
        setBack();
        // The current locale, not the saved value, picks the mark, so it shows what is actually
        // applied.
        showChoice(getResources().getConfiguration().locale.getLanguage());
    }

    private void showChoice(String lang) {
        iv_check_zh.setVisibility("zh".equals(lang) ? View.VISIBLE : View.INVISIBLE);
        // Any language other than zh marks English, for example fr.
        iv_check_en.setVisibility("zh".equals(lang) ? View.INVISIBLE : View.VISIBLE);
    }

    public void OnClick(View v) {
        // Every id other than ll_ch counts as English.
        String lang = v.getId() == R.id.ll_ch ? "zh" : "en";
        PreferenceUtil.saveString(activity, "LANGUAGE", lang);
        showChoice(lang);
        // Clearing the task drops every open screen, this one included, so each is rebuilt under
        // the new language.
        startActivity(new Intent(activity, MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    @Override
    public void respSucc(String apiKey, int code, Result result) {
    }

    @Override
    public void respFail(String apiKey) {
    }
}
