/*
 * Holds one page of a paginated response: totals, page numbers and links, ids of deleted entries
 * and this page's VideoBean entries.
 */
package com.seldato.book.bean;

import java.util.List;

public class VideoBeans {

    public int total;
    public int current_page;
    public int last_page;
    public String next_page_url;
    public String per_page;
    public String prev_page_url;
    public int all_not_read_count;
    public int from;
    public int to;

    public String   path;
    public List<Long>   deleted_ids;
    public List<VideoBean> data;
    
}
