/*
 * Chain link for command 0xD9 that hands the whole packet to the presenter's press-finish check
 * only when the packet is exactly four bytes long; other commands are forwarded.
 */
package cn.valnolor.pen.handler.cmd;

import cn.valnolor.pen.handler.GoldmtHandler;
import cn.valnolor.pen.service.GoldmtServiceContract;

public class HandleCMD_D9 extends GoldmtHandler<byte[]> {
    public HandleCMD_D9(GoldmtServiceContract.ServicePresenter presenter) {
        super(presenter);
    }

    @Override
    public void handle(byte[] bytes) {
        if(bytes[1] == (byte) 0xD9){
            // A 0xD9 packet of any other length is dropped silently rather than forwarded.
            if(bytes.length == 4){
                presenter.checkPenPressFinish(bytes);
            }
        }else {
            if(next != null){
                next.handle(bytes);
            }
        }

    }
}
