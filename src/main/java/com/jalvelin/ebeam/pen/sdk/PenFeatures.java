/*
 * Static switches read across the SDK. Every model query derives from penModelCode or
 * settingValue, so changing those changes all the answers at once; nothing here is synchronized.
 */
package com.jalvelin.ebeam.pen.sdk;

/**
 * The connected pen's model switches and the link state shared across the SDK.
 * settingValue 6 is the Bluetooth (BLE) pen; penModelCode is reported by the pen's info packet.
 */
final class PenFeatures {
    static int settingValue = 6;
    static int penModelCode = 0;
    /** 4 connecting, 5 ready. */
    static int state = 0;
    /** 1 disconnected, 2 closed, 5 streaming. */
    static int bleState = 0;
    static boolean hoverEnabled = false;
    static boolean frameIndexCorrection = true;
    /**
     * Off: points go to the dual-sample parse; the legacy one puts y at 66535 minus a length, off
     * the pen's area.
     */
    static boolean rmdRecovery = false;
    static boolean messageForwarding = true;

    static boolean isBluetoothPen() {
        return settingValue == 6;
    }

    /**
     * Codes 5 and above count as new; supportsDiPackets and useChecksum share this test.
     */
    static boolean isNewModel() {
        return penModelCode >= 5;
    }

    /**
     * Matches code 5 only, so a model 6 is new but does not take this path.
     */
    static boolean usesHwPositionA() {
        return penModelCode == 5;
    }

    static boolean supportsDiPackets() {
        return isNewModel();
    }

    static boolean useChecksum() {
        return isNewModel();
    }

    /**
     * The threshold of 3 sits below isNewModel's 5, so models 3 and 4 get status packets without
     * the new-model checks.
     */
    static boolean usesStatusPackets() {
        return penModelCode >= 3;
    }

    static boolean isMessageForwardingEnabled() {
        return messageForwarding;
    }

    static boolean isHoveringAvailable() {
        return hoverEnabled;
    }
}
