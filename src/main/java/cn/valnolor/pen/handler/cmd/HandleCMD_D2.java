package cn.valnolor.pen.handler.cmd;

import cn.valnolor.pen.handler.GoldmtHandler;
import cn.valnolor.pen.service.GoldmtServiceContract;

public class HandleCMD_D2 extends GoldmtHandler<byte[]> {

    public HandleCMD_D2(GoldmtServiceContract.ServicePresenter presenter) {
        super(presenter);
    }

    @Override
    public void handle(byte[] bytes) {
        if(bytes[1] == (byte) 0xD2){
            // Only byte 3 of the packet is forwarded; a packet shorter than four bytes is ignored.
            if (bytes.length > 3) {
                presenter.sendModuleData(bytes[3]);
            }
        }else {
            if(next != null){
                next.handle(bytes);
            }
        }

    }
}
