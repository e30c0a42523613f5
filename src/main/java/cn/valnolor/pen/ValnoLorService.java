/*
 * Starts the Android service and binds or unbinds it through a caller-supplied ServiceConnection.
 * It also lists every device paired before and returns the device from the last successful
 * connection.
 */
package cn.valnolor.pen;

import android.content.Context;
import android.content.ServiceConnection;

import cn.valnolor.pen.model.DeviceDescriptor;

import java.util.List;

public interface ValnoLorService {
	// 启动服务
	void startValnoLorService(Context context);
	void startValnoLorService(Context context, boolean isFullSubService);

	// 绑定service
	void bindValnoLorService(Context context, ServiceConnection serviceConnection);
	void unBindValnoLorService(Context context, ServiceConnection serviceConnection);

	/**
	 * 获取所有配对过的设备
	 */
	List<DeviceDescriptor> getPairedHistory();

	/**
	 * 获取最近一次连接成功的设备
	 */
	DeviceDescriptor getLastConnectDevice();
}
