/*
 * Shows a popup of six thickness buttons near an anchor view and forwards the chosen index to a
 * RecColorLineLayout. The constructor inflates the layout, binds the buttons through ButterKnife,
 * attaches their click handlers and measures the content. A click passes its position, 0 to 5, to
 * the color line layout and dismisses the popup.
 */
package com.seldato.book.ui.pop;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.PopupWindowCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.seldato.book.R;
import com.seldato.book.ui.layout.RecColorLineLayout;
import com.seldato.book.utils.ViewUtil;

public class LinePop extends PopupWindow {
    private RecColorLineLayout colorLineLayout;

    /**
     * WRAP_CONTENT becomes an UNSPECIFIED spec and any other value an EXACTLY spec of that size,
     * so 300 gives EXACTLY 300.
     */
    private int toMeasureSpec(int dimension) {
        int mode = (dimension == ViewGroup.LayoutParams.WRAP_CONTENT) ? View.MeasureSpec.UNSPECIFIED : View.MeasureSpec.EXACTLY;
        return View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(dimension), mode);
    }

    @BindView(R.id.thickness_0)
    ImageButton thickness_0;
    @BindView(R.id.thickness_1)
    ImageButton thickness_1;
    @BindView(R.id.thickness_2)
    ImageButton thickness_2;
    @BindView(R.id.thickness_3)
    ImageButton thickness_3;
    @BindView(R.id.thickness_4)
    ImageButton thickness_4;
    @BindView(R.id.thickness_5)
    ImageButton thickness_5;

    private Context context;

    public LinePop(Context context, RecColorLineLayout colorLineLayout) {
        super(context);
        this.context = context;
        this.colorLineLayout = colorLineLayout;
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
        setFocusable(true);
        // Transparent window background; the visible background is the shadow drawable set on the
        // content view below.
        ColorDrawable dw = new ColorDrawable(0x00000000);
        setBackgroundDrawable(dw);

        View view = LayoutInflater.from(context).inflate(R.layout.p_rec_line, null, false);

        view.setBackground(ViewUtil.getShadowBackground(context));
        setContentView(view);
        // Binding must come before initThicknessButtons, which reads the six bound fields and
        // would otherwise fill the array with nulls.
        ButterKnife.bind(this, view);

        initThicknessButtons();

        // getWidth and getHeight return the WRAP_CONTENT set above, so both specs are UNSPECIFIED
        // and the view is measured at its natural size.
        int widthSpec = toMeasureSpec(getWidth());
        int heightSpec = toMeasureSpec(getHeight());

        view.measure(widthSpec, heightSpec);
    }

    public void showAtAnchor(View v) {
        // The y offset puts the popup's top 5dp above the anchor's top, over the anchor rather
        // than under it; a 40px anchor with 10px from dpToPx gives -50. END aligns it to the
        // anchor's end edge.
        PopupWindowCompat.showAsDropDown(this, v, 0, -v.getHeight() - ViewUtil.dpToPx(context, 5.0F), GravityCompat.END);
    }

    private void initThicknessButtons() {
        thicknessButtons = new ImageButton[]{
                thickness_0,
                thickness_1,
                thickness_2,
                thickness_3,
                thickness_4,
                thickness_5
        };
        for (int i = 0; i < thicknessButtons.length; i++) {
            // A final copy of i is captured so each listener keeps its own index.
            final int index = i;
            thicknessButtons[i].setBackgroundColor(Color.TRANSPARENT);
            thicknessButtons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    colorLineLayout.setStrokeIBBg(index);
                    colorLineLayout.applyStroke(index);
                    LinePop.this.dismiss();
                }
            });
        }
    }

    private ImageButton[] thicknessButtons;

}
