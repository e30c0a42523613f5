/*
 * Lists the bound pens through DeviceListAdapter. The title-bar action opens BindActivity. A row
 * tap starts DeviceActivity with that pen's mac, which DeviceActivity uses to look the pen up
 * again.
 */
package com.seldato.book.act;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.seldato.book.R;
import com.seldato.book.adpt.DeviceListAdapter;
import com.seldato.book.base.TopBaseActivity;
import com.seldato.book.bean.Result;
import com.seldato.book.callback.ViewClickListener;
import com.seldato.book.mgr.UserManager;
import com.seldato.book.ui.recycle.MyRecyclerView;

/**
 * The user's bound pens; a row opens its device page, "add" opens the bind screen.
 */
public class DeviceListActivity extends TopBaseActivity {
    MyRecyclerView mRecyclerView;

    private DeviceListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_device_list);
        setTopTitle(R.string.pen_list);
        setBack();
        setRightTv(R.string.pen_add, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BindActivity.to(activity);
            }
        });
        adapter = new DeviceListAdapter(activity);
        adapter.setListener(new ViewClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(activity, DeviceActivity.class);
                // The row position indexes UserManager's pen list directly, so the adapter must
                // show pens in that same order.
                intent.putExtra("mac", UserManager.getInstance().getPens().get(position).mac);
                startActivity(intent);
            }
        });
        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing on every resume shows pens bound or unbound on screens opened from here, such
        // as DeviceActivity after an unbind.
        adapter.refreshPens();
    }

    @Override
    public void respSucc(String flag, int code, Result result) {
    }

    @Override
    public void respFail(String flag) {
    }
}
