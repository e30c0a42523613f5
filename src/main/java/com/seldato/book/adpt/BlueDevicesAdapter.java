/*
 * Shows the BLE devices found by a scan as a RecyclerView list. Both the row count and each row's
 * data are read directly from BleManager's scanned-device list; the adapter keeps no copy. Each
 * row shows the signal strength as a percentage and the device name. A tap on a row goes to the
 * registered ViewClickListener with that row's position. Because there is no snapshot, a change to
 * the scanned list should be followed by refreshItem so the rows match it.
 */
package com.seldato.book.adpt;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldato.book.R;
import com.seldato.book.ble.BleManager;
import com.seldato.book.bean.UbDevice;
import com.seldato.book.callback.ViewClickListener;

public class BlueDevicesAdapter extends RecyclerView.Adapter implements View.OnClickListener {
	private Context context;
	private ViewClickListener listener;
	public BlueDevicesAdapter(Context context) {
		this.context = context;
	}

	class DeviceHolder extends RecyclerView.ViewHolder {
		public TextView rssiTv;
		public TextView deviceTv;

		private RelativeLayout parentLayout;

		public DeviceHolder(View itemLayoutView) {
			super(itemLayoutView);
			rssiTv = itemLayoutView.findViewById(R.id.tvRssi);
			deviceTv = itemLayoutView.findViewById(R.id.tvDevice);
			parentLayout=itemLayoutView.findViewById(R.id.parent_layout);
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createHolder(parent, viewType);
	}

	public DeviceHolder createHolder(ViewGroup parent, int viewType) {
		// Inflating with a null parent drops the layout root's params, and bindHolder sets
		// match-parent width params again on every bind.
		View itemLayoutView = LayoutInflater.from(context).inflate(R.layout.i_blue_list, null);
		DeviceHolder holder=new DeviceHolder(itemLayoutView);
		// The adapter itself is the one listener for every row; it identifies the row by the
		// position that bindHolder stores as the tag.
		holder.parentLayout.setOnClickListener(this);
		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindHolder((DeviceHolder) holder, position);
	}

	public void bindHolder(DeviceHolder holder, int position) {
		UbDevice bd = BleManager.getInstance().getScannedDevices().get(position);
		holder.rssiTv.setText(bd.getStrength() + "%");
		holder.deviceTv.setText(bd.getDName());
		// The tag holds the position at bind time, and onClick passes it on to the listener.
		holder.parentLayout.setTag(position);
		holder.parentLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	@Override
	public int getItemCount() {
		return BleManager.getInstance().getScannedDevices().size();
	}

	@Override
	public void onClick(View v) {
		if (listener != null) {
			// The cast unboxes the Integer position that bindHolder set as the tag.
			listener.onItemClick(v, (int)v.getTag());
		}
	}

	public void setListener(ViewClickListener listener) {
		this.listener = listener;
	}

	/**
	 * A negative index such as -1 redraws the whole list; an index of 0 or more refreshes only
	 * that row.
	 */
	public void refreshItem(int index){
		if(index >=0){
			notifyItemChanged(index);
		}else {
			notifyDataSetChanged();
		}
	}

}
