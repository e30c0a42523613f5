/*
 * User profile with optional WeChat details and a list of pens. Its ForView methods pick a display
 * value by falling back from the user's own fields to wechatInfo, then to a fixed default.
 */
package com.seldato.book.bean;

import android.text.TextUtils;

import com.seldato.book.R;
import com.seldato.book.mgr.UbApp;
import com.seldato.book.mgr.UserManager;
import com.seldato.book.utils.AppUtils;

import java.util.List;

public class UserBean {
    public static final String SEX_GIRL = "0";
    public static final String SEX_BOY = "1";
    public String id;
    public String nickname;
    public String gender;
    public String account;
    public String state;
    public String phone_number;
    public String head_img;
    public String head_path;
    public WechatInfo wechatInfo;
    public List<UbPen> pens;

    /**
     * Order: local head_path as it is, then head_img prefixed with the base URL, then the WeChat
     * image, and an empty string if none is set.
     */
    public String getHeadForView() {
        if (!TextUtils.isEmpty(head_path)) {
            return head_path;
        } else if (!TextUtils.isEmpty(head_img)) {
            return UserManager.getBaseUrl() + head_img;
        } else if (wechatInfo != null && !TextUtils.isEmpty(wechatInfo.wechat_head_img)) {
            return wechatInfo.wechat_head_img;
        }
        return "";
    }

    /**
     * Falls back to a fixed app label when neither nickname is set.
     */
    public String getShareName() {
        if (!TextUtils.isEmpty(nickname)) {
            return nickname;
        } else if (wechatInfo != null &&
                !TextUtils.isEmpty(wechatInfo.nickname)) {
            return wechatInfo.nickname;
        }
        return "UUNote";
    }

    /**
     * With ifNoHasNoName false the result may be null or empty; with true, a Chinese or English
     * placeholder is chosen from the app's language.
     */
    public String getNameForView(boolean ifNoHasNoName) {
        String value = nickname;
        if (TextUtils.isEmpty(value) && wechatInfo != null) {
            value =  wechatInfo.nickname;
        }
        if (TextUtils.isEmpty(value) && ifNoHasNoName) {
            if (AppUtils.isChineseLanguage(UbApp.getContext())) {
                value = "未设置姓名";
            } else {
                value = "no name set";
            }
        }
        return value;
    }

    public String getAccountForView() {
        return phone_number;
    }

    /**
     * Writes back into gender, copying wechatInfo.sex when gender is empty and then SEX_GIRL when
     * it is still empty, so calling this changes the bean. Any value other than SEX_BOY, such as
     * "2", yields per_woman.
     */
    public int getGenderForView() {
        if (TextUtils.isEmpty(gender) && wechatInfo != null) {
            gender = wechatInfo.sex;
        }
        int resId = R.string.per_woman;
        if (TextUtils.isEmpty(gender) || TextUtils.equals(gender, SEX_GIRL)) {
            gender = SEX_GIRL;
        } else if (SEX_BOY.equals(gender)) {
            resId = R.string.per_man;
        }
        return resId;
    }
}
