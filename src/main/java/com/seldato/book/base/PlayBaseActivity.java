package com.seldato.book.base;

import com.seldato.book.holder.NamedValue;
import com.seldato.book.mgr.ShareMgr;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Activity that downloads notes or closes itself on note events.
 */
public class PlayBaseActivity extends BaseActivity {

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final NamedValue ph) {
        switch (ph.name) {
            case "eventbus_note_download":
                // Every live screen hears the event; only the resumed one shares, so one tap shares once.
                if (!resumed) break;
                ShareMgr shareMgr = new ShareMgr(activity);
                // ph.value is cast to a raw List and passed straight through.
                shareMgr.share((List) ph.value);
                break;
            case "eventbus_note_remove":
                finish();
                break;
        }
    }

}
