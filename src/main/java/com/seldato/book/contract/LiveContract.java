/*
 * Callbacks for joining, leaving and syncing a live session; a successful sync delivers the list
 * of images.
 */
package com.seldato.book.contract;

import com.seldato.book.bean.live.LiveBean;

import java.util.List;

public class LiveContract {

    public interface LiveView {
        void liveJoinSucc(LiveBean liveBean);

        void liveJoinFail();

        void liveLeaveSucc();

        void liveSyncDataSucc(List<String> images);

        void liveSyncDataFail();
    }
}
