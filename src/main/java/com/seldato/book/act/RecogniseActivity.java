/*
 * Declares an empty Activity subclass with no behavior of its own.
 */
package com.seldato.book.act;

import android.app.Activity;

public class RecogniseActivity extends Activity  {
}
