/*
 * Turns a version label into a hidden developer-mode switch: ten quick taps turn it on and a long
 * press turns it off, and the flag is saved to preferences each time. updateVersionText redraws
 * the label and also resets the tap counter, so every change of state starts a fresh count.
 */
package com.seldato.book.mgr;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.seldato.book.R;
import com.seldato.book.utils.AppUtils;
import com.seldato.book.utils.PreferenceUtil;

public class VersionClickListener implements View.OnClickListener, View.OnLongClickListener {
    private TextView versionView;
    private Context context;
    private boolean devMode;

    public VersionClickListener(Context context, TextView versionView) {
        this.context = context;
        this.versionView = versionView;
        this.versionView.setOnClickListener(this);
        this.versionView.setOnLongClickListener(this);
        this.devMode = AppUtils.isDevMode(context);
        updateVersionText();
    }

    private int clickCount = 0;
    private long lastClickTime;
    @Override
    public void onClick(View v) {
        if (devMode) {
            ToastHelper.getInstance().showShortToast("您已经进入开发者模式");
            return;
        }

        // A gap over 1000 ms since the last tap resets the count and does not count this tap. For
        // example, nine quick taps, a pause, then a tap leaves the count at 0 and the next tap
        // starts again at 1.
        if (lastClickTime > 0 && System.currentTimeMillis() - lastClickTime > 1000) {
            updateVersionText();
            return;
        }

        clickCount++;
        lastClickTime = System.currentTimeMillis();
        if (clickCount >= 10) {
            devMode = true;
            PreferenceUtil.saveBoolean(UbApp.getContext(), "DEVMODE_FLAG", devMode);
            ToastHelper.getInstance().showShortToast("您已经进入开发者模式");
            updateVersionText();
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Checks the saved state through AppUtils.isDevMode rather than the devMode field before
        // switching it off.
        if (AppUtils.isDevMode(context)) {
            devMode = false;
            PreferenceUtil.saveBoolean(UbApp.getContext(), "DEVMODE_FLAG", devMode);
            ToastHelper.getInstance().showShortToast("您已经退出开发者模式");
            updateVersionText();
        }

        return false;
    }

    private void updateVersionText() {
        versionView.setText(context.getString(R.string.version_num) + "：" + AppUtils.getVersionName(context));
        clickCount = 0;
        lastClickTime = 0;
    }

}
