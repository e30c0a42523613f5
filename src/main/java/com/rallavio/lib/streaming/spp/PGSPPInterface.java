/*
 * Streams pen data over a Bluetooth serial socket. connect records the target and starts
 * connectRunnable on a named thread. setSocketStreams takes the socket's streams, and
 * startReadThread runs a reader that feeds each chunk into onBytesReceived. That method gathers
 * bytes in a static 1024-byte buffer, cuts out complete frames that start with 0xFE (byte -2), and
 * routes each one by the type bits in its second byte. Outgoing data goes through sendPacket and
 * writeFrame, which add a 0xEF header, a length and an additive checksum. When the reader ends it
 * reports a socket-error disconnect, and onDisconnected clears the connection fields so that
 * connect can start over.
 */
package com.rallavio.lib.streaming.spp;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Handler;

import com.helper.thread.naming.ThreadNames;
import com.rallavio.lib.log.Logger;
import com.rallavio.lib.streaming.PGPenInterface;
import com.rallavio.lib.streaming.PenConnectParams;
import com.rallavio.lib.streaming.ble.protocol.PenMessageHandler;
import com.rallavio.lib.util.PGUtils;
import com.rallavio.sdk.pen.PenCommand;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

public class PGSPPInterface extends PGPenInterface {
	
	private static final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	static final UUID SERIAL_PORT_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    
	final int TYPE_FLAG_PARAM = 0x10;
	final int TYPE_FLAG_REQUEST = 0x20;
	final int TYPE_FLAG_SETTING = 0x30;

	BluetoothAdapter bluetoothAdapter = null;
	
	private static PGSPPInterface instance = null;
	private ConnectedThread connectedThread;
	/**
	 * Static, so every instance shares it; it keeps received bytes that do not yet form a complete
	 * frame, so a frame split across two reads is joined here.
	 */
	private static byte[] buffer = new byte[1024];
	private static int bufferLength = 0;
	private static int bufferStaleCount = 0;
	private PenMessageHandler messageHandler = null;
	    
	BluetoothDevice device = null;
	BluetoothSocket socket = null;
    private InputStream inputStream = null;
    private OutputStream outputStream = null;

	private byte reserved = 0x0D;
	
	String deviceAddress = "00:00:00:00:00:00";

    Context context = null;
    
	final short minFrameLength = 0x05;
	final short maxFrameLength = minFrameLength + 1;
	/**
	 * The instance is created on the first call only; later calls return it and ignore their
	 * context argument.
	 */
	public static PGSPPInterface getInstance(Context con) {
		if(instance == null)
			instance = new PGSPPInterface(con);
		return instance;
	}
	
	BroadcastReceiver receiver = new SppReceiver(this);
	
	/**
	 * This must run on a thread with a Looper, because new Handler() binds to the calling thread's
	 * Looper.
	 */
	public PGSPPInterface(Context context) {
		this.context = context;
		utils = new PGUtils();
		if(bluetoothAdapter == null)
			bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		handler = new Handler();
	}
	
	private boolean connecting = false;
    private boolean readRunning = false;
    boolean keepAlive = false;
    int connectMode = 1;
    
    Handler handler;
    private Runnable connectRunnable = new ConnectRunnable(this);
    
    /**
     * A frame is a header, a type byte, a payload-length byte, the payload and one trailing byte,
     * so its total size is the length byte plus 4.
     */
    private void onBytesReceived(byte[] pBuffer, int pLength) {
    	
    	int count = Math.min(pLength, buffer.length);
    	// If the new bytes would not fit, all pending bytes are dropped before the append, so any
    	// partly received frame is lost.
    	if(bufferLength + count > buffer.length) {
    		//---dropping unparsed data that no longer fits
    		bufferStaleCount = 0;
    		bufferLength = 0;
    		Arrays.fill(buffer, 0, buffer.length, (byte)0);
    	}
    	System.arraycopy(pBuffer, 0, buffer, bufferLength, count);
    	bufferLength += count;
    	
    	int offset = 0;
    	int length = 0;
    	while(offset < bufferLength) {
    		// A frame is taken only when its length byte at offset+2 is present and the whole
    		// frame is buffered. For example, a length byte of 5 needs 9 bytes from offset.
    		// Otherwise the scan moves one byte on, and the bytes stay buffered for the next call.
    		byte header = buffer[offset];    
    		
    		//valid protocol frame check
    		if(header == -2 && offset + 2 < bufferLength
    				&& offset + (buffer[offset + 2] & 0xFF) + 4 <= bufferLength) {
    			
    			if(isValidFrame(buffer, offset)) {
    				length = (buffer[offset + 2] & 0xFF) + 4;
    			
    				byte[] frame_data = new byte[length];
    				System.arraycopy(buffer, offset, frame_data, 0, length);
				   
    				// 0x30 is tested first because it contains both the 0x20 and the 0x10 bits.
    				// For example, type 0x31 goes to messageHandler, 0x21 to dispatchMessage and
    				// 0x11 to parseParamFrame.
    				if((frame_data[1] & 0x30) == 0x30) {
    					if(messageHandler != null) messageHandler.handleMessage(frame_data);
    					
    				} else if((frame_data[1] & 0x20) == 0x20) {
    					dispatchMessage(frame_data);
    					
    				} else if((frame_data[1] & 0x10) == 0x10) {
    					//---param parsing----------
    					parseParamFrame(frame_data);
    				}
    			}
    		}
    		
    		//---offset move for parsing next frame
    		if(length > 0) {
    			// The consumed frame is removed by shifting the remaining bytes left over it and
    			// zeroing the freed tail. offset stays put, so the next frame, now at the same
    			// position, is examined next.
    			bufferLength -= length;
    			System.arraycopy(buffer, offset + length, buffer, offset, bufferLength - offset);
    			Arrays.fill(buffer, bufferLength, bufferLength + length, (byte)0);
    			length = 0;
    		} else ++offset;
    	}
    	
    	// Leftover bytes survive between calls. On the 21st consecutive call that ends with
    	// leftovers, the whole buffer is wiped so that bytes which never parse cannot block it.
    	if(bufferLength > 0) {
    		//---preventing buffer error    	
    		if(++bufferStaleCount > 20) {
    			bufferStaleCount = 0;
    			bufferLength = 0;
    			Arrays.fill(buffer, 0, 1024, (byte)0);
    		}
    	} else bufferStaleCount = 0;
    }
    
    private void closeSocket() {
    	try {
			if(socket != null)
				socket.close();
			socket = null;
    	} catch (IOException e) {
			e.printStackTrace();
		}
	}
    
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}
    
    /**
     * Only a type byte of exactly 0x03 is forwarded; other types are ignored.
     */
    private void dispatchMessage(byte[] frame_data) {
    	switch(frame_data[1]) {
    		case 0x03: {
    			if(messageHandler != null) messageHandler.handleMessage(frame_data); 
    		} break;
    	}
	}
    
    /**
     * Any previous reader is cancelled first, which clears readRunning and closes the shared
     * socket before the new reader is created.
     */
    final synchronized void startReadThread() {
		if(connectedThread != null) {
        	connectedThread.cancel();
        	connectedThread = null;
        }
				
    	//start read connectedThread
		connectedThread = new ConnectedThread();
		connectedThread.setPriority(Thread.MAX_PRIORITY);
		ThreadNames.nameThread(connectedThread, "\u200Bcom.rallavio.lib.streaming.spp.PGSPPInterface").start();
	}
    
    private class ConnectedThread extends Thread {
    	private ConnectedThread() {
    		super("\u200bcom.rallavio.lib.streaming.spp.PGSPPInterface$ConnectedThread");
    	}
    	
    	public void cancel() {
    		closeStreams();
    	}
    	
    	/**
    	 * Closing the socket makes a read that is blocked in run throw IOException, which ends the
    	 * loop.
    	 */
    	public void closeStreams() {
    		readRunning = false;

			try {
				if(socket != null) {
					socket.close();
					socket = null;
				}
    		} catch(IOException e) { e.printStackTrace(); }
		}
    	
    	@Override
    	public void run() {
    		// Only positive read counts are parsed. Any IOException ends the loop, and the exit is
    		// then reported as STATE_DISCONNECTED with REASON_SOCKET_ERROR, including an exit
    		// caused by disconnect.
    		byte[] read_buffer = new byte[1024];
    		readRunning = true;
    		Logger.debug("PGSPPInterface", "SPP:CONNECT:READ THREAD - Running");
    		while(readRunning) {
        		try {
        			int nLength = inputStream.read(read_buffer);
        			if (nLength > 0) {
        				onBytesReceived(read_buffer, nLength);
        			}
        		} catch (IOException e) {
        			Logger.info("PGSPPInterface", "SPP:CONNECT:READ THREAD - EXIT BY EXCEPTION " + e.getMessage() + " nExceptionCount:0");
        			e.printStackTrace();
                	readRunning = false;
				}
        	}        
        	
			notifyConnection(NOTIFY_CONNECTION.NC_CONNECT_STATE, 
					new ConnectStateEvent(PenCommand.PEN_CONNECT_STATE.STATE_DISCONNECTED,
							PenCommand.PEN_CONNECT_FAILURE_CODE.REASON_SOCKET_ERROR));
			
			Logger.debug("PGSPPInterface", "SPP:CONNECT:THREAD - EXITED");
			Logger.debug("PGSPPInterface", "SPP:CONNECT:THREAD - ------------------------------------------");
        }
    }
    
    @Override
    public synchronized void onDisconnected(PenCommand.PEN_CONNECT_FAILURE_CODE reason) {
    	Logger.info("PGSPPInterface", "SPP:PROTOCOL:    | <----------onDisc |                   |  ");
    	Logger.info("PGSPPInterface", "SPP:CONNECT:STATE ------------------------------------------");
    	Logger.info("PGSPPInterface", "SPP:CONNECT:STATE - onDisconnected, Reasone: " + reason);
    	Logger.info("PGSPPInterface", "SPP:CONNECT:STATE ------------------------------------------");
    	Logger.debug("PGSPPInterface", "SPP:CONNECT:DISC - close connectDevice");
    	if(device != null)
    		device = null;
    	inputStream = null;
    	outputStream = null;
    	if(bluetoothAdapter != null)
    		bluetoothAdapter = null;
    	deviceAddress = "00:00:00:00:00:00";
    	params = null;
    	connectedThread = null;
    	isConnected = isConnecting = isReady = false;
    }
    

	@Override
	public void disconnect() {
    	// close spp connection
    	disconnecting = true;
    	closeSocket();
	}
	
	@Override
	public void connect(String macAddress, PenConnectParams params, boolean autoConnect, int mode) {
		if(bluetoothAdapter == null)
			bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		
		this.deviceAddress = macAddress;
		this.params = params;
		// The connection flags are cleared before the connect task starts on its own thread, so
		// this method returns at once.
		isConnected = isConnecting = isReady = false;
		this.autoConnect = autoConnect;
		disconnecting = false;
		
		connectMode = mode;
		ThreadNames.newNamedThread(connectRunnable, "\u200Bcom.rallavio.lib.streaming.spp.PGSPPInterface").start();
	}
	
	@Override
	public void sendPacket(byte[] data, byte length) {
		int sendLength = length + 2;
		byte[] packet = new byte[sendLength];
		packet[0] = (byte)(0x10 & 0xff); packet[1] = (byte)(length & 0xff);
		for(int i = 0; i < length; ++i)
			packet[i + 2] = data[i];
		writeFrame(packet, sendLength, 0);
	}

	/**
	 * Returns true only when both streams were obtained. A getter that fails leaves its field
	 * null, because both fields are overwritten either way.
	 */
	boolean setSocketStreams(BluetoothSocket socket) {
		InputStream input = null;
		OutputStream output = null;
    	try {
    		input = socket.getInputStream();
    	} catch (IOException e1) {
			e1.printStackTrace();
		}

    	try {
    		output = socket.getOutputStream();
    	} catch(IOException e) { }
  	
    	inputStream = input;
    	outputStream = output;
    	
    	return inputStream != null && outputStream != null;
	}
	
	/**
	 * The checksum is the byte-wrapped sum of every byte from index 1 up to the one before it. For
	 * example, length 3 gives a 7-byte frame summed over indexes 1 to 5. Nothing is sent when
	 * outputStream is null, and write errors are swallowed.
	 */
	public boolean writeFrame(byte[] packet, int length, int r) {
		int size = length + 4;
		byte[] frame = new byte[size];
		frame[0] = (byte) (0xef & 0xff); frame[1] = 1; frame[2] = (byte) (length & 0xff);
		System.arraycopy(packet, 0, frame, 3, length);
 
		byte checksum = 0;
		for(int i = 1; i < size - 1; ++i)
			checksum += frame[i];
		frame[size - 1] = checksum;
		if(outputStream != null) {
			try {
				outputStream.write(frame);
	        } catch(Exception e) {}
		}
		return false;
	}	
	
	
	
	@Override
	public void closeConnection() {		
		closeSocket();
	}

	@Override
	protected void resetState(PenCommand.PEN_CONNECT_FAILURE_CODE reason) {
		isConnected = isConnecting = isReady = false;

	}
	
	@Override
	public boolean requestBatteryInfo() {
		return sendHostMessage(HostMessageParamId.HOST_PARAMID_BAT_INFO_REQ, (byte)0x00, (byte)0x00);
	}

	@Override
	public boolean requestPenInfo() {
		return sendHostMessage(HostMessageParamId.HOST_PARAMID_PEN_INFO_REQ, (byte)0x00, (byte)0x00);

	}

	/**
	 * The byte is used as an ordinal. A negative or too-large value throws, and the result is then
	 * RHC_DEV_UNKNOWN.
	 */
	@Override
	public DevMessageParamId toDevMessageParamId(byte param) {
		DevMessageParamId ret = null;
		try {
			ret = DevMessageParamId.values()[param];
		} catch(Exception e) {
			ret = DevMessageParamId.RHC_DEV_UNKNOWN;
		}
		return ret;
	}
}
