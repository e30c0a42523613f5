/*
 * Wraps an AlertDialog built from a custom layout with an optional title bar, a message or text
 * field, and left, right and close buttons, set up through chained setters that each return the
 * same instance. The constructor hides the title bar and the input field. It also routes all three
 * buttons to this class's own onClick, which only dismisses; later setters replace those listeners
 * with ones that run a caller's callback first. Callers configure with the setters and then call
 * show; getInputText is read afterward, for example from a button callback.
 */
package com.seldato.book.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldato.book.R;

public class AppDialog implements View.OnClickListener {
    private android.app.AlertDialog dialog;
    private RelativeLayout topLayout;
    private TextView titleView;
    private ImageView closeButton;
    private TextView contentView;
    private EditText inputView;
    private TextView leftButton;
    private TextView rightButton;

    public AppDialog(Context context) {
        View view = View.inflate(context, R.layout.d_view, null);
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
        builder.setView(view);
        dialog = builder.create();
        // With both flags off, neither the back key nor an outside tap closes the dialog; only a
        // button or an explicit dismiss does.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        topLayout = view.findViewById(R.id.top_layout);
        titleView = view.findViewById(R.id.tv_title);
        closeButton = view.findViewById(R.id.close_ib);
        contentView = view.findViewById(R.id.content_tv);
        leftButton = view.findViewById(R.id.tv_left);
        rightButton = view.findViewById(R.id.right_tv);
        inputView = view.findViewById(R.id.etInput);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        view.findViewById(R.id.close_ib).setOnClickListener(this);
        // Both start hidden; setTitle reveals the bar, and setInput or setPasswordInput reveal the
        // field.
        topLayout.setVisibility(View.GONE);
        inputView.setVisibility(View.GONE);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    /**
     * Returns the typed text, or the hint when the field is empty, so an untouched field still
     * yields a value. For example, after setPasswordInput with nothing typed, the password hint's
     * text comes back.
     */
    public String getInputText() {
        String text = inputView.getText().toString();
        if(!TextUtils.isEmpty(text))
            return text;
        return inputView.getHint().toString();
    }

    public String getInputHint(){
        return inputView.getHint().toString();
    }

    public AppDialog setTitle(int title) {
        titleView.setText(title);
        topLayout.setVisibility(View.VISIBLE);
        return this;
    }

    public AppDialog setTitle(String title) {
        titleView.setText(title);
        topLayout.setVisibility(View.VISIBLE);
        return this;
    }

    public AppDialog setContent(int msg) {
        contentView.setText(msg);
        return this;
    }

    public AppDialog setContent(String msg) {
        contentView.setText(msg);
        return this;
    }

    public AppDialog setLeftButtonText(int hint) {
        leftButton.setText(hint);
        leftButton.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * Single-button mode: hides the left button, labels the right one with R.string.ok and makes
     * it only dismiss.
     */
    public AppDialog setOkButton() {
        leftButton.setVisibility(View.GONE);
        rightButton.setText(R.string.ok);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        return this;
    }

    /**
     * Unlike setRightButtonText, this accepts a null listener and leaves the left button's
     * visibility as it is; the dialog always closes after the callback.
     */
    public AppDialog setRightButton(final View.OnClickListener listener) {
        rightButton.setText(R.string.ok);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null)
                    listener.onClick(view);
                dialog.dismiss();
            }
        });
        return this;
    }

    /**
     * Passing false for dismiss keeps the dialog open after the callback runs, so the caller
     * decides when it closes.
     */
    public AppDialog setRightButtonWithDismiss(int text, final boolean dismiss, final View.OnClickListener listener) {
        rightButton.setText(text);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null)
                    listener.onClick(view);
                if (dismiss)
                    dialog.dismiss();
            }
        });
        return this;
    }

    /**
     * Hides the left button and runs the listener before the dialog closes.
     */
    public AppDialog setRightButtonText(int text, final View.OnClickListener listener) {
        leftButton.setVisibility(View.GONE);
        rightButton.setText(text);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClick(view);
                dialog.dismiss();
            }
        });
        return this;
    }

    /**
     * Swaps the message for the pre-filled text field and puts the cursor after the existing text.
     */
    public AppDialog setInput(String text) {
        inputView.setText(text);
        contentView.setVisibility(View.GONE);
        inputView.setVisibility(View.VISIBLE);
        inputView.setSelection(inputView.length());
        return this;
    }

    /**
     * Clears the field, shows a hint, switches to the number keypad and caps entry at 4
     * characters. Calling it again adds no second filter, because setFilters replaces the whole
     * array.
     */
    public AppDialog setPasswordInput() {
        inputView.setText("");
        inputView.setHint(R.string.input_password_pen);
        contentView.setVisibility(View.GONE);
        inputView.setVisibility(View.VISIBLE);
        inputView.setSelection(inputView.length());
        inputView.setInputType(InputType.TYPE_CLASS_NUMBER);
        inputView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
        return this;
    }

    /**
     * One listener serves both the left and close buttons, so either way of backing out runs the
     * same code; the View argument tells which one was tapped.
     */
    public AppDialog setLeftAndCloseListener(final View.OnClickListener listener) {
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClick(view);
                dialog.dismiss();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClick(view);
                dialog.dismiss();
            }
        });
        return this;
    }

    /**
     * This is the default handler installed by the constructor: every button only dismisses until
     * a setter swaps in its own listener.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close_ib:
            case R.id.right_tv:
            case R.id.tv_left:
                dialog.dismiss();
                break;
        }
    }
}
