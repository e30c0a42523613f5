/*
 * Gate for the chain that drops null packets and packets shorter than three bytes, so any handler
 * after it can read bytes[0] to bytes[2] safely.
 */
package cn.valnolor.pen.handler.gatt;

import cn.valnolor.pen.handler.GoldmtHandler;
import cn.valnolor.pen.service.GoldmtServiceContract;

public class GattaErrorHandler extends GoldmtHandler<byte[]> {
    public GattaErrorHandler(GoldmtServiceContract.ServicePresenter presenter) {
        super(presenter);
    }

    @Override
    public void handle(byte[] bytes) {
        // 只有长度至少为3的数据包才继续传递，其余的丢弃
        if (bytes != null
                && bytes.length >= 3
                ){

            if(next != null){
                next.handle(bytes);
            }
        }
    }
}
