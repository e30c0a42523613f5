/*
 * Ties a pen's Bluetooth connection to the app. The constructor builds a Calibrator and calls
 * connect(6), which stores the setting value, sets the calibrator's locale flag and, for Bluetooth
 * pens, creates a PenBluetoothDevice, binds UartService and registers a local broadcast receiver.
 * The service connection hands the bound service to that device, and the receiver passes
 * disconnect, service-discovery, data and unsupported-UART broadcasts on to it. Connection state
 * and the setting value live in static PenFeatures fields, so getState, isBusy and isReady read
 * shared values rather than fields of this object. Points go through the calibrator only while
 * mode is 4.
 */
package com.jalvelin.ebeam.pen.sdk;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

final class PenController {
	PenModel penModel = null;
	/**
	 * Assigned only in connect, and only when PenFeatures.isBluetoothPen() holds; it stays null
	 * otherwise.
	 */
	PenBluetoothDevice connection = null;
	// pen mode
	int mode = 4;
	Calibrator calibrator;
	Context context;
	/**
	 * Set by disconnect(). The receiver reads it to choose between finishing a requested
	 * disconnect and closing an unexpected one.
	 */
	boolean disconnecting = false;

	/*
	 * BroadcastReceiver to listen for Bluetooth events.
	 */
	private final BroadcastReceiver uartReceiver = new BroadcastReceiver () {
		// Each action is tested on its own. Connected and RSSI broadcasts, although registered,
		// match no branch here.
		@SuppressWarnings("deprecation")
		public void onReceive (Context context, Intent intent) {
			final String action = intent.getAction ();

			// On disconnect finish a requested disconnect, otherwise close the connection
			if (action.equals ("com.pnf.bt.lib.nrfUART.ACTION_GATT_DISCONNECTED"))
				if (connection != null) {
					// A requested disconnect is completed with disconnect(); a link that dropped
					// on its own is torn down with closeConnection().
					if (disconnecting)
						connection.disconnect ();
					else
						connection.closeConnection ();
				}

			if (action.equals ("com.pnf.bt.lib.nrfUART.ACTION_GATT_SERVICES_DISCOVERED"))
				if (connection != null)
					connection.startPenStream ();

			// BLE data received
			if (action.equals ("com.pnf.bt.lib.nrfUART.ACTION_DATA_AVAILABLE"))
			{
				final byte[] txValue = intent.getByteArrayExtra ("com.pnf.bt.lib.nrfUART.EXTRA_DATA");

				// Exceptions from handleBleData are logged and kept from leaving onReceive.
				try
				{
					// Null or empty payloads are skipped, as are payloads that arrive before a
					// connection exists.
					if ( ((txValue != null) && (txValue.length > 0)) && (connection != null) )
						connection.handleBleData (txValue);
				}
				catch (Exception e) { Log.e ("error", "ACTION_DATA_AVAILABLE Exception : " + e);}
			}

			// If the BLE device does not support UART service, disconnect
			if (action.equals ("com.pnf.bt.lib.nrfUART.DEVICE_DOES_NOT_SUPPORT_UART"))
				if (connection != null)
					connection.disconnect ();
		}
	};

	/*
	 * UartService controls Bluetooth connection
	 */
	private ServiceConnection serviceConnection = new ServiceConnection () {
		public void onServiceConnected (ComponentName className, IBinder rawBinder) {
			// The connection field must already be set, which connect does before it calls
			// bindService.
			connection.uartService = ((UartService.LocalBinder) rawBinder).getService ();
			connection.uartService.initialize ();
		}

		public void onServiceDisconnected (ComponentName classname) {
			if (connection != null)
				connection.disconnect ();
		}
	};

	/**
	 * Lists six actions for the receiver; only four of them lead to an action there.
	 */
	private static IntentFilter createIntentFilter () {
		final IntentFilter intentFilter = new IntentFilter ();
		intentFilter.addAction ("com.pnf.bt.lib.nrfUART.ACTION_GATT_CONNECTED");
		intentFilter.addAction ("com.pnf.bt.lib.nrfUART.ACTION_GATT_DISCONNECTED");
		intentFilter.addAction ("com.pnf.bt.lib.nrfUART.ACTION_GATT_SERVICES_DISCOVERED");
		intentFilter.addAction ("com.nordicsemi.nrfUART.ACTION_GATT_RSSI");
		intentFilter.addAction ("com.pnf.bt.lib.nrfUART.ACTION_DATA_AVAILABLE");
		intentFilter.addAction ("com.pnf.bt.lib.nrfUART.DEVICE_DOES_NOT_SUPPORT_UART");

		return intentFilter;
	}

	PenController (Context context) {
		super ();
		this.context = context;
		calibrator = new Calibrator (this.context);

		// Building a controller connects at once, so a Bluetooth pen's service is bound and its
		// receiver registered during construction.
		connect (6);
	}

	/**
	 * Returns a PointF at (0,0) when mode is not 4 or the pen is not Bluetooth. Otherwise it uses
	 * hwPositionA with the hover/contact flag, or hwPositionB, depending on PenFeatures.
	 */
	public PointF convertPoint (float x, float y, boolean hoveringOrContact) {
		PointF pt = new PointF ();

		if (mode == 4)
			if (PenFeatures.usesHwPositionA ()) {
				if (PenFeatures.isBluetoothPen ())
					pt = calibrator.transformPoint (x, y, connection.hwPositionA, hoveringOrContact);
			} else {
				if (PenFeatures.isBluetoothPen ())
					pt = calibrator.transformPoint (x, y, connection.hwPositionB);
			}

		return pt;
	}

	/**
	 * Acts only while busy (state 4 or 5). Setting the flag first makes the receiver's later
	 * GATT-disconnected branch call disconnect rather than closeConnection.
	 */
	public void disconnect () {
		if (isBusy ())
			if (connection != null) {
				disconnecting = true;
				connection.disconnect ();
			}
	}

	void connect (int settingValue) {
		setSettingValue (settingValue);

		// A US or CA country sets the flag: an en_CA locale gives true and en_GB gives false.
		if (context.getResources ().getConfiguration ().locale.getCountry ().equals ("US")
			|| context.getResources ().getConfiguration ().locale.getCountry ().equals ("CA"))
			calibrator.northAmericanLocale = true;
		else
			calibrator.northAmericanLocale = false;

		if (PenFeatures.isBluetoothPen ()) {
			connection = new PenBluetoothDevice (context);

			// need to update send flag after connection is created
			if (connection != null) {
				// The send flag mirrors the locale flag, so this call must come after the device
				// is created.
				connection.setSendEnabled (calibrator.northAmericanLocale);
			}

			Intent bindIntent = new Intent (context, UartService.class);
			context.bindService (bindIntent, serviceConnection, Context.BIND_AUTO_CREATE);
			LocalBroadcastManager.getInstance (context).registerReceiver (uartReceiver, createIntentFilter ());
		}
	}

	/**
	 * Handler setters such as this one replace the connection's handler and clear handshaking.
	 * Without a Bluetooth pen or a connection, they do nothing.
	 */
	public void setStatusHandler (Handler handler) {
		if (PenFeatures.isBluetoothPen ())
			if (connection != null) {
				connection.penEventHandler = handler;
				connection.handshaking = false;
			}
	}

	public void write (String name) {
		if (PenFeatures.isBluetoothPen ()) {
			// Set the pen name
			connection.setPenName (name);
		}
	}

	/**
	 * Ignored while busy. A successful connectDevice moves the shared state to 4; a failed one
	 * disconnects.
	 */
	public void authenticate (String newName, String newCode) {
		if (isBusy ())
			return;
		if (connection != null)
			if (connection.connectDevice (newName, newCode))
				PenFeatures.state = 4;
			else
				connection.disconnect ();
	}

	/**
	 * Writes the transformed points into ptsOut, then copies the calibrator's rectPoints into the
	 * connection. Nothing happens unless mode is 4.
	 */
	public void convertPoints (PointF[] ptsIn, int numPoints, PointF[] ptsOut) {
		if (mode == 4) {
			calibrator.transformPoints (ptsIn, numPoints, ptsOut);
			if (PenFeatures.isBluetoothPen ())
				if (connection != null)
					connection.copyRectPoints (calibrator.rectPoints);
		}
	}

	/**
	 * Takes exactly four corners and copies each into a new PointF, so later changes to the
	 * caller's points leave mappedPoints alone. Any other count returns false and keeps the old
	 * corners.
	 */
	public boolean setCorners (PointF[] cornerPts) {
		if (cornerPts.length == 4) {
			// Only proceed when the number of corners are expected, 4
			connection.mappedPoints[0] = new PointF (cornerPts[0].x, cornerPts[0].y);
			connection.mappedPoints[1] = new PointF (cornerPts[1].x, cornerPts[1].y);
			connection.mappedPoints[2] = new PointF (cornerPts[2].x, cornerPts[2].y);
			connection.mappedPoints[3] = new PointF (cornerPts[3].x, cornerPts[3].y);
		} else {
			// Invalid number of corners, unable to set corner vals
			return false;
		}
		return true;
	}

	public BluetoothAdapter getBluetoothAdapter () {
		BluetoothAdapter adapter = null;
		if (PenFeatures.isBluetoothPen ())
			adapter = connection.getBluetoothAdapter ();
		return adapter;
	}

	public void setMode (int mode) {
		this.mode = mode;
	}

	public void setDataHandler (Handler handler) {
		if (PenFeatures.isBluetoothPen ())
			if (connection != null) {
				connection.penDataHandler = handler;
				connection.handshaking = false;
			}
	}

	public int getSettingValue () {
		return PenFeatures.settingValue;
	}

	public void setSettingValue (int settingVal) {
		PenFeatures.settingValue = settingVal;
	}

	public void setMessageHandler (Handler handler) {
		if (PenFeatures.isBluetoothPen ())
			if (connection != null) {
				connection.errorHandler = handler;
				connection.handshaking = false;
			}
	}

	public String getDeviceName () {
		// Names longer than 12 characters are cut: a 15-character name returns its first 12.
		if (connection.deviceName.length () > 12)
			return connection.deviceName.substring (0, 12);
		else
			return connection.deviceName;
	}

	public String getDeviceAddress () {
		return connection.deviceAddress;
	}

	/**
	 * Corner 0 supplies left and top and corner 2 supplies right and bottom, taken as stored with
	 * no sorting.
	 */
	public RectF getBounds () {
		return new RectF (connection.mappedPoints[0].x, connection.mappedPoints[0].y,
			connection.mappedPoints[2].x, connection.mappedPoints[2].y);
	}

	/**
	 * Returns copies, so callers cannot change mappedPoints through the result.
	 */
	public PointF[] getCorners () {
		return new PointF[] { new PointF (connection.mappedPoints[0].x, connection.mappedPoints[0].y),
				new PointF (connection.mappedPoints[1].x, connection.mappedPoints[1].y),
				new PointF (connection.mappedPoints[2].x, connection.mappedPoints[2].y),
				new PointF (connection.mappedPoints[3].x, connection.mappedPoints[3].y) };
	}

	public Handler getMessageHandler () {
		if (connection != null)
			return connection.errorHandler;
		else
			return null;
	}

	public boolean isReady () {
		return getState () == 5;
	}

	public int getState () {
		return PenFeatures.state;
	}

	/**
	 * Non-Bluetooth pens always count as available; Bluetooth pens need the adapter enabled.
	 */
	public boolean isAvailable () {
		boolean available = true;
		if (PenFeatures.isBluetoothPen ())
			available = connection.isBluetoothEnabled ();
		return available;
	}

	public void start () {
		if (PenFeatures.isBluetoothPen ())
			connection.startReading ();
	}

	public void stop () {
		if (PenFeatures.isBluetoothPen ())
			connection.closeConnection ();
	}

	/**
	 * States 4 and 5 count as busy. disconnect needs this to be true and authenticate needs it to
	 * be false.
	 */
	public boolean isBusy () {
		boolean busy = false;
		int state = getState ();
		if ((state == 4) || (state == 5))
			busy = true;
		return busy;
	}
}
