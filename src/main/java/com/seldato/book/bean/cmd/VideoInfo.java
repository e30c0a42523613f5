/*
 * Public-field record that joins descriptive fields (title, text, counts, owner and string
 * timestamps) with a HeadBody of drawing data held in data.
 */
package com.seldato.book.bean.cmd;

public class VideoInfo {
    public long time;
    public String cover_path;
    public String videoFolder;
    public int read;
    public int page_count;
    public int view_count;
    public String updated_at;
    public String created_at;
    public int state;
    public long user_id;
    public String title;
    public String text;
    public long id;
    public int screen_put;
    public HeadBody data;
    public String idMappingName;
}
