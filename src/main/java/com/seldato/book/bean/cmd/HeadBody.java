/*
 * Pairs a Head with nested Body lists; noData is true when body is null or empty.
 */
package com.seldato.book.bean.cmd;

import java.util.List;

public class HeadBody {
    public Head head;
    public List<List<Body>> body;

    public boolean noData() {
        return body == null || body.isEmpty();
    }
}
