/*
 * Item click callback that gives the clicked view and its position.
 */
package com.seldato.book.callback;

import android.view.View;

public interface ViewClickListener{
    void onItemClick(View view, int position);
}
