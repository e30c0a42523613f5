/*
 * Plain holder with public string fields for a WeChat user's profile.
 */
package com.seldato.book.bean;

public class WechatInfo {

    public String id;
    public String unionid;
    public String wechat_head_img;
    public String sex;
    public String nickname;
}
