/*
 * Shared style tables: hex colour strings, dimension resource ids, and the guest user id that
 * video queries also match.
 */
package com.seldato.book.c;

import com.seldato.book.R;

public class StyleConfig {
    public static final String [] colors={"#000000","#ffcf2f","#0000ff","#ff0000","#21ac43"};
    public static final int [] dimens={R.dimen.dp1,R.dimen.dp2,R.dimen.dp3,R.dimen.dp4,R.dimen.dp5,R.dimen.dp6};
    public static  String guestUserId="0";

}
