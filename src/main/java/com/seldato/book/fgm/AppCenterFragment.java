/*
 * Shows the account screen: the signed-in user's avatar and name, a device card, and rows that
 * open help, feedback, settings, about and profile screens. onCreateView binds the views, sizes
 * the device frame once layout has run, then calls refreshDevices. That method rebuilds the card
 * from UserManager's user and pen list, and other code can call it again to redraw the card. The
 * card is either an add-device view or a view of the first pen with its connection state. Clicks
 * on the rows arrive through OnClick, which picks the target screen by view id.
 */
package com.seldato.book.fgm;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.seldato.book.R;
import com.seldato.book.act.AboutActivity;
import com.seldato.book.act.BindActivity;
import com.seldato.book.act.DeviceListActivity;
import com.seldato.book.act.SettingActivity;
import com.seldato.book.act.UserInfoActivity;
import com.seldato.book.act.WebActivity;
import com.seldato.book.bean.UbPen;
import com.seldato.book.bean.UserBean;
import com.seldato.book.mgr.UserManager;
import com.seldato.book.utils.ImageOptionsFactory;
import com.seldato.book.utils.ViewUtil;

import java.util.List;

import org.xutils.x;

public class AppCenterFragment extends BaseFragment {

    @BindView(R.id.iv_head)
    ImageView iv_head;

    @BindView(R.id.tv_name)
    TextView tv_name;

    @BindView(R.id.fl_device)
    FrameLayout fl_device;

    /**
     * Views inside the last-device card; they are reassigned on every refreshDevices call, so they
     * point to the card built most recently.
     */
    private ImageView ivConnect;
    private ImageView ivModel;
    private TextView tvConnect;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_app_center, container, false);
        ButterKnife.bind(this, view);
        initDeviceLayout();
        refreshDevices();
        return view;
    }

    /**
     * Posting waits until the frame has been measured; read directly in onCreateView, the width
     * would still be 0. The height is set to 35% of the width, so a 1000 px wide frame becomes 350
     * px tall.
     */
    private void initDeviceLayout() {
        fl_device.post(new Runnable() {
            @Override
            public void run() {
                int width = fl_device.getWidth();
                ViewGroup.LayoutParams layoutParams = fl_device.getLayoutParams();
                layoutParams.width = width;
                layoutParams.height = (int) (width * 0.35f);
                fl_device.setLayoutParams(layoutParams);
            }
        });
    }

    /**
     * Left empty, so the lazy load in BaseFragment does nothing here; the screen is filled by
     * onCreateView and by calls to refreshDevices.
     */
    @Override
    protected void loadData() {

    }

    public void refreshDevices() {
        // tv_name is null before the views are bound and after the unbinder clears them, so calls
        // made while no view exists are ignored.
        if (tv_name == null) return;
        // Both card variants are inflated on each call, and only one of them is attached below.
        View addView = ViewUtil.inflateView(activity, R.layout.l_device_add);
        View lastView = ViewUtil.inflateView(activity, R.layout.l_device_last);
        tvConnect = lastView.findViewById(R.id.tv_connect);
        ivConnect = lastView.findViewById(R.id.iv_connect);
        ivModel = lastView.findViewById(R.id.iv_model);
        addView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BindActivity.to(activity);
            }
        });
        lastView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, DeviceListActivity.class));
            }
        });
        // Clearing first keeps exactly one card in the frame, however often this runs.
        fl_device.removeAllViews();
        UserBean user = UserManager.getInstance().getUser();
        // With no user, the avatar and name keep whatever they showed before.
        if (user != null) {
            x.image().bind(iv_head, user.getHeadForView(), ImageOptionsFactory.createCircleImageOptions
                    (R.dimen.dp50));
            tv_name.setText(user.getNameForView(true));
        }
        List<UbPen> pens = UserManager.getInstance().getPens();
        // A null or empty pen list shows the add-device card; otherwise only the first pen in the
        // list is shown.
        if (pens != null && !pens.isEmpty()) {
            fl_device.addView(lastView);
            UbPen ubPen = pens.get(0);
            // The label text and the badge image both follow UserManager.isPenConnected for that
            // pen.
            if (UserManager.isPenConnected(ubPen)) {
                tvConnect.setText(R.string.ble_conned);
                ivConnect.setImageResource(R.drawable.icon_readed_bg);
            } else {
                tvConnect.setText(R.string.ble_conn_un);
                ivConnect.setImageResource(R.drawable.icon_unread_bg);
            }
            ViewUtil.setPenImage(ubPen, ivModel);
        } else {
            fl_device.addView(addView);
        }
    }

    @OnClick({R.id.hint_item_layout, R.id.suggest_item_layout, R.id.set_item_layout, R.id
            .about_item_layout, R.id.ll_user})
    public void OnClick(View v) {
        // Chooses the screen by the clicked view's id; the help and feedback rows open WebActivity
        // with a path, and the others start an activity.
        switch (v.getId()) {
            case R.id.suggest_item_layout:
                WebActivity.togo(activity, "helper/feedback");
                break;
            case R.id.set_item_layout:
                startActivity(new Intent(activity, SettingActivity.class));
                break;
            case R.id.about_item_layout:
                startActivity(new Intent(activity, AboutActivity.class));
                break;
            case R.id.hint_item_layout:
                WebActivity.togo(activity, "helper");
                break;
            case R.id.ll_user:
                startActivity(new Intent(activity, UserInfoActivity.class));
                break;
            case R.id.ll_device_add:
                BindActivity.to(activity);
                break;
            case R.id.ll_device:
                startActivity(new Intent(activity, DeviceListActivity.class));
                break;
        }
    }

}
