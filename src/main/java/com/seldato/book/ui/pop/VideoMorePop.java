/*
 * Shows a bottom dialog for sharing or saving one VideoBean in one of three forms, chosen by tabs.
 * tabType holds the selected tab; updateTabs recolours the tabs, slides the underline and shows
 * only the actions that form supports. Each action then branches on tabType. Some share directly
 * through ShareUtil, copyShortLink requests a short link from the server, and the rest set
 * StateHolder.shareTarget and open PlayActivity with the tab and the fromPlay flag. Every action
 * except copyShortLink closes the dialog straight away; copyShortLink closes it only after its
 * request succeeds.
 */
package com.seldato.book.ui.pop;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldato.book.R;
import com.seldato.book.bean.Result;
import com.seldato.book.bean.VideoBean;
import com.seldato.book.callback.ResponseCallback;
import com.seldato.book.c.StateHolder;
import com.seldato.book.mgr.MessageDispatcher;
import com.seldato.book.mgr.UserManager;
import com.seldato.book.net.HttpApi;
import com.seldato.book.net.ParamsBuilder;
import com.seldato.book.utils.AppUtils;
import com.seldato.book.utils.ShareUtil;
import com.seldato.book.video.play.PlayActivity;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

public class VideoMorePop implements View.OnClickListener {

  private Dialog dialog;
  private Activity activity;

  private TextView imageTab;
  private TextView pdfTab;
  private TextView videoTab;
  private TextView videoLine;
  private TextView saveText;
  private ImageView wechatIcon;
  private ImageView wechatMomentsIcon;
  private ImageView saveIcon;
  private ImageView linkIcon;
  private ImageView moreIcon;
  private LinearLayout moreLayout;
  private LinearLayout linkLayout;
  private LinearLayout saveLayout;
  private LinearLayout wechatLayout;
  private LinearLayout wechatMomentsLayout;

  // 100 = video tab, 101 = image tab, 102 = pdf tab
  private int tabType = 100;

  private VideoBean video;
  private boolean fromPlay;

  /**
   * bindViews must run before updateTabs, which reads the bound views. The first updateTabs call
   * selects the video tab and shows its actions.
   */
  public VideoMorePop(Activity activity, VideoBean video, boolean fromPlay) {
    this.activity = activity;
    this.video = video;
    this.fromPlay = fromPlay;
    View root = createDialog();
    bindViews(root);
    root.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.dismiss();
      }
    });
    updateTabs();
    // For an item that is not a video, the first tab keeps its role but shows the web_anim label.
    if (!video.isVideo()) {
      videoTab.setText(R.string.web_anim);
    }
  }

  private View createDialog() {
    View root = View.inflate(activity, R.layout.p_video_more, null);
    dialog = new Dialog(activity, R.style.transparentFrameWindowStyle);
    dialog.setContentView(root, new ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    Window window = dialog.getWindow();
    window.setWindowAnimations(R.style.dialogstyle);
    WindowManager.LayoutParams params = window.getAttributes();
    params.x = 0;
    // Setting y to the display height pushes the window toward the bottom edge. The edited
    // attributes are applied through onWindowAttributesChanged.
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

  private void bindViews(View view) {
    videoTab = view.findViewById(R.id.tv_video);
    imageTab = view.findViewById(R.id.tv_image);
    pdfTab = view.findViewById(R.id.tv_pdf);
    videoTab.setOnClickListener(this);
    imageTab.setOnClickListener(this);
    pdfTab.setOnClickListener(this);
    videoLine = view.findViewById(R.id.tv_video_line);
    saveText = view.findViewById(R.id.tv_save);
    wechatIcon = view.findViewById(R.id.iv_wechat);
    wechatMomentsIcon = view.findViewById(R.id.iv_wechat_monents);
    saveIcon = view.findViewById(R.id.iv_save);
    linkIcon = view.findViewById(R.id.iv_link);
    moreIcon = view.findViewById(R.id.iv_more);
    wechatIcon.setOnClickListener(this);
    wechatMomentsIcon.setOnClickListener(this);
    saveIcon.setOnClickListener(this);
    linkIcon.setOnClickListener(this);
    moreIcon.setOnClickListener(this);
    wechatLayout = view.findViewById(R.id.wechat_layout);
    wechatMomentsLayout = view.findViewById(R.id.wechat_monents_layout);
    saveLayout = view.findViewById(R.id.save_layout);
    linkLayout = view.findViewById(R.id.link_layout);
    moreLayout = view.findViewById(R.id.more_layout);
  }

  @Override
  public void onClick(View v) {
    // Tab clicks only change tabType and redraw. Icon clicks run the action for whichever tab is
    // current.
    switch (v.getId()) {
      case R.id.tv_video:
        tabType = 100;
        updateTabs();
        break;
      case R.id.tv_image:
        tabType = 101;
        updateTabs();
        break;
      case R.id.tv_pdf:
        tabType = 102;
        updateTabs();
        break;
      case R.id.iv_link:
        copyShortLink();
        break;
      case R.id.iv_wechat:
        shareWechat();
        break;
      case R.id.iv_wechat_monents:
        shareWechatMoments();
        break;
      case R.id.iv_more:
        shareLink();
        break;
      case R.id.iv_save:
        // Saving needs write access to external storage. A denied request shows a toast and saves
        // nothing.
        new RxPermissions(activity).request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .subscribe(new Consumer<Boolean>() {
              @Override
              public void accept(Boolean granted) {
                if (!granted) {
                  MessageDispatcher.showToast(R.string.rec_permissions_no);
                } else {
                  saveFile();
                }
              }
            });
        break;
    }
  }

  /**
   * Holds the underline's last translationX, so each slide starts where the previous one ended.
   */
  private float lineOffset = 0;
  /**
   * Greys every tab and hides all five action rows, so updateTabs only has to turn on what the
   * chosen tab allows.
   */
  private void resetTabs() {
    videoTab.setTextColor(Color.parseColor("#4a4a4a"));
    imageTab.setTextColor(Color.parseColor("#4a4a4a"));
    pdfTab.setTextColor(Color.parseColor("#4a4a4a"));
    wechatLayout.setVisibility(View.GONE);
    wechatMomentsLayout.setVisibility(View.GONE);
    saveLayout.setVisibility(View.GONE);
    linkLayout.setVisibility(View.GONE);
    moreLayout.setVisibility(View.GONE);
  }

  // Slides the underline below the tab at the given index (three tabs across the screen width).
  private void moveLine(int start) {
    videoLine.setVisibility(View.VISIBLE);
    // Each tab spans a third of the screen width; on a 1080 px screen, moving to index 2 animates
    // from the stored offset to 720.
    float to = start * (AppUtils.getScreenWidth(activity) / 3f);
    ObjectAnimator weChatAnim = new ObjectAnimator();
    weChatAnim = ObjectAnimator.ofFloat(videoLine,
        "translationX", lineOffset, to);
    // The offset is stored before the animation finishes, so a quick second tap starts from the
    // first target rather than the line's visible position.
    lineOffset = to;
    weChatAnim.setDuration(300);
    weChatAnim.start();
  }

  /**
   * The video tab shows both WeChat rows, link and more, plus save only for a real video. The
   * image tab shows save and more, plus the WeChat rows only when the item has exactly one page.
   * The PDF tab shows only save and more.
   */
  private void updateTabs() {
    resetTabs();
    switch (tabType) {
      case 100:
        moveLine(0);
        videoTab.setTextColor(Color.parseColor("#000000"));
        saveText.setText(R.string.save_video);
        wechatLayout.setVisibility(View.VISIBLE);
        wechatMomentsLayout.setVisibility(View.VISIBLE);
        if (video.isVideo()) {
          saveLayout.setVisibility(View.VISIBLE);
        }
        linkLayout.setVisibility(View.VISIBLE);
        moreLayout.setVisibility(View.VISIBLE);
        break;
      case 101:
        moveLine(1);
        imageTab.setTextColor(Color.parseColor("#000000"));
        saveText.setText(R.string.save_picture);
        if (video.getPage_count() == 1) {
          wechatLayout.setVisibility(View.VISIBLE);
          wechatMomentsLayout.setVisibility(View.VISIBLE);
        }
        saveLayout.setVisibility(View.VISIBLE);
        moreLayout.setVisibility(View.VISIBLE);
        break;
      case 102:
        moveLine(2);
        pdfTab.setTextColor(Color.parseColor("#000000"));
        saveText.setText(R.string.save_pdf);
        saveLayout.setVisibility(View.VISIBLE);
        moreLayout.setVisibility(View.VISIBLE);
        break;
    }
  }

  /**
   * On the video tab this shares directly. On the image tab it sets StateHolder.shareTarget and hands
   * off to PlayActivity. Other tabs do nothing except close the dialog.
   */
  private void shareWechat() {
    switch (tabType) {
      case 100:
        ShareUtil.shareVideoToWeChat(video, false);
        break;
      case 101:
        StateHolder.shareTarget = 1000;
        openPlayer();
        break;
    }
    dismiss();
  }

  /**
   * Follows the same split as shareWechat, with the moments flag set and a different shareTarget.
   * On the PDF tab it only closes the dialog.
   */
  private void shareWechatMoments() {
    switch (tabType) {
      case 100:
        ShareUtil.shareVideoToWeChat(video, true);
        break;
      case 101:
        StateHolder.shareTarget = 1001;
        openPlayer();
        break;
    }
    dismiss();
  }

  /**
   * Every tab hands off to PlayActivity. Each tab sets a different StateHolder.shareTarget value first.
   */
  private void saveFile() {
    switch (tabType) {
      case 100:
        StateHolder.shareTarget = 1006;
        openPlayer();
        break;
      case 101:
        StateHolder.shareTarget = 1005;
        openPlayer();
        break;
      case 102:
        StateHolder.shareTarget = 1004;
        openPlayer();
        break;
    }
    dismiss();
  }

  /**
   * The video tab shares the item's link as plain text. The image and PDF tabs hand off to
   * PlayActivity, each with its own shareTarget.
   */
  private void shareLink() {
    switch (tabType) {
      case 100:
        String shareLink = video.getShareLink();
        ShareUtil.shareText(activity, shareLink);
        break;
      case 101:
        StateHolder.shareTarget = 1002;
        openPlayer();
        break;
      case 102:
        StateHolder.shareTarget = 1003;
        openPlayer();
        break;
    }
    dismiss();
  }

  /**
   * The request is asynchronous. On success, the response data with a fixed suffix appended is
   * copied to the clipboard and the dialog closes. On failure nothing happens and the dialog stays
   * open.
   */
  private void copyShortLink() {
    HttpApi.requestWithUrl(UserManager.getBaseUrl() + "api/Link.php",
        ParamsBuilder.linkParams(video.getShareLink()),
        new ResponseCallback() {
          @Override
          public void respSucc(String msg, int count, Result object) {
            String data = object.data;
            String shareMsg = data + " 由 示例应用™ 分享";
            AppUtils.copyToClipboard(activity, shareMsg);
            dismiss();
          }

          @Override
          public void respFail(String msg) {

          }
        });
  }

  /**
   * tabType is passed along as well. Any StateHolder.shareTarget value must already be set by the
   * calling action.
   */
  private void openPlayer() {
    PlayActivity.down(activity, video, tabType, fromPlay);
  }
}
