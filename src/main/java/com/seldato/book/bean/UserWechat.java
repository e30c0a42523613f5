package com.seldato.book.bean;

/**
 * Pairs one UserBean and one WechatInfo in a plain holder.
 */
public class UserWechat {
    public UserBean user;
    public WechatInfo wechat;
}
