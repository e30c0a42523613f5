/*
 * Offers a floating palette of colour buttons and a stroke-width button for the current user's
 * brush tool. init supplies the NoteOperator and the width popup, and each setVisibility(VISIBLE)
 * reloads the brush and marks its saved width and colour. A colour tap stores the colour on the
 * brush and logs it through the recorder, while applyStroke and applyColor log only when the value
 * differs from the last one logged. The brush field is shared state that setStrokeIBBg,
 * setColorIBBg and reset all need loaded first.
 */
package com.seldato.book.ui.layout;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.seldato.book.R;
import com.seldato.book.c.StyleConfig;
import com.seldato.book.mgr.UserManager;
import com.seldato.book.ui.pop.LinePop;
import com.seldato.book.ui.view.RecButton;
import com.seldato.book.utils.ViewUtil;
import com.seldato.book.video.draw.BrushTool;
import com.seldato.book.video.note.NoteOperator;

import java.util.Arrays;

public class RecColorLineLayout extends LinearLayout {
    /**
     * Button i stands for StyleConfig.colors[i], so this array's order must match that colour
     * table.
     */
    ImageButton[] colorButtons;
    @BindView(R.id.ib_black)
    ImageButton ib_black;
    @BindView(R.id.ib_yellow)
    ImageButton ib_yellow;
    @BindView(R.id.ib_blue)
    ImageButton ib_blue;
    @BindView(R.id.ib_red)
    ImageButton ib_red;
    @BindView(R.id.ib_green)
    ImageButton ib_green;
    @BindView(R.id.rc_line)
    RecButton rc_line;
    private LinePop linePop;

    public RecColorLineLayout(Context context) {
        super(context);
    }

    public RecColorLineLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecColorLineLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private BrushTool brush;
    private NoteOperator noteOperator;

    /**
     * Must be called before the layout is shown, since setVisibility and the popup use
     * noteOperator and linePop.
     */
    public void init(NoteOperator noteOperator) {
        this.noteOperator = noteOperator;
        linePop = new LinePop(getContext(), this);
        linePop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Closing the width popup clears the enabled state that onClickRec set just before
                // showing it.
                rc_line.setEnabled(false);
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        inflate(getContext(), R.layout.l_rec_color_line, this);
        ButterKnife.bind(this);
        initColorButtons();
    }

    private void initColorButtons() {
        setBackground(ViewUtil.getSuspensionBackground(getContext()));
        // Order matters: ib_blue at position 2 applies StyleConfig.colors[2] when tapped.
        colorButtons = new ImageButton[]{ib_black, ib_yellow, ib_blue, ib_red, ib_green};
        for (int i = 0; i < colorButtons.length; i++) {
            ImageButton button = colorButtons[i];
            button.setBackgroundColor(0);
            final int index = i;
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setColorIBBg(index);
                    applyColor(StyleConfig.colors[index]);
                }
            });
        }
        rc_line.setOnClickRecListener(new RecButton.OnClickRecListener() {
            @Override
            public void onClickRec(View v) {
                rc_line.setEnabled(true);
                linePop.showAtAnchor(v);
            }
        });
    }

    @Override
    public void setVisibility(int visibility) {
        if (visibility == VISIBLE) {
            brush = noteOperator.getBrushTool(UserManager.getCurrentUserId());
            // tool type 10 uses the pen settings, any other type the highlighter settings
            int strength = brush.getToolType() == 10 ? brush.sizeIndex : brush.strength;
            String color = brush.getToolType() == 10 ? brush.penColor : brush.highlightColor;
            // indexOf returns -1 for a colour absent from StyleConfig.colors, and setColorIBBg(-1)
            // would then throw ArrayIndexOutOfBoundsException, so the brush colour must come from
            // that table.
            int colorIndex = Arrays.asList(StyleConfig.colors).indexOf(color);
            setStrokeIBBg(strength);
            setColorIBBg(colorIndex);
            // Tool 10 offers black but not yellow; every other tool offers yellow but not black.
            ib_black.setVisibility(brush.getToolType() == 10 ? VISIBLE : GONE);
            ib_yellow.setVisibility(brush.getToolType() != 10 ? VISIBLE : GONE);
            // setStrokeIBBg has just enabled rc_line, so it is disabled again here and the width
            // button starts off each time the layout is shown.
            rc_line.setEnabled(false);
        }
        super.setVisibility(visibility);
    }

    /**
     * Strengths 0 to 5 pick a normal and a focused thickness icon; any other value keeps the
     * current icons but is still passed to the brush. Always leaves rc_line enabled.
     */
    public void setStrokeIBBg(int strength) {
        switch (strength) {
            case 0:
                rc_line.setImageRes(R.drawable.icon_thickness_0, R.drawable.icon_thickness_0_focus);
                break;
            case 1:
                rc_line.setImageRes(R.drawable.icon_thickness_1, R.drawable.icon_thickness_1_focus);
                break;
            case 2:
                rc_line.setImageRes(R.drawable.icon_thickness_2, R.drawable.icon_thickness_2_focus);
                break;
            case 3:
                rc_line.setImageRes(R.drawable.icon_thickness_3, R.drawable.icon_thickness_3_focus);
                break;
            case 4:
                rc_line.setImageRes(R.drawable.icon_thickness_4, R.drawable.icon_thickness_4_focus);
                break;
            case 5:
                rc_line.setImageRes(R.drawable.icon_thickness_5, R.drawable.icon_thickness_5_focus);
                break;
        }
        rc_line.setEnabled(true);
        brush.setSizeForTool(strength);
    }

    /**
     * A disabled button marks the selected colour: all buttons are enabled, then only the chosen
     * one is disabled, and the brush takes colours[index]. index must lie in 0..4.
     */
    private void setColorIBBg(int index) {
        for (ImageButton bt : colorButtons) {
            bt.setEnabled(true);
        }
        colorButtons[index].setEnabled(false);
        brush.setColorForTool(StyleConfig.colors[index]);
    }

    private String lastColor;

    private void applyColor(String color) {
        // lastColor starts null, so the first non-null colour is always logged and later repeats
        // are skipped.
        if (TextUtils.equals(lastColor, color)) {
            return;
        }
        lastColor = color;
        noteOperator.getRecorder().logColor(color);
    }

    private int lastStrokeIndex;

    public void applyStroke(int index) {
        if (lastStrokeIndex == index) {
            return;
        }
        lastStrokeIndex = index;
        // The recorder receives the index plus one; e.g. index 2 is logged as 3. Since
        // lastStrokeIndex starts at 0, a first call with 0 logs nothing.
        noteOperator.getRecorder().logLine(index + 1);
    }

    /**
     * Re-applies the saved stroke and colour of the current tool; setVisibility(VISIBLE) must have
     * run first to load brush.
     */
    public void reset() {
        // Pen values are read for tool 10 and highlighter values otherwise, matching the choice
        // made in setVisibility.
        int tool = brush.getToolType();
        int stroke = tool == 10 ? brush.sizeIndex : brush.strength;
        String color = tool == 10 ? brush.penColor : brush.highlightColor;
        applyStroke(stroke);
        applyColor(color);
    }

}
