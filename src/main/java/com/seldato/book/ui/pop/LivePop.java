/*
 * Bottom dialog for picking a live mode and starting or stopping a live session. The constructor
 * builds the dialog and selects mode 1; showLive fills the room alias and the start button for the
 * given state and shows the dialog. Taps on the two mode rows switch the mode through setMode, and
 * the start button runs toggleLive, whose path depends on mode and isLive and which reports a
 * confirmed stop through OnLiveStopListener.
 */
package com.seldato.book.ui.pop;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.seldato.book.R;
import com.seldato.book.bean.live.LiveBean;
import com.seldato.book.ui.dialog.AppDialog;

public class LivePop {

    private Activity activity;
    private OnLiveStopListener listener;

    public LivePop(Activity activity, OnLiveStopListener listener) {
        this.activity = activity;
        this.listener = listener;
        // buildDialog must run before setMode, because setMode writes to views that
        // ButterKnife.bind fills in during buildDialog.
        buildDialog();
        setMode(1);
    }

    /**
     * Inflates the layout, binds its views to this object and places it in a full-width,
     * wrap-height dialog; the constructor does not use the returned view.
     */
    private View buildDialog() {
        View view = View.inflate(activity, R.layout.p_live, null);
        ButterKnife.bind(this, view);
        dialog = new Dialog(activity, R.style.transparentFrameWindowStyle);
        dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.dialogstyle); //添加动画
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0; //设置相对于屏幕中央的x坐标
        // y is the full display height, well past half the screen from the center, which pushes
        // the window toward the bottom edge.
        wl.y = activity.getWindowManager().getDefaultDisplay().getHeight(); //设置相对于屏幕中央的y坐标
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.onWindowAttributesChanged(wl);
        dialog.setCanceledOnTouchOutside(true); //设置点击Dialog外部任意区域关闭Dialog
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Every dismissal, whether through hide, an outside touch or back, sets isLive to
                // true, so the next start tap in mode 1 asks for confirmation.
                isLive = true;
            }
        });
        return view;
    }

    @BindView(R.id.iv_public)
    ImageView iv_public;
    @BindView(R.id.iv_private)
    ImageView iv_private;
    @BindView(R.id.iv_public_select)
    ImageView iv_public_select;
    @BindView(R.id.iv_private_select)
    ImageView iv_private_select;
    @BindView(R.id.iv_public_title)
    TextView iv_public_title;
    @BindView(R.id.iv_private_title)
    TextView iv_private_title;
    @BindView(R.id.iv_public_title_)
    TextView iv_public_title_;
    @BindView(R.id.iv_private_title_)
    TextView iv_private_title_;
    @BindView(R.id.tv_roomid)
    TextView tv_roomid;
    @BindView(R.id.tv_start)
    TextView tv_start;
    @BindView(R.id.tv_link)
    TextView tv_link;
    @BindView(R.id.rl_public)
    RelativeLayout rl_public;
    @BindView(R.id.rl_private)
    RelativeLayout rl_private;
    /**
     * 1 or 2, set only through setMode; toggleLive chooses its branch from it.
     */
    private int mode;

    private Dialog dialog;
    /**
     * Set by showLive and by the dismiss listener; in mode 1 it decides whether the start button
     * asks before stopping.
     */
    private boolean isLive;

    /**
     * liveBean must be non-null since its alias is read directly. The label and color follow the
     * isLive argument, not the mode, so this can replace the label setMode wrote.
     */
    public void showLive(boolean isLive, LiveBean liveBean) {
        this.isLive = isLive;
        tv_roomid.setText(liveBean.alias);
        if (this.isLive){
            tv_start.setText("结束直播");
            tv_start.setBackgroundColor(Color.parseColor("#F86855"));
        }else {
            tv_start.setText("开始直播");
            tv_start.setBackgroundColor(Color.parseColor("#21AC43"));
        }
        dialog.show();
    }

    public void hide(){
        dialog.dismiss();
    }

    @OnClick({R.id.rl_private, R.id.rl_public, R.id.tv_link, R.id.tv_start, R.id.iv_private})
    public void OnClick(View v) {
        // Tapping a mode row that is already selected still runs setMode, which resets the start
        // button label for that mode.
        switch (v.getId()) {
            case R.id.rl_public:
                setMode(1);
                break;
            case R.id.rl_private:
                setMode(2);
                break;
            case R.id.tv_start:

                toggleLive();

                break;
        }
    }

    /**
     * In mode 1 an active live asks for confirmation before notifying the listener; otherwise
     * isLive is set and the dialog closes. Mode 2 asks for confirmation and then notifies the
     * listener and closes.
     */
    private void toggleLive() {
        switch (mode){
            case 1:
                if (isLive){
                    // Only the confirm button's handler calls onStop and hide.
                    AppDialog dialog = new AppDialog(activity);
                    dialog.setTitle("结束直播").setContent("结束后，链接共享的 人将无法观看项目").setLeftButtonText(R.string.cancel).setRightButtonWithDismiss(R.string.confirm, true, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onStop();
                            hide();
                        }
                    }).show();
                }else {
                    // With no active live the tap just marks it live and closes; the listener is
                    // not called.
                    isLive = true;
                    hide();
                }
                break;
            case 2:
                // Mode 2 asks for confirmation whatever isLive is.
                AppDialog dialog = new AppDialog(activity);
                dialog.setTitle("停止直播").setContent("设置为私密后，链接共享的 人将无法观看项目")
                        .setLeftButtonText(R.string.cancel)
                        .setRightButtonWithDismiss(R.string.confirm, true, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                listener.onStop();
                                hide();
                            }
                        }).show();
                break;
        }
    }

    /**
     * Resets both rows to their unselected look, then highlights the row for mode and sets the
     * start button text; a mode other than 1 or 2 leaves both unselected and the text unchanged.
     */
    private void setMode(int mode) {
        this.mode = mode;
        rl_public.setBackgroundResource(R.drawable.live_mode_option_nor_bg);
        iv_public.setImageResource(R.drawable.icon_live_public_nor);
        iv_public_select.setVisibility(View.INVISIBLE);
        iv_public_title.setTextColor(Color.parseColor("#6A6A6A"));
        iv_public_title_.setTextColor(Color.parseColor("#6A6A6A"));

        rl_private.setBackgroundResource(R.drawable.live_mode_option_nor_bg);
        iv_private.setImageResource(R.drawable.icon_live_private_nor);
        iv_private_select.setVisibility(View.INVISIBLE);
        iv_public_title.setTextColor(Color.parseColor("#6A6A6A"));
        iv_public_title_.setTextColor(Color.parseColor("#6A6A6A"));

        iv_private_title.setTextColor(Color.parseColor("#6A6A6A"));
        iv_private_title_.setTextColor(Color.parseColor("#6A6A6A"));
        switch (mode) {
            case 1:

                tv_start.setText("开始直播");

                rl_public.setBackgroundResource(R.drawable.live_mode_option_focus_bg);
                iv_public.setImageResource(R.drawable.icon_live_public_focus);
                iv_public_select.setVisibility(View.VISIBLE);
                iv_public_title.setTextColor(Color.parseColor("#21AC43"));
                iv_public_title_.setTextColor(Color.parseColor("#21AC43"));
                break;
            case 2:

                tv_start.setText("完成");

                rl_private.setBackgroundResource(R.drawable.live_mode_option_focus_bg);
                iv_private.setImageResource(R.drawable.icon_live_private_focus);
                iv_private_select.setVisibility(View.VISIBLE);
                iv_private_title.setTextColor(Color.parseColor("#21AC43"));
                iv_private_title_.setTextColor(Color.parseColor("#21AC43"));
                break;
        }
    }

    /**
     * Called when the user confirms a stop in either mode.
     */
    public interface OnLiveStopListener{
        void onStop();
    }

}
