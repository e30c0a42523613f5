package com.github.hiteshsondhi88.libffmpeg.exceptions;

/** Stand-in for libffmpeg's FFmpegNotSupportedException. */
public class FFmpegNotSupportedException extends Exception {
    public FFmpegNotSupportedException(String message) {
        super(message);
    }
}
