/*
 * Works out where a scene is drawn inside a container frame: the scale factor, the top-left offset
 * and the size it is shown at. Callers set frameWidth and frameHeight first, and may also set the
 * scene size, device type and orientation. They then call initWindowSize and read the window
 * fields and getWindowScale. If a scene field is zero or less, its value comes from DevicePoint
 * for the device type and orientation.
 */
package cn.valnolor.model.utils;

import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import cn.valnolor.model.DevicePoint;
import cn.valnolor.model.symbol.DeviceType;

public class FrameSizeUtil {
	/**
	 * 是否横屏投影
	 */
	private boolean isHorizontal;
	private DeviceType deviceType;
	/**
	 * 投影内容大小，未设置时按设备类型取值
	 */
	public int sceneWidth;
	public int sceneHeight;
	/**
	 * 当前投影界面容器大小
	 */
	public int frameWidth;
	public int frameHeight;
	/**
	 * 已加载投影内容在当前容器中的显示区域，不同的加载比例显示区域是不一样的
	 */
	public int windowTop;
	public int windowLeft;
	public int windowWidth;
	public int windowHeight;
	/**
	 * Factor that turns scene units into frame pixels; only initWindowSize sets it.
	 */
	private float windowScale;

	private ImageView.ScaleType scaleType;

	public DeviceType getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(DeviceType deviceType) {
		this.deviceType = deviceType;
	}

	public boolean getIsHorizontal() {
		return isHorizontal;
	}

	public void setIsHorizontal(boolean isHorizontal) {
		this.isHorizontal = isHorizontal;
	}

	public ScaleType getScaleType() {
		return scaleType;
	}

	public float getSceneHeight() {
		return sceneHeight > 0 ? sceneHeight : DevicePoint.getHeight(deviceType, getIsHorizontal());
	}

	public float getSceneWidth() {
		return sceneWidth > 0 ? sceneWidth : DevicePoint.getWidth(deviceType, getIsHorizontal());
	}

	public float getWindowScale() {
		return windowScale;
	}

	public void initWindowSize() {
		this.initWindowSize(ImageView.ScaleType.FIT_CENTER);
	}

	public void initWindowSize(ScaleType scaleType) {
		this.scaleType = scaleType;

		if (scaleType == ImageView.ScaleType.FIT_CENTER) {
			if (getSceneWidth() > getSceneHeight()) {

				// An int divided by the float getter gives a float, so the scale is not cut to an
				// integer. For example, a 1920x1080 scene in a 1000x1000 frame gives 0.5208, a
				// height of 563 and windowTop (1000-563)/2 = 218.
				windowScale = frameWidth / getSceneWidth();

				windowWidth = frameWidth;
				windowHeight = (int) (getSceneHeight() * windowScale + 0.5);
				// If fitting the width makes the scene taller than the frame, the code fits the
				// height instead, so the whole scene stays visible.
				if (windowHeight <= frameHeight) {
					windowLeft = 0;
					windowTop = (frameHeight - windowHeight) / 2;
				} else {
					windowScale = frameHeight / getSceneHeight();

					windowWidth = (int) (getSceneWidth() * windowScale + 0.5);
					windowHeight = frameHeight;

					windowTop = 0;
					windowLeft = (frameWidth - windowWidth) / 2;
				}
			} else {

				windowScale = frameHeight / getSceneHeight();

				windowHeight = frameHeight;
				windowWidth = (int) (getSceneWidth() * windowScale + 0.5);
				if (windowWidth <= frameWidth) {
					windowTop = 0;
					windowLeft = (frameWidth - windowWidth) / 2;
				} else {
					windowScale = frameWidth / getSceneWidth();

					windowHeight = (int) (getSceneHeight() * windowScale + 0.5);
					windowWidth = frameWidth;

					windowLeft = 0;
					windowTop = (frameHeight - windowHeight) / 2;
				}
			}
		} else if (scaleType == ScaleType.CENTER_CROP) {
			//长宽比大小判断
			boolean isWidthBetter;
			if (getSceneWidth() > getSceneHeight()) {
				//视频横屏,frame判断宽比高
				isWidthBetter = (getSceneHeight() / getSceneWidth()) > (float)frameHeight / frameWidth;
			} else {
				//视频竖屏,frame判断高比宽
				isWidthBetter = !((getSceneWidth() / getSceneHeight()) > (float)frameWidth / frameHeight);
			}

			if (isWidthBetter) {
				windowScale = frameWidth / getSceneWidth();

				windowWidth = frameWidth;
				windowHeight = (int) (getSceneHeight() * windowScale + 0.5);

				windowLeft = 0;
				windowTop = (frameHeight - windowHeight) / 2;
			} else {
				windowScale = frameHeight / getSceneHeight();

				windowHeight = frameHeight;
				windowWidth = (int) (getSceneWidth() * windowScale + 0.5);

				windowTop = 0;
				windowLeft = (frameWidth - windowWidth) / 2;
			}
		}

		//保证宽高为偶数
		if (windowWidth % 2 != 0) {
			windowWidth -= 1;
		}
		if (windowHeight % 2 != 0) {
			windowHeight -= 1;
		}
	}
}
