/*
 * Toolbar of five RecButtons (insert, script, light, wipe, move) plus a colour-line panel, driving
 * a NoteOperator. onFinishInflate inflates and binds the children and gives every button the same
 * click handling. That handling sets the operator's tool type, updates the selection and panel
 * visibility, then switches the recorder mode. init() must run before any click, because those
 * steps use the controller and the picture popup. lightOn and scriptOn toggle the colour panel for
 * the light and script buttons and are kept mutually exclusive. restoreOperate and resetOperate
 * let callers reapply a stored tool value or return to move mode.
 */
package com.seldato.book.ui.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.seldato.book.R;
import com.seldato.book.mgr.UserManager;
import com.seldato.book.ui.pop.PicPop;
import com.seldato.book.ui.view.RecButton;
import com.seldato.book.utils.ViewUtil;
import com.seldato.book.video.note.NoteOperator;
import com.seldato.book.video.rec.RecActivity;

/**
 * 可复用的控制条
 */


public class RecOperateLayout extends LinearLayout {
    /**
     * Created in init(). The insert button opens it, and when it is dismissed the last non-insert
     * button is selected again.
     */
    private PicPop picPop;
    /**
     * The five buttons that selectButton disables as a group; filled in initButtons.
     */
    private RecButton[] buttons;

    @BindView(R.id.ll_operate)
    LinearLayout ll_operate;
    @BindView(R.id.rb_insert)
    RecButton rb_insert;
    @BindView(R.id.rb_script)
    RecButton rb_script;
    @BindView(R.id.rb_light)
    RecButton rb_light;
    @BindView(R.id.rb_wipe)
    RecButton rb_wipe;
    @BindView(R.id.rb_move)
    RecButton rb_move;
    @BindView(R.id.colorLineLayout)
    RecColorLineLayout colorLineLayout;

    /**
     * Last selected button other than insert, so closing the picture popup returns the selection
     * to the tool in use before it.
     */
    private RecButton currentButton;

    private NoteOperator controller;

    public RecOperateLayout(Context context) {
        super(context);
    }

    public RecOperateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecOperateLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Must run after inflation, because colorLineLayout is bound there, and before any button
     * click, because the click path uses controller and picPop.
     */
    public void init(RecActivity activity, NoteOperator controller) {
        this.controller = controller;
        colorLineLayout.init(controller);
        picPop = new PicPop(activity);
        picPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // currentButton is never the insert button, so dismissing the popup moves the
                // selection off insert and back to the previous tool.
                selectButton(currentButton);
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        inflate(getContext(), R.layout.l_rec_operate, this);
        ButterKnife.bind(this);
        initButtons();
    }

    private void initButtons() {
        ll_operate.setBackground(ViewUtil.getSuspensionBackground(getContext()));
        buttons = new RecButton[]{rb_insert, rb_script, rb_light, rb_wipe, rb_move};
        for (RecButton button : buttons) {
            button.setOnClickRecListener(new RecButton.OnClickRecListener() {
                @Override
                public void onClickRec(View view) {
                    RecButton rb = (RecButton) view;
                    // The order matters: the tool type is set first, then the selection and panel
                    // are updated, and only then is the recorder mode switched.
                    setOperate(rb);
                    setOpUI(rb);
                    runButtonAction(rb);
                }
            });
        }
        // Script starts selected, which also sets currentButton. No tool type or recorder mode is
        // set here, and scriptOn stays false.
        selectButton(rb_script);
    }

    /**
     * The chosen button is shown by enabling it alone and disabling the rest. Insert is never
     * stored as currentButton, so popup dismissal can fall back to the previous tool. A null rb
     * leaves every button disabled. The colour panel is hidden on every call, and setOpUI reopens
     * it when needed.
     */
    private void selectButton(RecButton rb) {
        if (rb != rb_insert)
            currentButton = rb;
        for (RecButton button : buttons) {
            button.setEnabled(false);
        }
        if (rb != null) {
            rb.setEnabled(true);
        }
        colorLineLayout.setVisibility(GONE);
    }

    //按钮的具体动作
    private void runButtonAction(RecButton rb) {
        // Only move, script and light change the recorder mode; insert and wipe do nothing here.
        // Script and light also reset the colour panel.
        switch (rb.getId()) {
            case R.id.rb_move:
                controller.getRecorder().logImageMode();
                break;
            case R.id.rb_script:
                controller.getRecorder().logWriteMode();
                //重置colorLineLayout的状态
                colorLineLayout.reset();
                break;
            case R.id.rb_light:// 开始激光记录
                controller.getRecorder().logLightMode();
                //重置colorLineLayout的状态
                colorLineLayout.reset();
                break;
        }
    }

    /**
     * Panel toggle flags. After any light or script click at most one is true, and an insert click
     * clears both.
     */
    private boolean lightOn, scriptOn;

    //根据操作类型对按钮组进行选中，并收放colorLineLayout
    private void setOpUI(RecButton rb) {
        // Selecting first also hides the panel, so the cases below only decide whether to show it.
        // Example: a light click with lightOn false sets it true, clears scriptOn and shows the
        // panel. A second light click sets it false and the panel stays hidden. Wipe and move
        // leave both flags unchanged and the panel hidden.
        selectButton(rb);
        switch (rb.getId()) {
            case R.id.rb_insert:
                picPop.showAtAnchor(rb);
                lightOn = false;//结束所有的操作
                scriptOn = false; // 结束所有的画线
                break;
            case R.id.rb_light:
                lightOn = !lightOn;
                if (lightOn) { // 开启画线的同时 关闭另一个画线
                    scriptOn = false;
                }
                colorLineLayout.setVisibility(lightOn ? VISIBLE : GONE);
                break;
            case R.id.rb_script:
                scriptOn = !scriptOn;
                if (scriptOn) {
                    lightOn = false;
                }
                colorLineLayout.setVisibility(scriptOn ? VISIBLE : GONE);
                break;
        }
    }

    //根据操作类型，设置对应变量值
    private void setOperate(RecButton rb) {
        // Passes a fixed tool value together with the current user's id. Insert has no case and
        // leaves the tool type unchanged.
        switch (rb.getId()) {
            case R.id.rb_light:
                controller.setToolType(UserManager.getCurrentUserId(), 14);
                break;
            case R.id.rb_move:
                controller.setToolType(UserManager.getCurrentUserId(), 13);
                break;
            case R.id.rb_script:
                controller.setToolType(UserManager.getCurrentUserId(), 10);
                break;
            case R.id.rb_wipe:
                controller.setToolType(UserManager.getCurrentUserId(), 11);
                break;
        }
    }

    /**
     * Accepts the same values that setOperate sends and ignores any others. It updates only the
     * UI, with no setToolType call and no recorder mode change. For 14 and 10 the flag is set true
     * before setOpUI toggles it, so it ends false and the panel stays hidden.
     */
    public void restoreOperate(int operate) {
        switch (operate) {
            case 14:
                lightOn = true;
                setOpUI(rb_light);
                break;
            case 13:
                setOpUI(rb_move);
                break;
            case 10:
                scriptOn = true;
                setOpUI(rb_script);
                break;
            case 11:
                setOpUI(rb_wipe);
                break;
        }
    }

    //将状态还原为移动
    public void resetOperate() {
        // Runs the same three steps as a click on move, then closes the picture popup if init()
        // has created it. Move clears neither toggle flag.
        setOperate(rb_move);
        setOpUI(rb_move);
        runButtonAction(rb_move);
        if (picPop != null) {
            picPop.dismiss();
        }
    }
}
