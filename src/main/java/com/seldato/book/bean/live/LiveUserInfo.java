/*
 * Serializable public-field user record whose natural order is by joinTime, latest first.
 */
package com.seldato.book.bean.live;

import java.io.Serializable;

public class LiveUserInfo implements Serializable, Comparable<LiveUserInfo> {

    public int vip_level;
    public String phone_number;
    public String email;
    public String logout_time;
    public String wechat;
    public String login_time;
    public String nickname;
    public String head_img;
    public String account;
    public long joinTime;
    public String user_id;
    public int live_id;
    public int gender;
    public String password;
    public int state;

    @Override
    public int compareTo(LiveUserInfo o) {
        // Returns 1 when o joined later, so sorting puts the larger joinTime first: join times 5
        // and 9 sort as 9, 5. Equal times compare as 0.
        if (o.joinTime > this.joinTime) {
            return 1;
        }
        if (o.joinTime < this.joinTime) {
            return -1;
        }
        return 0;
    }
}
