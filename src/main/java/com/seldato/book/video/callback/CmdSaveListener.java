/*
 * Callback that receives the saved play commands and the audio length.
 */
package com.seldato.book.video.callback;

import com.seldato.book.bean.cmd.PlayCmd;

import java.util.List;

/**
 * 指令保存监听
 */

public interface CmdSaveListener {
    void onCmdsSaved(List<PlayCmd> cmdList, long audioLength);
}
