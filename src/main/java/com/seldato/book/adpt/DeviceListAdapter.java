/*
 * Lists the user's pens in a RecyclerView, with each row showing the pen's name, image, connection
 * state and battery level. refreshPens copies the pen list from UserManager into the adapter's own
 * list and redraws everything, so the rows show the pens as they were at the last refresh. A tap
 * on a row goes to the ViewClickListener with the row position taken from the row's tag.
 */
package com.seldato.book.adpt;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldato.book.R;
import com.seldato.book.bean.UbPen;
import com.seldato.book.callback.ViewClickListener;
import com.seldato.book.mgr.UserManager;
import com.seldato.book.utils.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public class DeviceListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
	private Context context;
	private List<UbPen> pens;
	private ViewClickListener listener;

	public DeviceListAdapter(Context context) {
		this.context = context;
		// The list starts empty, so no rows show until refreshPens runs.
		pens=new ArrayList<>();
	}

	public void refreshPens(){
		// Clearing and refilling the same list keeps the reference the adapter reads from;
		// notifyDataSetChanged then rebinds every row.
		pens.clear();
		pens.addAll(UserManager.getInstance().getPens());
		notifyDataSetChanged();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View itemView = LayoutInflater.from(context).inflate(R.layout.i_device_list, null);
		ViewUtil.setFullWidthLayout(itemView);
		PenHolder holder=new PenHolder(itemView);
		holder.parentLayout.setOnClickListener(this);
		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		PenHolder penHolder=(PenHolder)holder;
		if (pens == null || pens.isEmpty()) {
			return;
		}
		UbPen pen=pens.get(position);
		penHolder.modelTv.setText(pen.uban_name);
		// This position tag is the value onClick reports to the listener.
		penHolder.parentLayout.setTag(position);
		// A connected pen shows its current battery with the connected label and icon. Any other
		// pen shows its last battery value with the unconnected label and icon.
		if(UserManager.isPenConnected(pen)){
			penHolder.batteryTv.setText(context.getString(R.string.ble_battery)+"："+batteryText(pen));
			penHolder.connectTv.setText(R.string.ble_conned);
			penHolder.connectIv.setImageResource(R.drawable.icon_readed_bg);
		}else{
			penHolder.batteryTv.setText(context.getString(R.string.ble_battery_last)+"："+batteryText(pen));;
			penHolder.connectTv.setText(R.string.ble_conn_un);
			penHolder.connectIv.setImageResource(R.drawable.icon_unread_bg);;
		}
		ViewUtil.setPenImage(pen,penHolder.modelIv);
	}

	private String batteryText(UbPen pen){
		// A battery value of 0 counts as unknown, so the unknown string is shown instead of "0%";
		// a value of 85 shows "85%".
		if(pen.battery==0){
			return context.getString(R.string.ble_unknow);
		}
		return pen.battery+"%";
	}

	@Override
	public int getItemCount() {
		return pens == null ? 0 : pens.size();
	}

	@Override
	public void onClick(View v) {
		if (listener != null) {
			listener.onItemClick(v, (int) v.getTag());
		}
	}

	public void setListener(ViewClickListener listener) {
		this.listener = listener;
	}

	class PenHolder extends RecyclerView.ViewHolder{
		private ViewGroup parentLayout;
		private ImageView modelIv;
		private TextView modelTv;
		private TextView connectTv;
		private ImageView connectIv;
		private TextView batteryTv;
		public PenHolder(View itemView){
			super(itemView);
			parentLayout=itemView.findViewById(R.id.parentlayout);
			modelIv=itemView.findViewById(R.id.iv_model);
			modelTv=itemView.findViewById(R.id.tv_model);
			connectTv=itemView.findViewById(R.id.tv_connect);
			connectIv=itemView.findViewById(R.id.iv_connect);
			batteryTv=itemView.findViewById(R.id.tv_battery);
		}
	}

}
