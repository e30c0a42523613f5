/*
 * Chain link for command 0xD4: a match reports module upgrade finished to the presenter and ends
 * the chain; other packets are forwarded to the next handler when one is set.
 */
package cn.valnolor.pen.handler.cmd;

import cn.valnolor.pen.handler.GoldmtHandler;
import cn.valnolor.pen.service.GoldmtServiceContract;

public class HandleCMD_D4 extends GoldmtHandler<byte[]> {
    public HandleCMD_D4(GoldmtServiceContract.ServicePresenter presenter) {
        super(presenter);
    }

    @Override
    public void handle(byte[] bytes) {
        if(bytes[1] == (byte) 0xD4){
            presenter.reportModuleUpgradeFinished();
        }else {
            if(next != null){
                next.handle(bytes);
            }
        }

    }
}
