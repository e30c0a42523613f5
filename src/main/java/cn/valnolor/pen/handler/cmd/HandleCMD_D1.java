/*
 * Chain link for command 0xD1 that mostly asks the presenter to enter OTA mode with argument 5,
 * and periodically sends command 0xD6 instead, tracked by a per-instance counter.
 */
package cn.valnolor.pen.handler.cmd;

import cn.valnolor.pen.handler.GoldmtHandler;
import cn.valnolor.pen.service.GoldmtServiceContract;

public class HandleCMD_D1 extends GoldmtHandler<byte[]> {


    // 收到0XD1的次数，超过3次后发送0XD6并重新计数
    int count = 0;
    public HandleCMD_D1(GoldmtServiceContract.ServicePresenter presenter) {
            super(presenter);
    }

    @Override
    public void handle(byte[] bytes) {
        if(bytes[1] == (byte) 0xD1){
            if(count > 3){
                presenter.execCommand((byte) 0xD6);
                count = 0;
            }else{
                presenter.enterOtaMode(5);
            }
            // Runs after both branches, so a reset leaves count at 1: the first cycle makes four
            // OTA calls (count 0 to 3) before 0xD6, and later cycles make three.
            count ++;
        }else {
            if(next != null){
                next.handle(bytes);
            }
        }

    }
}
