/*
 * Shows a full-width dialog at the bottom of the screen with one button for each entry of an int
 * array, and reports the tapped entry's value to a CodeListener before closing. The constructor
 * first builds the dialog window through createDialogView, then sets up a vertical RecyclerView
 * whose OptionAdapter tags each button with its row position. A click goes from the adapter to the
 * constructor's callback, which turns the position back into options[position]. The listener is
 * read only at click time, so setListener can be chained after construction but must be set before
 * an option is tapped; show displays the dialog.
 */
package com.seldato.book.ui.pop;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.seldato.book.R;
import com.seldato.book.callback.CodeListener;
import com.seldato.book.callback.ViewClickListener;
import com.seldato.book.ui.recycle.DividerItemDecoration;

public class BottomListDialog {

    private CodeListener listener;
    private Dialog dialog;
    private Activity activity;

    /**
     * Returns this so the call can be chained, e.g. new BottomListDialog(a,
     * opts).setListener(l).show().
     */
    public BottomListDialog setListener(CodeListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Each entry of options is a string resource id: it becomes a button label and, when tapped,
     * is also the code passed to the listener. createDialogView must run first because it creates
     * both the dialog field and the view searched below.
     */
    public BottomListDialog(Activity activity,final int[] options) {
        this.activity=activity;
        View view = createDialogView();
        RecyclerView recyclerView=view.findViewById(R.id.recyclerView);
        LinearLayoutManager llm=new LinearLayoutManager(activity);
        llm.setOrientation(RecyclerView.VERTICAL);
        DividerItemDecoration dividerItemDecoration=new DividerItemDecoration(activity,0,R.drawable.comm_split_2_bg);
        OptionAdapter adapter=new OptionAdapter(activity,options);
        recyclerView.setLayoutManager(llm);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(dividerItemDecoration);
        adapter.setItemClickListener(new ViewClickListener() {
            @Override
            public void onItemClick(View v, int position) {

                // The adapter reports a position, so the code sent out is the option at that
                // index: with options {a, b, c}, a tap on the second row sends b.
                int code=options[position];
                listener.onCode(code);

                // Dismissing after the callback closes the sheet whichever option is chosen.
                dialog.dismiss();
            }
        });

        // Cancel only closes the dialog; the listener is not called.
        view.findViewById(R.id.btCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();

            }
        });

    }

    /**
     * Inflates p_bottom into a dialog that fills the screen width and wraps its height. Setting y
     * to the display height pushes the window down to the bottom edge. The dialog is stored in the
     * field that show and the click handlers use.
     */
    private View createDialogView() {
        final View view = View.inflate(activity, R.layout.p_bottom, null);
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

    public void show(){
        dialog.show();
    }

    /**
     * Renders one button per option and sends every button click through its own onClick, which
     * reads the row position back from the view tag.
     */
    private class OptionAdapter extends RecyclerView.Adapter<OptionAdapter.OptionViewHolder> implements View.OnClickListener{

        private ViewClickListener    listener;
        private Context     context;
        private int[] options;

        public OptionAdapter(Context context,int[] options) {
            this.context = context ;
            this.options=options;
        }

        @Override
        public OptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflating without a parent drops the root layout params, so full width and wrapped
            // height are set by hand below.
            final View view = LayoutInflater.from(context).inflate(R.layout.i_bottom_dialog, null);
            LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(layoutParams);
            return new OptionViewHolder(view);
        }

        @Override
        public void onBindViewHolder(OptionViewHolder holder, int position) {

            // With a null array nothing is shown: getItemCount returns 0, and binding stops early.
            if (options == null) {
                return;
            }
            // The tag carries the position to onClick. It is set again on every bind because
            // RecyclerView reuses holders for other rows.
            holder.button.setTag(position);
            holder.button.setOnClickListener(this);
            // setText with an int looks the value up as a string resource, so each option must be
            // a valid string id.
            holder.button.setText(options[position]);
        }

        @Override
        public int getItemCount() {
            if (options == null) {
                return 0;
            }
            return options.length;
        }

        @Override
        public void onClick(View v) {
            // Clicks that arrive before setItemClickListener are ignored.
            if (listener != null) {
                listener.onItemClick(v, (int) v.getTag());
            }
        }

        public void setItemClickListener(ViewClickListener listener) {
            this.listener = listener;
        }

        class OptionViewHolder extends RecyclerView.ViewHolder {
            public Button button;

            public OptionViewHolder(View itemView) {
                super(itemView);
                button = itemView.findViewById(R.id.bt);
            }
        }
    }
}
