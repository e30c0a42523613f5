/*
 * Chain link for command 0xD7 that reads two version bytes from a long enough packet and, when
 * byte 4 converts to 128, stores them on the connected device and asks the presenter to update the
 * module version.
 */
package cn.valnolor.pen.handler.cmd;

import cn.valnolor.pen.handler.GoldmtHandler;
import cn.valnolor.pen.service.GoldmtServiceContract;

public class HandleCMD_D7 extends GoldmtHandler<byte[]> {
    public HandleCMD_D7(GoldmtServiceContract.ServicePresenter presenter) {
        super(presenter);
    }

    @Override
    public void handle(byte[] bytes) {
        if(bytes[1] == (byte) 0xD7){
            getReceiveDataInfo(bytes);
        }else {
            if(next != null){
                next.handle(bytes);
            }
        }

    }

    public void getReceiveDataInfo(byte[] bytes) {
        // Masking with 255 reads the length unsigned, so 0x80 gives 128 rather than -128; together
        // with the total length check it keeps bytes[3] and bytes[4] in range.
        int len = bytes[2] & 255;
        if (len >= 3 && bytes.length >= 5) {
            // Stored in swapped order: a packet with bytes[3]=0x12 and bytes[4]=0x34 yields {0x34,
            // 0x12}.
            byte[] bytesInfo = new byte[]{bytes[4], bytes[3]};
            int countInfo = converter.bytesToInteger(bytes[4]);
            // When the value is not 128, nothing is stored, and the packet is still not forwarded.
            if (countInfo == 128) {
                presenter.getConnectedDevice().setJediVer(bytesInfo);
                presenter.updateConnectedDeviceModuleVersion(bytes);
            }
        }
    }


}
