/*
 * Builds a dialog pinned toward the bottom of the screen that lists operations as rows of icon and
 * title, and reports the chosen one to a CodeListener. The constructor creates the Dialog, fills a
 * vertical RecyclerView through the inner adapter and feeds the adapter's row clicks back into the
 * dialog. A row click passes that row's title resource id to the listener as its code and then
 * closes the dialog. The row at the last index of iconIds only closes it. show and dismiss both
 * act on the one Dialog created in the constructor.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldato.book.R;
import com.seldato.book.callback.CodeListener;
import com.seldato.book.callback.ViewClickListener;

public class OperationDialog {

  private Dialog dialog;
  private Activity activity;

  /**
   * Returns this so it can be chained after the constructor. It must be set before any row other
   * than the closing one is clicked, because the click handler calls the listener directly.
   */
  public OperationDialog setOperationListener(CodeListener operationListener) {
    this.operationListener = operationListener;
    return this;
  }

  private CodeListener operationListener;

  /**
   * iconIds needs at least as many entries as titleIds, since each row reads both arrays at its
   * position. The closing row is the one at iconIds.length - 1.
   */
  public OperationDialog(Activity activity, final int[] iconIds, final int titleIds[]) {
    this.activity = activity;
    View root = createDialog();
    RecyclerView recyclerView = root.findViewById(R.id.recyclerView);
    LinearLayoutManager llm = new LinearLayoutManager(activity);
    llm.setOrientation(LinearLayoutManager.VERTICAL);
    OperationAdapter operationAdapter = new OperationAdapter(activity, iconIds, titleIds);
    recyclerView.setLayoutManager(llm);
    recyclerView.setAdapter(operationAdapter);
    operationAdapter.setItemClickListener(new ViewClickListener() {
      @Override
      public void onItemClick(View view, int position) {
        // The last item only closes the dialog.
        if (position == (iconIds.length - 1)) {
          dismiss();
          return;
        }
        // The title resource id doubles as the operation code, so receivers compare it against
        // R.string ids.
        final int code = titleIds[position];
        operationListener.onCode(code);
        // For the re-edit entry the dialog stays up for another 1000 ms after the listener runs.
        // Every other entry closes it at once.
        if (code == R.string.video_reedit) {
          view.postDelayed(new Runnable() {
            @Override
            public void run() {
              dismiss();
            }
          }, 1000);
        } else {
          dismiss();
        }
      }
    });
  }

  private View createDialog() {
    View root = View.inflate(activity, R.layout.p_video_op, null);
    dialog = new Dialog(activity, R.style.transparentFrameWindowStyle);
    dialog.setContentView(root, new ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    Window window = dialog.getWindow();
    window.setWindowAnimations(R.style.dialogstyle);
    WindowManager.LayoutParams params = window.getAttributes();
    params.x = 0;
    // Offsetting y by the full display height pushes the window toward the bottom of the screen.
    // onWindowAttributesChanged then applies the edited attributes.
    params.y = activity.getWindowManager().getDefaultDisplay().getHeight();
    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
    dialog.onWindowAttributesChanged(params);
    dialog.setCanceledOnTouchOutside(true);
    return root;
  }

  public void show() {
    dialog.show();
  }

  public void dismiss() {
    dialog.dismiss();
  }

  class OperationHolder extends RecyclerView.ViewHolder {
        public LinearLayout itemLayout;
        public ImageView iconView;
        public TextView titleView;

        public OperationHolder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.ll);
            iconView = itemView.findViewById(R.id.iv_icon);
            titleView = itemView.findViewById(R.id.tv_title);
        }
    }

    /**
     * One adapter instance is the click listener for every row, and the row's position travels in
     * the view tag.
     */
    private class OperationAdapter extends RecyclerView.Adapter implements View.OnClickListener {
        private Context context;
        private int[] iconIds;
        private int[] titleIds;
        private ViewClickListener itemClickListener;

        public OperationAdapter(Context context, int[] id, int titles[]) {
            this.context = context;
            this.iconIds = id;
            this.titleIds = titles;
        }

        public OperationHolder createHolder(ViewGroup parent, int viewType) {
            // Inflating without a parent drops the layout root's own params, so full-width params
            // are set explicitly below.
            View view = LayoutInflater.from(context).inflate(R.layout.i_video_op, null);
            view.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            return new OperationHolder(view);
        }

        public void bindHolder(final OperationHolder holder, final int position) {
            if (titleIds == null) {
                return;
            }
            // Each bind resets the tag, so a recycled row reports its current position when
            // clicked.
            holder.itemLayout.setTag(position);
            holder.itemLayout.setOnClickListener(this);
            holder.iconView.setImageResource(iconIds[position]);
            holder.titleView.setText(titleIds[position]);
        }

        @Override
        public int getItemCount() {
            // A null title array gives an empty list, which matches the early return in
            // bindHolder.
            return titleIds == null ? 0 : titleIds.length;
        }

        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(v, (int) v.getTag());
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((OperationHolder) holder, position);
        }

        public void setItemClickListener(ViewClickListener listener) {
            this.itemClickListener = listener;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }
    }
}
