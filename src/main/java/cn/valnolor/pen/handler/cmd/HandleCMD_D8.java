/*
 * Chain link for command 0xD8: a match asks the presenter to check pen pressing, with no packet
 * data passed; other packets go to the next handler if present.
 */
package cn.valnolor.pen.handler.cmd;

import cn.valnolor.pen.handler.GoldmtHandler;
import cn.valnolor.pen.service.GoldmtServiceContract;

public class HandleCMD_D8 extends GoldmtHandler<byte[]> {
    public HandleCMD_D8(GoldmtServiceContract.ServicePresenter presenter) {
        super(presenter);
    }

    @Override
    public void handle(byte[] bytes) {
        if(bytes[1] == (byte) 0xD8){
            presenter.checkPenPressing();
        }else {
            if(next != null){
                next.handle(bytes);
            }
        }

    }
}
