/*
 * Pen record whose compareTo puts pens that UserManager reports as connected before the others,
 * then orders by uban_name in String order.
 */
package com.seldato.book.bean;

import com.seldato.book.mgr.UserManager;

public class UbPen implements Comparable<UbPen> {

    public String uban_name;
    public String product_name;
    public String device_name;
    public String mac;
    public String uuid;
    public String version;
    public int battery;

    @Override
    public int compareTo(UbPen pen) {
        if (UserManager.isPenConnected(this) && !UserManager.isPenConnected(pen)) {
            return -1;
        } else if (!UserManager.isPenConnected(this) && UserManager.isPenConnected(pen)) {
            return 1;
        }
        // Only reached when both pens have the same connection state; uban_name must then be
        // non-null on both pens.
        if (uban_name.compareTo(pen.uban_name) > 0) {
            return 1;
        } else if (uban_name.compareTo(pen.uban_name) < 0) {
            return -1;
        }
        return 0;
    }
}
