/*
 * Chain link for command 0xCB: a matching packet is turned into an int by the inherited converter
 * and handed to the presenter's clean-data callback, while any other packet goes to the next
 * handler.
 */
package cn.valnolor.pen.handler.cmd;

import cn.valnolor.pen.handler.GoldmtHandler;
import cn.valnolor.pen.service.GoldmtServiceContract;

public class HandleCMD_CB extends GoldmtHandler<byte[]> {


    public HandleCMD_CB(GoldmtServiceContract.ServicePresenter presenter) {
        super(presenter);
    }

    @Override
    public void handle(byte[] bytes) {
        // Reads bytes[1] without a length check, so the packet must hold at least two bytes.
        if(bytes[1] == (byte) 0xCB){
            int type = converter.bytesToInteger(bytes);
            presenter.cleanDeviceDataWithTypeCallback(type);
        }else {
            if(next != null){
                next.handle(bytes);
            }
        }

    }
}
