/*
 * About screen with rows for the update check, store rating, user agreement and privacy policy.
 * The update row shows a progress indicator and sends the "app/update/check" request. The reply
 * comes back to respSucc or respFail under that same flag, and it shows either an update dialog or
 * a no-new-version toast. Rating opens the app market, and the two text links open WebActivity
 * with a title and a page key.
 */
package com.seldato.book.act;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.seldato.book.R;
import com.seldato.book.base.TopBaseActivity;
import com.seldato.book.bean.Result;
import com.seldato.book.bean.VersionBean;
import com.seldato.book.mgr.MessageDispatcher;
import com.seldato.book.mgr.VersionClickListener;
import com.seldato.book.net.ParamsBuilder;
import com.seldato.book.ui.dialog.UpdateDialog;
import com.seldato.book.utils.AppUtils;

public class AboutActivity extends TopBaseActivity {
    @BindView(R.id.tv_version)
    TextView tv_version;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_about);
        setBottomGone();
        setBack();
        new VersionClickListener(activity, tv_version);
    }

    @OnClick(R.id.ll_version)
    public void version() {
        MessageDispatcher.showProgress(R.string.check_update_ing);
        // The first argument is the flag that respSucc and respFail switch on.
        reqService("app/update/check", "app/update/check", ParamsBuilder.commonParams());
    }

    @OnClick(R.id.ll_score)
    public void score() {
        AppUtils.openMarket(activity);
    }

    @OnClick(R.id.protocol_tv)
    public void protocol() {
        WebActivity.togo(activity, getString(R.string.user_protocol), "agreement");
    }

    @OnClick(R.id.privacy_tv)
    public void privacy() {
        WebActivity.togo(activity, getString(R.string.privacy_policy), "privacy");
    }

    /**
     * The dialog appears only when have_new is nonzero and url is non-empty. have_new 0, or 1 with
     * an empty url, gives the no-new-version toast.
     */
    @Override
    public void respSucc(String flag, int code, Result result) {
        switch (flag) {
            case "app/update/check":
                VersionBean versionBean = JSON.parseObject(result.data, VersionBean.class);
                if (versionBean.have_new == 0 || TextUtils.isEmpty(versionBean.url)) {
                    MessageDispatcher.showToast(R.string.version_no);
                } else {
                    new UpdateDialog(activity, versionBean, null).show();
                }
                break;
        }
    }

    /**
     * A failed check shows the same toast as having no update.
     */
    @Override
    public void respFail(String flag) {
        switch (flag) {
            case "app/update/check":
                MessageDispatcher.showToast(R.string.version_no);
                break;
        }
    }
}
