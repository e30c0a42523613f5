package com.seldato.book.video.rec;

/**
 * Separate class started only on API 26.
 */
public class RecActivity_8 extends RecActivity {
    //8.0（API 26）时由 newNote 打开
}
