package com.github.hiteshsondhi88.libffmpeg.exceptions;

/** Stand-in for libffmpeg's FFmpegCommandAlreadyRunningException. */
public class FFmpegCommandAlreadyRunningException extends Exception {
    public FFmpegCommandAlreadyRunningException(String message) {
        super(message);
    }
}
