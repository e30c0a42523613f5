/*
 * Chain link for command 0x81 that cuts the pen-position payload out of the packet using the
 * length in byte 2 and reports it to the presenter.
 */
package cn.valnolor.pen.handler.gatt;

import cn.valnolor.pen.handler.GoldmtHandler;
import cn.valnolor.pen.service.GoldmtServiceContract;

public class GattaPenPointHandler extends GoldmtHandler<byte[]> {
    public GattaPenPointHandler(GoldmtServiceContract.ServicePresenter presenter) {
        super(presenter);
    }

    @Override
    public void handle(byte[] bytes) {
        if(bytes[1] == (byte) 0x81){
            int len = bytes[2] & 255;
            // Payload starts at index 3: a 10-byte packet allows len up to 7; len 8 returns
            // without reporting or forwarding.
            if (len > bytes.length - 3) {
                return;
            }
            byte[] data = new byte[len];
            System.arraycopy(bytes, 3, data, 0, len);
            presenter.reportPenPosition(data);
        }else {
            if(next != null){
                next.handle(bytes);
            }
        }
    }
}
