/*
 * Splits the pen service into two parts. ServicePresenter holds the calls that frame handlers make
 * back into the adapter, and ConnectedDevice is the mutable record of the linked pen.
 */
package cn.valnolor.pen.service;

/**
 * What the frame handlers ask of the pen service.
 */
public interface GoldmtServiceContract {

    interface ServicePresenter {
        void execCommand(byte cmd, byte... data);

        void enterOtaMode(int times);

        ConnectedDevice getConnectedDevice();

        void updateConnectedDeviceModuleVersion(byte[] bytes);

        void reportPenPosition(byte[] data);

        void reportOffLineNoteSyncProgress(byte[] bytes);

        void cleanDeviceDataWithTypeCallback(int type);

        void sendModuleData(byte index);

        void responseModuleDataFingerprinter();

        void reportModuleUpgradeFinished();

        void checkPenPressing();

        void checkPenPressFinish(byte[] bytes);
    }

    /** The connected pen's module (Jedi) version. */
    class ConnectedDevice {
        /**
         * Null until setJediVer runs; the array is stored by reference, not copied.
         */
        private byte[] jediVer;

        public void setJediVer(byte[] jediVer) {
            this.jediVer = jediVer;
        }

        public byte[] getJediVer() {
            return jediVer;
        }
    }
}
