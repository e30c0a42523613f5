/*
 * Popup with three actions: take a photo, pick an image, or pick a PDF. The constructor inflates
 * and binds the layout, measures it and creates an RxPermissions helper; showAtAnchor displays it.
 * Each click asks for one permission and, once it is granted, starts an activity for result from
 * RecActivity with its own request code, which the activity must match when the result returns. A
 * refused permission only shows a toast.
 */
package com.seldato.book.ui.pop;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.PopupWindowCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.seldato.book.R;
import com.seldato.book.mgr.MessageDispatcher;
import com.seldato.book.mgr.StoragePaths;
import com.seldato.book.utils.AppUtils;
import com.seldato.book.utils.TimeUtils;
import com.seldato.book.utils.ViewUtil;
import com.seldato.book.video.rec.RecActivity;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.io.File;

public class PicPop extends PopupWindow {

    private RecActivity activity;
    private RxPermissions permissions;

    /**
     * WRAP_CONTENT becomes an UNSPECIFIED spec and any other dimension an EXACTLY spec of that
     * size.
     */
    private int toMeasureSpec(int dimension) {
        int mode = (dimension == ViewGroup.LayoutParams.WRAP_CONTENT) ? View.MeasureSpec.UNSPECIFIED : View.MeasureSpec.EXACTLY;
        return View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(dimension), mode);
    }

    public PicPop(RecActivity activity) {
        super(activity);
        this.activity = activity;
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
        setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0x00000000);
        this.setBackgroundDrawable(dw);

        View view = LayoutInflater.from(this.activity).inflate(R.layout.l_rec_picture, null, false);

        view.setBackground(ViewUtil.getShadowBackground(this.activity));
        setContentView(view);
        // Wires the three button ids in view to onClick below.
        ButterKnife.bind(this, view);

        // Both dimensions are WRAP_CONTENT here, so the content is measured at its natural size
        // before it is shown.
        int widthSpec = toMeasureSpec(getWidth());
        int heightSpec = toMeasureSpec(getHeight());

        view.measure(widthSpec, heightSpec);
        permissions = new RxPermissions(this.activity);
    }

    public void showAtAnchor(View v) {
        // The y offset puts the popup's top 5dp above the anchor's top, over the anchor, and END
        // aligns it to the anchor's end edge.
        PopupWindowCompat.showAsDropDown(this, v, 0, -v.getHeight() - ViewUtil.dpToPx(activity, 5.0F), GravityCompat.END);
    }

    @OnClick({R.id.bt_take, R.id.bt_photo, R.id.bt_insert})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_take:
                // With a single permission, the emitted Boolean is that permission's grant result.
                permissions.request(new String[]{Manifest.permission.CAMERA})
                        .subscribe(new io.reactivex.functions.Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean granted) {
                                if (!granted) {
                                    MessageDispatcher.showToast(R.string.rec_permissions_no);
                                    return;
                                }
                                try {

                                    // Capture only proceeds when external storage is mounted;
                                    // otherwise a toast is shown and no intent starts.
                                    if (Environment.getExternalStorageState().equals(
                                            Environment.MEDIA_MOUNTED)) { // 检查sd card 是否存在

                                        Intent cameraIntent = new Intent(
                                                MediaStore.ACTION_IMAGE_CAPTURE);
                                        // The name is TimeUtils' current-millis string plus .jpg,
                                        // stored on the activity before the camera starts.
                                        String imageName = TimeUtils.getCurrentTimeMillisString() + ".jpg";
                                        activity.setTempImgName(imageName);
                                        // EXTRA_OUTPUT tells the camera where to write the full
                                        // image; the path is getImageDir() joined to the name with
                                        // no separator added.
                                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, AppUtils.getFileUri(activity, new File(StoragePaths.getImageDir()+imageName)));
                                        activity.startActivityForResult(cameraIntent, 100);
                                    } else {
                                        MessageDispatcher.showToast(R.string.per_no_sd);
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        });
                break;
            case R.id.bt_photo:
                permissions.request(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})
                        .subscribe(new io.reactivex.functions.Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean granted) {
                                if (!granted) {
                                    MessageDispatcher.showToast(R.string.rec_permissions_no);
                                    return;
                                }
                                Intent intent = new Intent(Intent.ACTION_PICK);
                                intent.setType("image/*");
                                activity.startActivityForResult(intent, 200);
                            }
                        });
                break;
            case R.id.bt_insert:
                permissions.request(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})
                        .subscribe(new io.reactivex.functions.Consumer<Boolean>(){
                            @Override
                            public void accept(Boolean granted) {
                                if (!granted) {
                                    MessageDispatcher.showToast(R.string.rec_permissions_no);
                                    return;
                                }
                                // ACTION_GET_CONTENT with application/pdf lets the user choose a
                                // PDF, returned under request code 400.
                                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                                intent.setType("application/pdf");
                                activity.startActivityForResult(intent, 400);
                            }
                        });
                break;
        }
    }
}
