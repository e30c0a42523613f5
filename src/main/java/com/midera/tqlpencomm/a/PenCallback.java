/*
 * Listener interface with one method per kind of event reported about a pen: connection changes,
 * received strings such as version, name, MAC address and user id, online and offline dots,
 * setting results, progress and error codes. An implementation receives each event through the
 * matching method. The interface holds no state and sets no call order.
 */
package com.midera.tqlpencomm.a;

import com.midera.tqlpencomm.Dot;
import com.midera.tqlpencomm.PenStatus;
import com.midera.tqlpencomm.BleException2;

public interface PenCallback {
    void onVersionReceived(String ver);

    void onOfflineChanged(boolean state);

    void onReset();

    void onDisconnected();

    void onConnected();

    /**
     * The argument is a BleException2, so an error object comes through this method rather than
     * data bytes.
     */
    void onDataReceived(BleException2 err);

    void onDotReceived(Dot dot);

    void onOfflineDotReceived(Dot dot);

    void onSettingChanged(int res);

    void onMacAddressReceived(String macAddress);

    void onEnabledChanged(boolean state);

    void onPowerChanged(boolean state);

    void onLevelChanged(int level);

    void onModeChanged(int mode);

    void onNameReceived(String deviceName);

    void onAutoSaveChanged(boolean state);

    void onSpeedChanged(int speed);

    void onTimeoutChanged(int timeout);

    void onAutoOffChanged(boolean state);

    void onFlashChanged(boolean state);

    void onIdReceived(String userId);

    void onMessageReceived(String message);

    void onSyncChanged(boolean state);

    void onResult(Boolean state);

    void onPageChanged(int page);

    void onSizeReceived(int size);

    void onResetChanged(boolean state);

    void onDebugChanged(boolean state);

    void onLedChanged(boolean state);




    /**
     * Passes the current count and its total together, so the receiver can work out a fraction
     * such as 3 of 12.
     */
    void onProgress(int progress, int total);

    void onFlagChanged(boolean state);

    void onTimeReceived(long time);

    void onSoundChanged(boolean state);

    void onNotifyChanged(boolean state);

    void onErrorCode(int code);

    void onLockChanged(boolean state);

    void onWriteChanged(boolean state);

    void onTimestamp(long sn);

    void onRecordingChanged(boolean state);

    void onHeightChanged(int height);

    void onSwitchChanged(boolean state);

    void onCalibrationChanged(boolean state);

    /**
     * Pairs an int type code with a boolean response instead of having a dedicated method for each
     * type.
     */
    void onStateChanged(int rsType, boolean response);

    /**
     * Delivers a whole PenStatus object rather than a single flag or number.
     */
    void onPenStatusChanged(PenStatus status);
}
