/*
 * Plays a start-up video on the boot screen; when it completes, a privacy dialog appears and the
 * login button is revealed. Each resume restarts playback and hides the button again, and pause
 * pauses the video. Login opens LoginActivity and closes this screen.
 */
package com.seldato.book.act;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.VideoView;

import butterknife.BindView;

import com.seldato.book.R;
import com.seldato.book.base.BaseActivity;
import com.seldato.book.mgr.UbApp;
import com.seldato.book.ui.dialog.PrivacyDialog;

public class BootActivity extends BaseActivity {
    @BindView(R.id.boot_vv)
    VideoView videoView;
    @BindView(R.id.login_btn)
    Button loginBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.a_boot);
        // The URI is built from this app's package name and a fixed number kept as written.
        String uri = "android.resource://" + getPackageName() + "/2131689472";
        videoView.setVideoURI(Uri.parse(uri));
        videoView.requestFocus();
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                showPrivacyDialog();
                loginBtn.setVisibility(View.VISIBLE);
            }
        });
        /**
         * x5 webView提前初始化
         */
        UbApp.get().initX5Web();
    }


    /**
     * Hiding the button here means it reappears only after the video completes again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        videoView.start();
        loginBtn.setVisibility(View.GONE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoView.pause();
    }

    /**
     * finish removes this screen, so going back does not return to it.
     */
    public void login(View view) {
        startActivity(new Intent(activity, LoginActivity.class));
        finish();
    }

    private void showPrivacyDialog() {
        new PrivacyDialog(activity).show();
    }
}
