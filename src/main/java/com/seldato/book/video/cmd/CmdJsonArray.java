/*
 * A JSONArray that sends commands live as they are stored. A put of a JSONObject with a "c" key
 * whose value is not imgAdjust, erase, light or write is first parsed into a PlayCmd with fastjson
 * and passed to LiveTalkManager, and is then appended as usual. CmdRecorder keeps its pages in
 * this type.
 */
package com.seldato.book.video.cmd;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.seldato.book.bean.cmd.PlayCmd;
import com.seldato.book.mgr.LiveTalkManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json指令数组
 */

public class CmdJsonArray extends JSONArray {
    @Override
    public JSONArray put(Object value) {
        if (isCommandEntry(value)) {
            dispatchCmd(value.toString());
        }
        return super.put(value);
    }

    /**
     * If reading "c" throws, action stays empty, which is not one of the excluded names, so the
     * entry still counts as a command and is sent.
     */
    private boolean isCommandEntry(Object obj) {
        if (!(obj instanceof JSONObject)) {
            return false;
        }
        JSONObject entry = (JSONObject) obj;
        if (!entry.has("c")) {
            return false;
        }
        String action = "";
        try {
            action = entry.getString("c");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (TextUtils.equals(action, "imgAdjust") || TextUtils.equals(action, "erase") || TextUtils.equals(action, "light") || TextUtils.equals(action, "write")) {
            return false;
        }

        return true;
    }

    private void dispatchCmd(String json) {
        PlayCmd cmd = JSON.parseObject(json, PlayCmd.class);
        LiveTalkManager.getInstance().sendCmd(cmd);
    }
}
