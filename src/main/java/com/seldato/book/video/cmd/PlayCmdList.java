/*
 * An ArrayList that, once setNote is called, restamps each added PlayCmd with a running note time.
 * Undo and redo advance that time by 500 and other commands by 20. Example: write, undo, write get
 * t 0, 20 and 520, and getNoteTime then returns 540.
 */
package com.seldato.book.video.cmd;

import com.seldato.book.bean.cmd.PlayCmd;

import java.util.ArrayList;

/**
 * 记录视频播放指令的容器
 */

public class PlayCmdList<E> extends ArrayList<E> {
    private  boolean note;
    private int noteTime = 0;

    public void setNote() {
        note = true;
    }

    @Override
    public boolean add(E e) {
        if(note && e instanceof PlayCmd){
            PlayCmd cmd = ((PlayCmd)e);
            cmd.t = noteTime;
            noteTime += isUndoOrRedo(cmd.c) ? 500 : 20;
        }
        return super.add(e);
    }

    public long getNoteTime() {
        return noteTime;
    }

    private boolean isUndoOrRedo(String s) {
        switch (s) {
            case "undo":
            case "redo":
                return true;
        }
        return false;
    }
}
