/*
 * Success callbacks for the start, start-by-id, end and edit calls of a live session.
 */
package com.seldato.book.contract;

import com.seldato.book.bean.live.LiveBean;

public class LiveControlContract {

    public interface LiveControlView {
        void onStartLiveSucc(LiveBean liveBean);

        void onStartLiveByIdSucc(LiveBean liveBean);

        void onEndLiveSucc();

        void onEditLiveSucc();
    }
}
