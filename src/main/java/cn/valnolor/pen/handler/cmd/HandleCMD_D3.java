/*
 * Chain link for command 0xD3: a match only triggers the presenter's fingerprint response and
 * passes no packet bytes on; other packets are forwarded to the next handler.
 */
package cn.valnolor.pen.handler.cmd;

import cn.valnolor.pen.handler.GoldmtHandler;
import cn.valnolor.pen.service.GoldmtServiceContract;

public class HandleCMD_D3 extends GoldmtHandler<byte[]> {

    public HandleCMD_D3(GoldmtServiceContract.ServicePresenter presenter) {
        super(presenter);
    }

    @Override
    public void handle(byte[] bytes) {
        if(bytes[1] == (byte) 0xD3){
            presenter.responseModuleDataFingerprinter();
        }else {
            if(next != null){
                next.handle(bytes);
            }
        }

    }
}
