/*
 * Shows an array of strings as a clickable RecyclerView list and reports each tap to a
 * ViewClickListener with the tapped row's position. The array is kept as passed in, and a null
 * array means the list has no rows.
 */
package com.seldato.book.adpt;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.seldato.book.R;
import com.seldato.book.callback.ViewClickListener;

public class TextAdapter extends RecyclerView.Adapter implements View.OnClickListener {
	private Context context;
	private ViewClickListener listener;
	private String[] texts;

	public TextAdapter(Context context, String[] texts) {
		this.context = context;
		this.texts = texts;
	}

	class SpeedHolder extends RecyclerView.ViewHolder {
		public TextView speedTv;

		public SpeedHolder(View itemLayoutView) {
			super(itemLayoutView);
			speedTv=itemLayoutView.findViewById(R.id.speed_tv);
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createHolder(parent, viewType);
	}

	public SpeedHolder createHolder(ViewGroup parent, int viewType) {
		View itemLayoutView = LayoutInflater.from(context).inflate(R.layout.i_play_speed, null);
		SpeedHolder holder=new SpeedHolder(itemLayoutView);
		// The text view itself is the click target, and its tag carries the position that
		// bindHolder sets.
		holder.speedTv.setOnClickListener(this);
		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		bindHolder((SpeedHolder) viewHolder, position);
	}

	public void bindHolder(SpeedHolder holder, int position) {
		if(texts==null){
			return;
		}
		// With three texts, positions 0 to 2 each get their own string and a matching position
		// tag.
		holder.speedTv.setTag(position);
		holder.speedTv.setText(texts[position]);
	}

	@Override
	public int getItemCount() {
		return texts==null?0:texts.length;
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

}
