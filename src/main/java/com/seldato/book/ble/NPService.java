/*
 * Runs while started and relays each dot from the PenCtrl singleton as a broadcast limited to this
 * app's package. The listener is set on create and cleared on destroy, so no dots are sent after
 * the service stops.
 */
package com.seldato.book.ble;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import kr.neolab.sdk.ink.structure.Dot;
import kr.neolab.sdk.pen.IPenDotListener;
import kr.neolab.sdk.pen.PenCtrl;

/**
 * Hands the NeoLab pen's live dots on to NPPen as "action_pen_dot" broadcasts.
 */
public class NPService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        PenCtrl.getInstance().setDotListener(new IPenDotListener() {
            @Override
            public void onReceiveDot(Dot dot) {
                sendBroadcast(new Intent("action_pen_dot").setPackage(getPackageName()).putExtra("dot", dot));
            }
        });
    }

    @Override
    public void onDestroy() {
        PenCtrl.getInstance().setDotListener(null);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A null binder means the service can only be started, never bound.
        return null;
    }
}
