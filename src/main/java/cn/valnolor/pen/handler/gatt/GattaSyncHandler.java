/*
 * Routes on the first byte: every packet not starting with 0xAA is reported whole as offline-note
 * sync progress, and only 0xAA packets continue to the next handler.
 */
package cn.valnolor.pen.handler.gatt;

import cn.valnolor.pen.handler.GoldmtHandler;
import cn.valnolor.pen.service.GoldmtServiceContract;

public class GattaSyncHandler extends GoldmtHandler<byte[]> {
    public GattaSyncHandler(GoldmtServiceContract.ServicePresenter presenter) {
        super(presenter);
    }

    @Override
    public void handle(byte[] bytes) {

        // Unlike the command handlers, this checks bytes[0], so a null or empty packet throws
        // here.
        if( bytes[0] != (byte)0xAA){
            presenter.reportOffLineNoteSyncProgress(bytes);
        }else {
            if(next != null){
                next.handle(bytes);
            }
        }
    }
}
