/*
 * Single-method callback that hands a File to the listener.
 */
package com.seldato.book.callback;

import java.io.File;

public interface FileListener{
    void onFile(File file);
}
