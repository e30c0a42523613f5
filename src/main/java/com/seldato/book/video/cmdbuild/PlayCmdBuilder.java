/*
 * Turns pages of recorded drawing bodies into one ordered list of playback commands, following
 * paging bodies from page to page so commands come out in the order they were made. buildCmds
 * reads one body at a time from the current page, using pageCursors to keep a read position for
 * each visited page, and hands it to applyBody. applyBody appends PlayCmd entries stamped with the
 * current page index and, for paging bodies, moves pageIndex, which then decides where buildCmds
 * reads next.
 */
package com.seldato.book.video.cmdbuild;

import android.text.TextUtils;

import com.seldato.book.bean.cmd.Body;
import com.seldato.book.bean.cmd.Op;
import com.seldato.book.bean.cmd.PlayCmd;
import com.seldato.book.video.cmd.PlayCmdList;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlayCmdBuilder {

    private List<List<Body>> pages;
    private PlayCmdList<PlayCmd> cmds;
    /**
     * Read position per page index; page 0 is seeded by the constructor, and other pages get an
     * entry the first time paging lands on them.
     */
    private Map<Integer, Integer> pageCursors;
    private int pageIndex = 0;

    public PlayCmdBuilder(List<List<Body>> pages) {
        this.pages = pages;
        cmds = new PlayCmdList<>();
        pageCursors = new HashMap<>();
        pageCursors.put(pageIndex, 0);
    }

    public PlayCmdBuilder withNote(boolean withNote) {
        if (withNote) {
            cmds.setNote();
        }
        return this;
    }

    public long getNoteTime() {
        return cmds.getNoteTime();
    }

    private List<Body> getCurrentPage() {
        // A "page" body with an index past the last page is pulled back by one here.
        if (pageIndex > pages.size() - 1) {
            pageIndex -= 1;
        }
        return pages.get(pageIndex);
    }

    private int getPosition() {
        return pageCursors.get(pageIndex);
    }

    private void setPosition(int p) {
        pageCursors.remove(pageIndex);
        pageCursors.put(pageIndex, p);
    }

    public List<PlayCmd> buildCmds() {
        // The loop runs exactly as many times as there are bodies over all pages; an iteration
        // that lands on a page whose cursor is at its end applies nothing but still uses one of
        // those turns.
        int size = 0;
        for (List<Body> p : pages) {
            size += p.size();
        }

        while (size > 0) {
            size--;
            int position = getPosition();
            if (getCurrentPage().size() <= position) {
                // cursor is already past the end of this page, nothing to apply
            } else {
                Body body = getCurrentPage().get(position);
                int prePageI = pageIndex;// 前一个绘制页面下标
                applyBody(body);
                // Comparing with prePageI tells whether the body switched pages; only a body that
                // stayed on its page advances that page's cursor. Example: pages [[line, paging
                // next], [line]] give three turns: line on page 0, then the paging body moves to
                // page 1 and seeds its cursor at 0, then line on page 1; the commands are stamped
                // 0, 0, 1.
                if (prePageI == pageIndex) {
                    position++;
                    setPosition(position);
                } else if (!pageCursors.containsKey(pageIndex)) {
                    // first visit of this page: start at its beginning
                    pageCursors.put(pageIndex, 0);
                } else {
                    // On a page visited before, it is the stored cursor of the page just entered
                    // that is advanced by one.
                    position = getPosition();
                    position++;
                    setPosition(position);
                }
            }
        }
        return cmds;
    }

    private void applyBody(Body body) {
        // A body with a null or empty command name produces no command.
        if (TextUtils.isEmpty(body.c)) {
            return;
        }
        switch (body.c) {
            case "line":
                cmds.add(new PlayCmd().setI(pageIndex).setC(body.c).setT(body.t).setR(body.r));
                break;
            case "color":
                cmds.add(new PlayCmd().setI(pageIndex).setC(body.c).setT(body.t).setCo(body.co));
                break;
            case "paging":
                cmds.add(new PlayCmd().setI(pageIndex).setT(body.t).setC(body.c).setType(body.type).setIndex(body.index));
                // The paging command is recorded under the page it was issued on, before pageIndex
                // changes. "page" jumps to body.index without a bounds check; "prev" stops at 0;
                // "next" stops at the last page.
                switch (body.type) {
                    case "page":
                        pageIndex = body.index;
                        break;
                    case "prev":
                        if (pageIndex > 0)
                            pageIndex--;
                        break;
                    case "next":
                        if (pageIndex < pages.size() - 1)
                            pageIndex++;
                        break;
                }
                break;
            case "write":
            case "light":
            case "erase":
            case "imgAdjust":
                if (body.op == null) {
                    return;
                }
                // write, light, erase and imgAdjust expand into one command per op, in op order,
                // each stamped with the body's id; a null op list adds nothing.
                int size = body.op.size();
                for (int i = 0; i < size; i++) {
                    Op op = body.op.get(i);
                    cmds.add(new PlayCmd().setI(pageIndex).setC(body.c).setType(getMoveType(i, size))
                            .setT(op.t).setX(op.x).setY(op.y).setP(op.p).setH(op.h).setW(op.w)
                            .setId(body.id));
                }
                break;
            case "imgDel":
                cmds.add(new PlayCmd().setI(pageIndex).setT(body.t).setC(body.c).setId(body.id));
                break;
            default:
                // Any other command name copies the body's position and size fields.
                cmds.add(new PlayCmd().setI(pageIndex).setC(body.c).setT(body.t).setX(body.x)
                        .setY(body.y).setH(body.h).setW(body.w).setId(body.id));
                break;
        }
    }

    /**
     * Stroke phase of op i among size ops: first is down, last is up, the rest move; one op gives
     * only down because i == 0 is tested first, and four ops give down, move, move, up.
     */
    private static String getMoveType(int i, int size) {
        if (i == 0) {
            return "down";
        } else if (i == size - 1) {
            return "up";
        } else {
            return "move";
        }
    }
}
