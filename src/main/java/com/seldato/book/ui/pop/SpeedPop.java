/*
 * Shows a popup listing fixed playback speeds. When one is tapped, it writes that speed's label
 * into the given TextView, reports the float value to an optional SpeedListener and closes. Labels
 * are built once in the constructor from the speeds array. The adapter's click position indexes
 * both labels and speeds, so the two arrays stay in step.
 */
package com.seldato.book.ui.pop;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldato.book.R;
import com.seldato.book.adpt.TextAdapter;
import com.seldato.book.callback.ViewClickListener;
import com.seldato.book.ui.basepopup.BasePopup;

public class SpeedPop extends BasePopup {
    private Context context;
    private String[] labels;
    private TextView speedText;
    /**
     * This order is the order of the rows, fastest first.
     */
    private static final float[] speeds = new float[]{2.0F, 1.5F, 1.0F, 0.5F};
    private SpeedListener speedListener;

    public SpeedPop(Context context, TextView speedText) {
        super(context);
        this.context = context;
        this.speedText = speedText;
        labels = new String[speeds.length];
        for (int i = 0; i < speeds.length; i++) {
            // Float-to-string conversion gives the labels "2.0", "1.5", "1.0" and "0.5".
            labels[i] = speeds[i] + "";
        }
    }

    public void setSpeedListener(SpeedListener speedListener) {
        this.speedListener = speedListener;
    }

    @Override
    protected void initConfig() {
        // -2 is the value of WRAP_CONTENT.
        setContentLayout(R.layout.p_play_speed, -2, -2);
        setFocusAndOutsideEnable(true).setBackgroundDimEnable(false).setDimValue(0.2f);
    }

    @Override
    protected void initViews(View view) {
        LinearLayout controlLayout = view.findViewById(R.id.controlLayout);
        // Alpha 200 out of 255 leaves the panel background partly see-through.
        controlLayout.getBackground().setAlpha(200);
        RecyclerView mRecyclerView = view.findViewById(R.id.mRecyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        TextAdapter textAdapter = new TextAdapter(context, labels);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setAdapter(textAdapter);
        textAdapter.setListener(new ViewClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                String speed = labels[position];
                speedText.setText(speed);
                // The listener is optional; the label still updates without one.
                if (speedListener != null) {
                    speedListener.onSpeedSelected(speeds[position]);
                }
                dismiss();
            }
        });
    }

    public interface SpeedListener {
        void onSpeedSelected(float speed);
    }

}
