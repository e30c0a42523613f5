/*
 * Shows a full-width dialog at the bottom of the screen with two actions, starting a new recording
 * or joining a live session, plus a cancel icon. The constructor builds the dialog right away and
 * registers this object as the click listener of all three views. onClick opens the chosen
 * activity and then dismisses, so a tap on any of the three closes the dialog.
 */
package com.seldato.book.ui.pop;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.seldato.book.R;
import com.seldato.book.act.LiveJoinActivity;
import com.seldato.book.ble.BleManager;
import com.seldato.book.video.rec.RecActivity;

public class NewVideoPop implements View.OnClickListener {

    private Activity activity;

    private Dialog dialog;

    public NewVideoPop(Activity activity) {
        this.activity=activity;
        createDialog();
    }

    /**
     * Uses the same window setup as BottomListDialog: full width, wrapped height, pushed to the
     * bottom edge, and closed by a tap outside.
     */
    private View createDialog(){
        final View view = View.inflate(activity, R.layout.p_video_new, null);
        view.findViewById(R.id.tv_new).setOnClickListener(this);
        view.findViewById(R.id.tv_join).setOnClickListener(this);
        view.findViewById(R.id.iv_cancel).setOnClickListener(this);
        dialog = new Dialog(activity, R.style.transparentFrameWindowStyle);
        dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.dialogstyle);
        // 设置显示动画
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        wl.y = activity.getWindowManager().getDefaultDisplay().getHeight();
        // 以下这两句是为了保证按钮可以水平满屏
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        // 设置显示位置
        dialog.onWindowAttributesChanged(wl);
        // 设置点击外围解散
        dialog.setCanceledOnTouchOutside(true);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_new:
                RecActivity.newNote(activity);
                break;

            case R.id.tv_join:
                // Bluetooth scanning through BleManager is stopped before LiveJoinActivity opens.
                BleManager.getInstance().stopScan();
                LiveJoinActivity.join(activity);
                break;
        }
        // Cancel has no case of its own; it reaches this dismissal, which runs after every click.
        hide();
    }

    public void show(){
        dialog.show();
    }
    public void hide(){
        dialog.dismiss();
    }
}
