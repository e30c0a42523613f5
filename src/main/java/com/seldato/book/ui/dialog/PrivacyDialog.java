/*
 * Presents a consent dialog that must be answered: it cannot be cancelled, spans 80% of the screen
 * width, and turns part of its text into a tappable link to the privacy policy page. Agreeing
 * stores IS_FIRST as false, runs the app's initUmeng step and closes the dialog. Exiting stores
 * IS_FIRST as true and calls the application's onTerminate.
 */
package com.seldato.book.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.seldato.book.R;
import com.seldato.book.act.WebActivity;
import com.seldato.book.mgr.UbApp;
import com.seldato.book.utils.AppUtils;
import com.seldato.book.utils.PreferenceUtil;

public class PrivacyDialog extends Dialog {

    public PrivacyDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.d_privacy_dialog);
        ButterKnife.bind(this);
        setCancelable(false);
        {
            int width = AppUtils.getScreenWidth(getContext());
            WindowManager.LayoutParams params = getWindow().getAttributes();
            // For example, a 1080-pixel-wide screen gives 864; the cast drops any fraction.
            params.width = (int) (width * 0.8);
            getWindow().setAttributes(params);
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        TextView tvContent = findViewById(R.id.tvContent);
        highlightPolicyLink(tvContent);
        findViewById(R.id.tvExit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Writes true, the opposite of the agree path, before calling onTerminate.
                PreferenceUtil.saveBoolean(getContext(), "IS_FIRST", true);
                UbApp.get().onTerminate();
            }
        });
        findViewById(R.id.tvAgree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is saved before initUmeng runs, and initUmeng is reached only on this
                // path.
                PreferenceUtil.saveBoolean(getContext(), "IS_FIRST", false);
                UbApp.get().initUmeng();
                dismiss();
            }
        });
    }

    // Colors characters 17 to 23 of the content text and makes them open the privacy policy page
    private void highlightPolicyLink(TextView textView) {
        String contentText = textView.getText().toString();
        SpannableString spannableString = new SpannableString(contentText);
        ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#21AC43"));
        // The start index is inclusive and the end exclusive, so six characters (indices 17 to 22)
        // are coloured; text shorter than 23 characters makes setSpan throw.
        spannableString.setSpan(span, 17, 23, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The same range gets a ClickableSpan that opens WebActivity with the policy title and the
        // "privacy" key.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                WebActivity.togo(getContext(), getContext().getString(R.string.privacy_policy), "privacy");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Uses the paint's link colour and removes the underline that ClickableSpan would
                // otherwise draw.
                ds.setColor(ds.linkColor);
                ds.setUnderlineText(false);
            }
        }, 17, 23, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannableString);
        // Without LinkMovementMethod, the ClickableSpan would not receive taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
