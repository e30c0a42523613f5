/*
 * Lets the user edit avatar, nickname and gender, open password change, log out, and bind or
 * unbind WeChat. Nickname and gender edits only change the in-memory user and set the modified
 * flag. Nothing is saved until the top back button or the back key calls saveAndExit, which sends
 * one "user/update" request with gender, nickname and the media id from the last avatar upload. An
 * avatar from the camera (request 100) or the album (request 200) ends in uploadHead, which
 * uploads the file at once. Replies come back through respSucc and respFail, keyed by the api key
 * string given to reqService.
 */
package com.seldato.book.act;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.seldato.book.R;
import com.seldato.book.bean.Result;
import com.seldato.book.bean.TokenBean;
import com.seldato.book.bean.UploadBean;
import com.seldato.book.bean.UserBean;
import com.seldato.book.bean.UserWechat;
import com.seldato.book.holder.NamedValue;
import com.seldato.book.callback.CodeListener;
import com.seldato.book.callback.ResultListener;
import com.seldato.book.mgr.MessageDispatcher;
import com.seldato.book.mgr.StoragePaths;
import com.seldato.book.mgr.UbApp;
import com.seldato.book.mgr.UserManager;
import com.seldato.book.net.HttpApi;
import com.seldato.book.net.ParamsBuilder;
import com.seldato.book.ui.dialog.AppDialog;
import com.seldato.book.ui.pop.BottomListDialog;
import com.seldato.book.utils.AppUtils;
import com.seldato.book.utils.BitmapCompressor;
import com.seldato.book.utils.FileUtils;
import com.seldato.book.utils.ImageOptionsFactory;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.xutils.x;

public class UserInfoActivity extends WxReqActivity implements View.OnClickListener {

    @BindView(R.id.head_iv) ImageView headIV;
    @BindView(R.id.name_tv) TextView nameTV;
    @BindView(R.id.sex_tv) TextView sexTV;
    @BindView(R.id.account_tv) TextView accountTV;
    @BindView(R.id.wechat_tv) TextView wechatTV;

    /*调用照相机返回图片文件*/
    private String photoPath = "userHead.jpg";
    /*头像上传返回的id*/
    private String mediaId = null;
    /* 上传的头像本地路径*/
    private String headPath;
    /**
     * Loaded from UserManager by updateViews(true). Nickname, gender, head_path and wechatInfo are
     * changed on this object before it is passed to saveSession.
     */
    private UserBean user;
    /** 是否修改*/
    private boolean modified = false;
    /**
     * Created in onCreate. It asks for CAMERA before a photo is taken and for
     * WRITE_EXTERNAL_STORAGE before the album opens.
     */
    private RxPermissions permissions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_user_info);
        setTopTitle(R.string.per_info);
        setBack(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The top back button uses the same save path as the back key, so leaving either
                // way saves pending edits.
                saveAndExit();
            }
        });
        permissions = new RxPermissions(activity);
        // Click listeners are set only for a logged-in user, so otherwise the rows are
        // display-only. updateViews still runs in both cases.
        if (UserManager.isLoggedIn()) {
            findViewById(R.id.head_layout).setOnClickListener(this);
            findViewById(R.id.name_layout).setOnClickListener(this);
            findViewById(R.id.sex_layout).setOnClickListener(this);
            findViewById(R.id.wechat_layout).setOnClickListener(this);
            findViewById(R.id.pwd_layout).setOnClickListener(this);
            findViewById(R.id.tv_loginout).setOnClickListener(this);
        }
        updateViews(true);
    }

    /**
     * With withUser true, user is reloaded from UserManager first. With false, the current
     * in-memory object is only redrawn, which is how an unsaved gender or nickname shows on
     * screen. The false form relies on user already being set, which onCreate does.
     */
    private void updateViews(boolean withUser) {
        if (withUser) {
            user = UserManager.getInstance().getUser();
        }
        x.image().bind(headIV, user.getHeadForView(), ImageOptionsFactory.createCircleImageOptions(R.dimen.dp50));
        nameTV.setText(user.getNameForView(false));
        sexTV.setText(user.getGenderForView());
        accountTV.setText(user.getAccountForView());
        // Shows the "unbound" label when wechatInfo is null or has an empty unionid.
        if (user.wechatInfo == null || TextUtils.isEmpty(user.wechatInfo.unionid))
            wechatTV.setText(R.string.per_wchat_bing_un);
        else
            wechatTV.setText(R.string.per_wchat_bing);
    }

    /**
     * When nothing was edited, the activity closes at once. When AppUtils.handleNetError returns
     * true, it also closes and the edits are dropped without a request. Otherwise the activity
     * stays open under a progress dialog until the "user/update" reply finishes it in respSucc or
     * respFail.
     */
    private void saveAndExit() {
        if (!modified) {
            finish();
            return;
        }
        if (AppUtils.handleNetError(UbApp.getContext())) {
            finish();
            return;
        }
        MessageDispatcher.showProgress(R.string.per_saveing);
        // mediaId is still null unless an avatar upload succeeded on this screen.
        reqService("user/update", "user/update",
                ParamsBuilder.updateProfileParams(user.gender, user.nickname, mediaId));
    }

    /**
     * Reached only from the confirm dialog in onClick. Its reply is handled under the same key in
     * respSucc and respFail.
     */
    private void unbindWechat() {
        MessageDispatcher.showProgress(R.string.per_wchat_bing_un_ing);
        reqService("user/unbind_wechat/2", "user/unbind_wechat/2",
                ParamsBuilder.tokenParams());
    }

    @Override
    public void onBackPressed() {
        saveAndExit();
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            // BottomListDialog hands back the string resource id of the chosen row, so onCode
            // switches on the same ids that were given to it.
            case R.id.head_layout:  //头像
                new BottomListDialog(activity,
                        new int[]{R.string.per_take_pic, R.string.per_album})
                        .setListener(new CodeListener() {

                            @Override
                            public void onCode(int code) {
                                switch (code) {
                                    case R.string.per_take_pic:
                                        takeHeadPhoto();
                                        break;
                                    case R.string.per_album:
                                        pickHeadFromAlbum();
                                        break;
                                }
                            }

                        }).show();
                break;
            case R.id.name_layout: //昵称
                // Request code 1 ties the reply to the nickname case in onActivityResult. The
                // current display name goes in as the starting text.
                startActivityForResult(new Intent(activity, UserInfoNameActivity.class)
                        .putExtra("extra_key_username", user.getNameForView(false)), 1);
                break;
            case R.id.pwd_layout:
                startActivity(new Intent(activity, ForgetActivity.class)
                        .putExtra("extra_key_modifyUser", true));
                break;
            case R.id.sex_layout:   //性别
                new BottomListDialog(activity,
                        new int[]{R.string.per_man, R.string.per_woman})
                        .setListener(new CodeListener() {

                            @Override
                            public void onCode(int code) {
                                switch (code) {
                                    case R.string.per_man:
                                        // Gender is stored as "1" for man and "0" for woman. The
                                        // change stays local until saveAndExit sends it.
                                        user.gender = "1";
                                        break;
                                    case R.string.per_woman:
                                        user.gender = "0";
                                        break;
                                }
                                // updateViews(false) keeps the edited gender on screen instead of
                                // reloading the stored user.
                                updateViews(false);
                                modified = true;
                            }

                        }).show();
                break;
            case R.id.tv_loginout:  //退出登录
                outLogin();
                break;
            case R.id.wechat_layout: //绑定微信
                // A null wechatInfo or an empty id starts WeChat auth; otherwise it asks to
                // confirm unbinding.
                if (user.wechatInfo == null || TextUtils.isEmpty(user.wechatInfo.unionid))
                    sendWxAuth(false);
                else
                    new AppDialog(activity).setTitle(R.string.hint).setContent(R.string.per_wchat_bing_un_)
                            .setRightButtonWithDismiss(R.string.confirm, true, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    unbindWechat();
                                }
                            }).show();
                break;
            default:
                break;
        }
    }

    /**
     * Once CAMERA is granted, a timestamped file name under StoragePaths.getImageDir is stored in
     * photoPath before the camera starts. The request-100 case in onActivityResult reads the path
     * back from this field. If external storage is not mounted, only a toast is shown.
     */
    private void takeHeadPhoto() {
        permissions.request(Manifest.permission.CAMERA)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) {
                        if (!granted) {
                            MessageDispatcher.showToast(R.string.rec_permissions_no);
                            return;
                        }

                        try {
                            photoPath = StoragePaths.getImageDir() + System.currentTimeMillis() + ".jpg";
                            // 判断SD卡是否存在
                            if (Environment.getExternalStorageState().equals(
                                    Environment.MEDIA_MOUNTED)) {
                                Intent intent = new Intent(
                                        MediaStore.ACTION_IMAGE_CAPTURE);
                                intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                        AppUtils.getFileUri(activity, new File(photoPath)));
                                activity.startActivityForResult(intent, 100);
                            } else {
                                MessageDispatcher.showToast(R.string.per_no_sd);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Once WRITE_EXTERNAL_STORAGE is granted, an ACTION_PICK for any image type starts with
     * request code 200.
     */
    private void pickHeadFromAlbum() {
        permissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) {
                        if (!granted) {
                            MessageDispatcher.showToast(R.string.rec_permissions_no);
                            return;
                        }

                        try {
                            Intent intent = new Intent(Intent.ACTION_PICK);
                            intent.setType("image/*");
                            activity.startActivityForResult(intent, 200);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored for every request code, so modified stays as it was.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case 1:
                // UserInfoNameActivity returns the trimmed name, or the original one when its
                // field was left empty. An unchanged name does not set modified.
                String username = data.getExtras().getString("extra_key_username");
                if (!TextUtils.equals(username, user.nickname)) {
                    user.nickname = username;
                    updateViews(false);
                    modified = true;
                }
                break;
            case 100:// 相机返回
                // photoPath was set in takeHeadPhoto just before the camera was launched.
                String path = photoPath;
                uploadHead(path);
                break;
            case 200: // 相册返回
                if (data == null)
                    return;
                Uri uri = data.getData();
                if (uri == null)
                    return;
                // The picked image is compressed and written to a new timestamped file. That local
                // file is what gets uploaded and then shown.
                photoPath = StoragePaths.getImageDir() + System.currentTimeMillis() + ".jpg";
                // 压缩数据
                Bitmap bitmap = BitmapCompressor.compress(activity.getContentResolver(), uri);
                // 保存数据
                FileUtils.saveBitmap(bitmap, photoPath);
                uploadHead(photoPath);
                break;
            default:
                break;
        }
    }

    /**
     * Uploads right away rather than at save time. On success, media_id goes into mediaId for the
     * later "user/update" call, the avatar view shows the local file, and modified is set.
     * headPath is assigned before the request, so it holds the last attempted file even when the
     * upload fails, while mediaId keeps its earlier value.
     */
    private void uploadHead(String path) {
        headPath = path;
        MessageDispatcher.showProgress(R.string.per_head_upload);
        HttpApi.requestJson("upload/img/head", "upload/img/head",
                ParamsBuilder.fileUploadParams(headPath), new ResultListener() {

                    @Override
                    public void respSucc(String apiKey, int code, Result result) {
                        UploadBean upload = JSON.parseObject(result.data, UploadBean.class);
                        mediaId = upload.media_id;

                        MessageDispatcher.showToast(R.string.per_head_upload_suc);
                        // 绑定头像
                        x.image().bind(headIV, headPath, ImageOptionsFactory.createCircleImageOptions(R.dimen.dp50));
                        modified = true;
                    }

                    @Override
                    public void respFail(String apiKey) {
                        MessageDispatcher.showToast(R.string.per_head_upload_fail);
                    }

                    @Override
                    public void onUploadProgress(int percent) {
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Each case matches the api key passed as the first argument to reqService, so these strings
     * must stay identical to the request keys.
     */
    @Override
    public void respSucc(String apiKey, int code, Result result) {
        switch (apiKey) {
            case "user/update":
                // headPath is null when no avatar was uploaded this session; the existing head
                // path is then kept.
                if (headPath != null)
                    user.head_path = headPath;
                UserManager.getInstance().saveSession(user, null);
                // 发送消息
                EventBus.getDefault().post(new NamedValue("eventbus_updateuser"));
                MessageDispatcher.showToast(R.string.per_save_suc);
                finish();
                break;
            case "user/unbind_wechat/2":
                // Setting unionid to an empty string is enough for updateViews and onClick to
                // treat WeChat as unbound, because both test TextUtils.isEmpty.
                user.wechatInfo.unionid = "";
                UserManager.getInstance().saveSession(user, null);
                MessageDispatcher.showToast(R.string.per_wchat_unbind_suc);
                updateViews(true);
                break;
            case "user/bind_wechat/2":
                // save token
                TokenBean token = JSON.parseObject(result.data, TokenBean.class);
                // Only the token is saved here, with the user argument null. The screen refreshes
                // only after the "user/info" reply that follows.
                UserManager.getInstance().saveSession(null, token.token);
                reqService("user/info", "user/info", ParamsBuilder.authParams());
                break;
            case "user/info":
                UserWechat uw = JSON.parseObject(result.data, UserWechat.class);
                UserBean nuser = uw.user;
                // The WeChat data arrives beside the user object and is attached to it before
                // saving, so updateViews can read wechatInfo.
                nuser.wechatInfo = uw.wechat;
                // save user
                UserManager.getInstance().saveSession(nuser, null);
                MessageDispatcher.showToast(R.string.bind_suc);
                updateViews(true);

                break;
            default:
                break;
        }
    }

    /**
     * A failed "user/update" still closes the screen, so unsaved edits are lost. WeChat failures
     * leave the screen open.
     */
    @Override
    public void respFail(String apiKey) {
        switch (apiKey) {
            case "user/update":
                MessageDispatcher.showToast(R.string.per_save_fail);
                finish();
                break;
            case "user/unbind_wechat/2":
                MessageDispatcher.showToast(R.string.per_wchat_unbind_fail);
                break;
            case "user/bind_wechat/2":
            // Both steps of WeChat binding, token and profile fetch, share one failure message.
            case "user/info":
                MessageDispatcher.showToast(R.string.bind_fail);
                break;
            default:
                break;
        }
    }
}
