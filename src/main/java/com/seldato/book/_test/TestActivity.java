/*
 * Activity that does nothing beyond setting the a_test layout as its content.
 */
package com.seldato.book._test;

import android.app.Activity;
import android.os.Bundle;

import com.seldato.book.R;

public class TestActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_test);
    }
}
