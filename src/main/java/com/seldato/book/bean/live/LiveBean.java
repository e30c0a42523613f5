/*
 * Serializable public-field record with a list of LiveUserInfo users plus title, password, auth,
 * count, status and string timestamp fields. Java serialization also needs the listed users to be
 * Serializable, which LiveUserInfo is.
 */
package com.seldato.book.bean.live;

import java.io.Serializable;
import java.util.List;

public class LiveBean implements Serializable {
    public List<LiveUserInfo> user;
    public String created_at;
    public String title;
    public String password;
    public String auth_id;
    public String alias;

    public String user_id;
    public int view_count;
    public String updated_at;
    public String id;
    public int auth;
    public String end_at;
    public int current_count;
    public int status;
    public String note_id;


}
