/*
 * Chain link for command 0xD6: a match makes the same upgrade-finished call as the 0xD4 handler
 * and stops there; other packets go on to the next handler.
 */
package cn.valnolor.pen.handler.cmd;

import cn.valnolor.pen.handler.GoldmtHandler;
import cn.valnolor.pen.service.GoldmtServiceContract;

public class HandleCMD_D6 extends GoldmtHandler<byte[]> {
    public HandleCMD_D6(GoldmtServiceContract.ServicePresenter presenter) {
        super(presenter);
    }

    @Override
    public void handle(byte[] bytes) {
        if(bytes[1] == (byte) 0xD6){
            presenter.reportModuleUpgradeFinished();
        }else {
            if(next != null){
                next.handle(bytes);
            }
        }

    }
}
