/*
 * Manages the connection to a digital pen and turns the callbacks of the chosen transport into
 * listener calls. penConnectInternal picks a BLE, HID or SPP interface by pen type, keeps it in
 * the static penInterface and passes this object as the callback target, so the transport later
 * calls the onXxx methods here. Button, sensor, battery, memory, proximity and similar callbacks
 * go straight to their listeners. Pen info, session start and stop, samples, pen mode changes and
 * disconnects become StreamEvent objects in one FIFO, which a single StreamQueueThread delivers in
 * order to penStreamListener. A connect completes only after pen info arrives: handleConnected
 * blocks until handlePenInfo sets newSessionGot, then starts a 4-second repeating timer that
 * handleDisconnected stops.
 */
package com.rallavio.sdk.pen;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.instrument.thread.naming.ThreadNames;
import com.instrument.thread.naming.TimerFactory;
import com.rallavio.lib.log.Logger;
import com.rallavio.lib.streaming.PGPenInterface;
import com.rallavio.lib.streaming.PenConnectParams;
import com.rallavio.lib.streaming.ble.BleConnectCallback;
import com.rallavio.lib.streaming.ble.BleListener;
import com.rallavio.lib.streaming.ble.PGBLEInterface;
import com.rallavio.lib.streaming.hid.PGHIDManager;
import com.rallavio.lib.streaming.spp.PGSPPInterface;

import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements PenConnectParams, the callback interface its transports call, and PenCommand, whose
 * state, result and listener types it uses; one shared instance is obtained through getInstance.
 */
public class PenManager extends PenBase implements PenConnectParams, PenCommand
{
  /**
   * Created lazily by getInstance; only the Context of the first call is kept.
   */
  static PenManager instance = null;
  /**
   * Static transport for the current pen, replaced on each accepted connect request according to
   * pen type; commands such as requestBattery and penDisconnect2 return early until it is set.
   */
  static PGPenInterface penInterface;
  private String penAddress;
  private String penSerial;
  private String penName;
  private short vendorId;
  private short productId;
  private Context context = null;
  private ConnectListener connectListener;
  private StreamQueueThread queueThread = null;
  private PenStreamListener penStreamListener = null;
  /**
   * Together with newSessionPending, tracks whether a SessionStartEvent has been queued for the
   * current run of samples; connect, stop and a repeated session start set pending true and this
   * false so the next sample or start opens a new session.
   */
  private boolean sessionHeaderSent = false;
  private boolean newSessionPending = true;
  /**
   * Last pressure sent, used by handleStreamData to fill in samples that report zero pressure.
   */
  private byte lastPressure = (byte) 0;
  private boolean sessionNotified = false;
  /**
   * Subtracted from every incoming coordinate before the sample is queued.
   */
  private int offsetX = 0;
  private int offsetY = 0;
  /**
   * When true, an SPP pen is given the SPP interface but no connect call is made.
   */
  boolean sppBlocked = false;
  private BluetoothAdapter bluetoothAdapter = null;
  boolean pendingFlag = false;
  int retryLimit = 1;
  PGPen pendingPen = null;
  /**
   * When true, DISCONNECTED callbacks are ignored and connect requests are refused as busy.
   */
  boolean connectBlocked = false;
  Handler handler = null;
  BluetoothDevice bluetoothDevice = null;
  private BluetoothGatt gatt = null;
  private PGBLEInterface bleInterface = null;
  public PGPen pen;
  /**
   * Registered in the constructor for adapter state, ACL and bond broadcasts.
   */
  BroadcastReceiver stateReceiver = new StateReceiver(this);
  Object newSessionLock = new Object();
  private BroadcastReceiver aclReceiver = new AclReceiver(this);
  private Object aclLock = new Object();
  private BroadcastReceiver bondReceiver = new BondReceiver(this);
  BleListener bleListener = new BleEventListener(this);
  private IntentFilter intentFilter;
  private PenConnectParams streamingCallback = new StreamingCallbackAdapter(this);
  private TimerTask timerTask = null;
  private Timer timer = null;
  private TimerThread timerThread = null;
  private MemoryClearedListener memoryClearedListener;
  private PenCommand.BatteryListener batteryListener;
  private PenCommand.MemoryUsedListener memoryUsedListener;
  private PenInfoListener penInfoListener;
  private StreamStateListener streamStateListener;
  private PenModeListener penModeListener;
  private DataListener dataListener;
  private ButtonListener penButtonListener;
  private ButtonListener penSensorListener;
  private ContactListener penContactListener;
  private ProximityListener penProximityListener;
  private HoverModeListener hoverModeListener;
  BleConnectCallback bleConnectCallback = new BleConnectCallbackAdapter(this);
  private boolean sessionStarted = false;
  private byte lastState = 0;
  /**
   * Set by handlePenInfo and cleared on disconnect; handleConnected waits for it and
   * requestBattery only sends while it is true.
   */
  boolean newSessionGot = false;
  BluetoothDevice connectedDevice = null;
  boolean flagP = false;

  /**
   * Instantiates a new pen manager and registers the Bluetooth state receiver.
   *
   * @param ctx
   *          the ctx
   */
  public PenManager(Context ctx)
  {
    // new Handler() binds to the calling thread's Looper, so the instance must be built on a
    // thread that has one, such as the main thread.
    this.context = ctx;
    intentFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
    intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
    intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
    intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
    context.registerReceiver(stateReceiver, intentFilter);
    bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    handler = new Handler();
  }

  public static synchronized PenManager getInstance(Context context)
  {
    // Synchronized so concurrent first calls create only one instance; later calls ignore their
    // context argument, but the device manufacturer and model are logged on every call.
    if (PenManager.instance == null)
    {
      PenManager.instance = new PenManager(context);
    }
    String manufacturer = Build.MANUFACTURER; // Manufacturer
    String model = Build.MODEL; // Model

    Logger.debug("PenManager", "PEN:SYSINFO" + " - " + "manufacturer ----> " + manufacturer);
    Logger.debug("PenManager", "PEN:SYSINFO" + " - " + "model ----> " + model);
    return PenManager.instance;
  }

  /**
   * Enqueue stream event.
   *
   * @param newEvent
   *          the new event
   * @return true, if successful
   */
  private boolean enqueue(StreamEvent newEvent)
  {
    // Creates and starts the queue thread on demand, so events produced before any connect are
    // still kept. Returns offerEvent's result, which is also true when a lone disconnect was
    // dropped instead of queued.
    boolean enqueued = false;
    if(queueThread != null)
    {
      enqueued = queueThread.offerEvent(newEvent);
    }
    else
    {
      Log.e("PenManager", "[StreamQueue]" + " re-create Queue thread");
      startQueueThread();
      enqueued = queueThread.offerEvent(newEvent);
    }
    return enqueued;
  }

  /**
   * Start stream queue thread.
   */
  private void startQueueThread()
  {
    Logger.verbose("PenManager", "[StreamQueue]==========================================");
    Logger.verbose("PenManager", "[StreamQueue] QueueThreadStart() ");
    // An existing queue thread is kept, so every event shares one FIFO and one delivery thread.
    if(queueThread != null)
    {
      Logger.verbose("PenManager", "[StreamQueue]" + " queueThread is exsited " + queueThread.getId() + " this --> " + this);
    }
    else
    {
      queueThread = new StreamQueueThread();
      Logger.verbose("PenManager", "[StreamQueue]" + " SetManager()" + " " + this);
      queueThread.setName(ThreadNames.makeThreadName(queueThread.getClass().getSimpleName(), "\u200bcom.rallavio.sdk.pen.PenManager"));
      Logger.verbose("PenManager", "[StreamQueue]                                         =");
      Logger.verbose("PenManager", "[StreamQueue]" + " Create queueThread: " + queueThread.getId() + " this --> " + this);
      Logger.verbose("PenManager", "[StreamQueue]                                         =");
      Logger.verbose("PenManager", "[StreamQueue]==========================================");
      ThreadNames.setThreadName(queueThread, "\u200bcom.rallavio.sdk.pen.PenManager").start();
    }
  }

  /**
   * Start timer thread.
   */
  private void startTimerThread()
  {
    // Starts the timer at most once; handleConnected calls this on every loop pass after pen info
    // arrives, and the null check makes the repeats do nothing. A failed start still leaves
    // timerThread set, so no second start is tried until stopTimerThread clears it.
    if(timerThread == null)
    {
      timerThread = new TimerThread();
      try
      {
        ThreadNames.setThreadName(timerThread, "\u200bcom.rallavio.sdk.pen.PenManager").start();
      }
      catch(Exception e)
      {

      }
    }
  }

  /**
   * Stop timer thread.
   */
  private void stopTimerThread()
  {
    // Stops the repeating timer through TimerThread.interrupt; any exception from it is ignored
    // and the field is cleared either way, so the next startTimerThread builds a fresh thread.
    if(timerThread != null)
    {
      try
      {
        timerThread.interrupt();
      }
      catch(Exception e)
      {

      }
      timerThread = null;
    }
  }

  /**
   * Only sets up the timer: run schedules a PenTimerTask at once and then every 4000 ms on a Timer
   * from TimerFactory and returns, leaving the Timer's own thread to run the task.
   */
  final class TimerThread extends Thread
  {

    private TimerThread()
    {
      super("\u200bcom.rallavio.sdk.pen.PenManager$a");
    }

    @Override
    public final void interrupt()
    {
      // Overridden so stopping this thread also stops the schedule: it cancels the timer and task
      // and clears the timer field so a later run can create a new one.
      super.interrupt();
      timer.cancel();
      timer.purge();
      timerTask.cancel();
      timer = null;
    }

    @Override
    public final void run()
    {
      super.run();
      timerTask = new PenTimerTask(this);
      // An existing timer is kept, so the task created above is scheduled only when no timer
      // exists.
      if(timer == null)
      {
        timer = TimerFactory.newTimer("\u200bcom.rallavio.sdk.pen.PenManager$a");
        timer.schedule(timerTask, 0L, 4000L);
      }
    }
  }

  /**
   * Event type 20. The queue thread does not dispatch it when polled but holds it until the queue
   * is empty, so it reaches the listener after the events queued before it.
   */
  private final class DisconnectEvent extends StreamEvent
  {
    @Override
    protected final int getEventType()
    {
      return 20;
    }

    @Override
    protected final int dispatch(PenStreamListener eventListener)
    {
      Logger.debug("PenManager", "[StreamQueue]" + " " + "Delivery disconnect :20 EventListener: " + eventListener.toString());
      return eventListener.onDisconnected();
    }
  }

  /**
   * Event type 2, carrying the byte from the transport or, when opened by handleStreamData, the
   * first sample's button byte.
   */
  private final class SessionStartEvent extends StreamEvent
  {
    private byte rawData;

    SessionStartEvent(byte rawData)
    {
      this.rawData = rawData;
    }

    @Override
    protected final int getEventType()
    {
      return 2;
    }

    @Override
    protected final int dispatch(PenStreamListener eventListener)
    {
      return eventListener.onSessionStart(rawData);
    }
  }

  /**
   * Event type 3, one sample whose coordinates are already offset-corrected and whose pressure is
   * already filled in by handleStreamData.
   */
  private final class DataEvent extends StreamEvent
  {
    private long sampleTime;
    private long sampleTimeNs;
    private short penX;
    private short penY;
    private byte pressure;
    private byte buttons;
    private boolean hoverMode;

    DataEvent(long sampleTime, long sampleTimeNs, short penX, short penY, byte pressure, byte buttons, boolean hovermode)
    {
      this.sampleTime = sampleTime;
      this.sampleTimeNs = sampleTimeNs;
      this.penX = penX;
      this.penY = penY;
      this.pressure = pressure;
      this.buttons = buttons;
      this.hoverMode = false;
    }

    @Override
    protected final int getEventType()
    {
      return 3;
    }

    @Override
    protected final int dispatch(PenStreamListener eventListener)
    {
      return eventListener.onStreamData(sampleTime, sampleTimeNs, penX, penY, pressure, buttons, hoverMode);
    }
  }

  /**
   * Event type 1, a snapshot of the pen's identity; wakeupQueue also builds these from stored
   * fields so a new listener sees pen info first.
   */
  private final class PenInfoEvent extends StreamEvent
  {
    private long timeStamp;
    private short vendorId;
    private short productId;
    private String penSerial;
    private String penName;
    private byte penStatus;

    PenInfoEvent(long timeStamp, short vendorId, short productId, String penSerial, String penName, byte penStatus)
    {
      this.timeStamp = timeStamp;
      this.vendorId = vendorId;
      this.productId = productId;
      this.penSerial = penSerial;
      this.penName = penName;
      this.penStatus = penStatus;
    }

    @Override
    protected final int getEventType()
    {
      return 1;
    }

    @Override
    protected final int dispatch(PenStreamListener eventListener)
    {
      return eventListener.onPenInfo(timeStamp, vendorId, productId, penSerial, penName, penStatus);
    }
  }

  /**
   * Event type 5, forwarding a pen mode change with its pid.
   */
  private final class PenModeEvent extends StreamEvent
  {
    private short mode;
    private byte pid;

    PenModeEvent(short mode, byte pid)
    {
      this.mode = mode;
      this.pid = pid;
    }

    @Override
    protected final int getEventType()
    {
      return 5;
    }

    @Override
    protected final int dispatch(PenStreamListener eventListener)
    {
      return eventListener.onPenEvent(mode, pid);
    }
  }

  /**
   * Event type 4, closing the session identified by its byte.
   */
  private final class SessionStopEvent extends StreamEvent
  {
    private byte rawData;

    SessionStopEvent(byte rawData)
    {
      this.rawData = rawData;
    }

    @Override
    protected final int getEventType()
    {
      return 4;
    }

    @Override
    protected final int dispatch(PenStreamListener eventListener)
    {
      return eventListener.onSessionStop(rawData);
    }
  }

  /**
   * getEventType drives the queue's reordering and its disconnect handling; dispatch calls the
   * matching PenStreamListener method, and its result is ignored by the queue thread.
   */
  private abstract class StreamEvent
  {
    private StreamEvent()
    {
    }

    /**
     * Gets the event type: 1 pen info, 2 session start, 3 data, 4 session stop, 5 pen mode, 20 disconnect.
     *
     * @return the event type
     */
    protected abstract int getEventType();

    /**
     * Dispatch.
     *
     * @param eventListener
     *          the event listener
     * @return the int
     */
    protected abstract int dispatch(PenStreamListener eventListener);
  }

  /**
   * The events list is both the FIFO and the monitor: producers add and notify under its lock, and
   * run waits on it whenever nothing can be delivered, either because the queue is empty or
   * because no penStreamListener is set. Events therefore pile up until a listener is attached.
   */
  private final class StreamQueueThread extends Thread
  {
    private LinkedList<StreamEvent> events = new LinkedList<StreamEvent>();
    private boolean stopped = false;

    private StreamQueueThread()
    {
      super("\u200bcom.rallavio.sdk.pen.PenManager$b");
    }

    public final boolean wakeupQueue()
    {
      // Prepares a backlog for a newly attached listener. Leading stop, disconnect and pen mode
      // events are dropped; the first other event goes back to the front, with a PenInfoEvent
      // placed before a session start, or both a SessionStartEvent(0) and a PenInfoEvent before a
      // data sample. For example [stop, data, data] becomes [info, start(0), data, data] and
      // returns true. A backlog headed by pen info returns true only with more than two events,
      // and one made only of dropped types ends empty with false.
      synchronized (events)
      {
        if(!events.isEmpty())
        {

          Logger.warn("PenManager", "startup: ");
          Logger.warn("PenManager", "startup: " + "QueueThread::Wakeup START *****************");

          StreamEvent pendingEvent = events.poll();
          while(pendingEvent != null)
          {
            Log.i("PenManager", "startup: QueueThread: first element ---> " + pendingEvent.getEventType());
            if(pendingEvent.getEventType() != 4 && pendingEvent.getEventType() != 20
                && pendingEvent.getEventType() != 5)
            {
              events.addFirst(pendingEvent);
              if(pendingEvent.getEventType() == 1)
              {
                return events.size() > 2;
              }
              else if(pendingEvent.getEventType() == 2)
              {
                events.addFirst(new PenInfoEvent(System.currentTimeMillis(), vendorId, productId, penSerial, penName, penStatus));
                return true;
              }
              else if(pendingEvent.getEventType() == 3)
              {
                events.addFirst(new SessionStartEvent((byte) 0));
                events.addFirst(new PenInfoEvent(System.currentTimeMillis(), vendorId, productId, penSerial, penName, penStatus));
                return true;
              }
            }
            else
            {
              pendingEvent = events.poll();
            }
          }
          Logger.warn("PenManager", "startup: " + "QueueThread::Wakeup END ******************");
          Logger.warn("PenManager", "startup: ");
        }
      }
      return false;
    }

    /**
     * Schedule a stream event.
     *
     * @param dataEvent
     *          the stream event
     * @return true, if successful
     */
    public final boolean offerEvent(StreamEvent dataEvent)
    {
      // A disconnect offered while no listener is set and fewer than two events wait clears the
      // queue instead of being added, so a later listener does not start with a disconnect or a
      // lone leftover event. Every other event is appended and the waiting run loop is notified.
      synchronized (events)
      {

        if(dataEvent.getEventType() == 20 && penStreamListener == null && events.size() < 2)
        {
          events.clear();
          return true;
        }
        if(events.add(dataEvent))
        {
          events.notify();
        }
        else
        {
          return false;
        }
      }
      return true;
    }

    /**
     * Wake up queue.
     */
    public final void wakeUpIfPending()
    {
      // Notifies when events are waiting or a listener is set; when both hold, the second notify
      // has no further effect because only the run loop waits on this lock.
      synchronized (events)
      {
        if(!events.isEmpty())
        {
          Logger.verbose("PenManager", "[StreamQueue]" + " wake up!!!");
          events.notify();
        }
        if(penStreamListener != null)
        {
          Logger.verbose("PenManager", "[StreamQueue]" + " wake up!!!");
          events.notify();
        }
      }
    }

    /**
     * Queue thread implementation
     */
    @Override
    public final void run()
    {
      // Each pass delivers at most one event: the empty and listener checks are repeated under the
      // lock before polling, and dispatch runs after the lock is released so listener code does
      // not hold up producers.
      Logger.info("PenManager", "[StreamQueue] ===========================================");
      Logger.info("PenManager", "[StreamQueue]" + " StreamingQueue's Run() ---- started");

      StreamEvent first = null;
      StreamEvent disconnect = null;
      boolean disconnectFound = false;
      long lastWritten = 0;
      while (!stopped)
      {
        if(!events.isEmpty() && penStreamListener != null)
        {
          synchronized (events)
          {
            if(penStreamListener != null && !events.isEmpty())
            {
              first = events.poll();
              // On the KA-E410W model, data events are spaced at least 60 ms after the previous
              // polled event: 25 ms after it, the loop sleeps 35 ms. The sleep happens while the
              // lock is held, so offerEvent callers wait as well.
              if(Build.MODEL.equals("KA-E410W") && first.getEventType() == 3)
              {
                long elapsed = System.currentTimeMillis() - lastWritten;
                if(elapsed < 60)
                {
                  try
                  {
                    Thread.sleep(60 - elapsed);
                  }
                  catch(InterruptedException e)
                  {

                  }
                }
              }
              // Updated for every polled event, not only data, so any event restarts the 60 ms
              // spacing.
              lastWritten = System.currentTimeMillis();
            }
            else
            {
              first = null;
            }
          }
          if(first != null)
          {
            // A disconnect is remembered instead of delivered; the else branch sends it once the
            // queue is empty.
            if(first.getEventType() != 20)
            {
              first.dispatch(penStreamListener);
            }
            else
            {
              disconnect = first;
              disconnectFound = true;
            }
          }
        }
        else
        {
          synchronized (events)
          {
            // Reached when the queue is empty or no listener is set. A held disconnect is
            // delivered only with a listener present and is then cleared so it goes out once; the
            // thread then waits for the next notify from offerEvent or wakeUpIfPending.
            if(disconnect != null && penStreamListener != null && disconnectFound)
            {
              Logger.verbose("PenManager", "debug: Notify Pending disconnect event!!!");
              disconnect.dispatch(penStreamListener);
              disconnect = null;
            }
            try
            {
              // An interrupt only ends this wait; the loop keeps running.
              events.wait();
            }
            catch(InterruptedException e)
            {

            }
          }
        }
      }
      Logger.info("PenManager", "[StreamQueue]" + "#### Exited DOTStreamigManager Service Thread!!!");
      Logger.info("PenManager", "[StreamQueue]");
    }
  }

  /**
   * Runs on the transport's callback thread for a CONNECTED report and does nothing when the
   * stored state is already connected. Otherwise it ensures the queue thread exists, starts a
   * ConnectRunnable thread when a transport is set, and waits for pen info as described below.
   */
  private int handleConnected()
  {
    Logger.warn("PenManager", "PEN:CONNECT:DEBUG - " + "onCbConnected()");
    if(getConnectState() == PEN_CONNECT_STATE.STATE_CONNECTED)
    {
      Logger.verbose("PenManager", "PEN:CONNECT:DEBUG - " + "already connected!!!");
    }
    else
    {
      startQueueThread();
      Logger.debug("PenManager", "PGSDK:CMD - " + "penNewSessionReq()");
      PEN_COMMAND_RESULT newSessionResult;
      if(penInterface == null)
      {
        newSessionResult = PEN_COMMAND_RESULT.PEN_IS_NOT_READY;
      }
      else
      {
        Logger.debug("PenManager", "PGSDK:CMD:PEN_INFO:DEBUG - " + "penNewSessionReq() - mbGotNewSession? " + newSessionGot);
        ThreadNames.setThreadName(new Thread(new ConnectRunnable(this), "\u200bcom.rallavio.sdk.pen.PenManager"), "\u200bcom.rallavio.sdk.pen.PenManager").start();
        newSessionResult = PEN_COMMAND_RESULT.CMD_OK;
      }
      // This loop polls every 200 ms and blocks the calling thread until handlePenInfo sets
      // newSessionGot. If pen info never arrives, it never returns. Once the flag is set, the
      // 4-second timer is started.
      do
      {
        if(newSessionGot)
        {
          startTimerThread();
        }
        try
        {
          Thread.sleep(200);
        }
        catch(Exception e)
        {
        }
      }
      while (!newSessionGot);
      startTimerThread();
      // Makes the next sample or session start open a fresh session.
      newSessionPending = true;
      sessionHeaderSent = false;
      // The CONNECTED state is stored only when a connect listener exists; without one,
      // getConnectState keeps its earlier value.
      if(connectListener != null)
      {
        connectListener.onConnectState(PEN_CONNECT_STATE.STATE_CONNECTED, PEN_CONNECT_FAILURE_CODE.REASON_NONE);
        setState(PEN_CONNECT_STATE.STATE_CONNECTED);
      }
    }

    return 0;
  }

  /**
   * Reports DISCONNECTED with REASON_SOCKET_ERROR to the connect listener whatever the cause,
   * resets the flags so a reconnect waits for pen info again, queues a DisconnectEvent for the
   * stream listener, stores the state and stops the timer.
   */
  final int handleDisconnected()
  {
    Logger.verbose("PenManager", "PEN:CONNECT:DEBUG: - " + "onCbDisconnected() " + "----------------------");

    if(connectListener != null)
    {
      connectListener.onConnectState(PEN_CONNECT_STATE.STATE_DISCONNECTED, PEN_CONNECT_FAILURE_CODE.REASON_SOCKET_ERROR);
    }
    newSessionPending = true;
    newSessionGot = false;
    enqueue(new DisconnectEvent());

    setState(PEN_CONNECT_STATE.STATE_DISCONNECTED);
    stopTimerThread();
    return 0;
  }

  /**
   * The first sample after a connect or session stop opens a session by queueing a
   * SessionStartEvent with the button byte, unless handleSessionStart has already queued one for
   * it.
   */
  public int handleStreamData(long sampleTime, long sampleTimeNs, short penX, short penY, byte pressure, byte buttons)
  {
    if(newSessionPending)
    {
      if(!sessionHeaderSent)
      {
        enqueue(new SessionStartEvent(buttons));
        sessionHeaderSent = true;
      }
      newSessionPending = false;
    }
    boolean sendEvent = false;
    if(!sessionNotified)
    {
      sendEvent = true;
    }
    // The subtraction is done in int and cast back to short, so results outside the short range
    // wrap.
    short rawX = (short) (penX - offsetX);
    short rawY = (short) (penY - offsetY);

    // Once a session header exists, zero pressure is replaced by the last sent value. Pressures 0,
    // 40, 0, 35 go out as 0, 40, 40, 35: the first 0 has nothing to replace it, 40 is latched, the
    // next 0 becomes 40 and 35 passes through.
    if(lastPressure == 0 && pressure > 0)
    {
      lastPressure = pressure;
    }

    pressure = sessionHeaderSent && pressure == 0 ? lastPressure : pressure;
    enqueue(new DataEvent(sampleTime, sampleTimeNs, rawX, rawY, pressure, buttons, false));
    lastPressure = pressure;

    // sessionNotified is set on the first sample and only controls which log line is written.
    if(sendEvent)
    {
      if(!sessionNotified)
      {
        Logger.warn("PenManager", "PGSDK:RSP - " + "notifyNewSession() - notify");
        sessionNotified = true;
      }
      else
      {
        Logger.warn("PenManager", "PGSDK:RSP - " + "notifyNewSession() - skipped");
      }
    }
    sessionStarted = true;
    return 0;
  }

  /**
   * Stores the pen identity and sets newSessionGot, which releases the wait loop in
   * handleConnected; the pen is recorded as ADP_611 whichever transport was used.
   */
  public int handlePenInfo(long timeStamp, short vendorId, short productId, String penSerial, String penName, byte penStatus)
  {
    newSessionGot = true;
    this.penSerial = penSerial;
    this.penName = penName;
    this.vendorId = vendorId;
    this.productId = productId;

    setPen(getPenId(), penSerial, vendorId, productId, getPassword(), penName, getDeviceAddress(), PGPen.PEN_TYPE.ADP_611, penStatus);
    // A penInfoListener receives the pen directly instead of a queued event and is cleared
    // afterwards, so it gets one report and later reports go to the queue.
    if(penInfoListener != null)
    {
      penInfoListener.onPenInfo(getPen());
    }
    else
    {
      enqueue(new PenInfoEvent(timeStamp, vendorId, productId, penSerial, penName, penStatus));
    }
    penInfoListener = null;

    return 0;
  }

  /**
   * When samples have already opened a session, the old one is closed with a SessionStopEvent and
   * the flags are reset before the new start is queued, so the listener sees stop then start. That
   * reset leaves sessionHeaderSent false, so the next sample queues one more SessionStartEvent
   * carrying its button byte.
   */
  public int handleSessionStart(byte pid)
  {
    sessionHeaderSent = true;

    if(!newSessionPending)
    {
      sessionStarted = false;
      newSessionPending = true;
      sessionHeaderSent = false;
      enqueue(new SessionStopEvent(pid));
    }

    enqueue(new SessionStartEvent(pid));

    return 0;
  }

  /**
   * Resets the flags so the next sample or session start opens a new session, then queues the
   * stop.
   */
  public int handleStreamStop(byte pid)
  {

    sessionStarted = false;
    newSessionPending = true;
    sessionHeaderSent = false;

    enqueue(new SessionStopEvent(pid));

    return 0;
  }

  public int queuePenEvent(short type, byte pid)
  {
    enqueue(new PenModeEvent(type, pid));
    return 0;
  }

  /**
   * Attaching a listener rebuilds the head of any backlog through wakeupQueue and then wakes the
   * run loop; a null listener pauses delivery and leaves events queued. Without a queue thread
   * only the field is set.
   */
  public void setPenStreamListener2(PenStreamListener listener, String param)
  {
    Logger.debug("PenManager", "PGSDK:CMD - " + "setPenStreamListener() " + param);
    this.penStreamListener = listener;
    if(queueThread != null)
    {
      queueThread.wakeupQueue();
      queueThread.wakeUpIfPending();
    }
  }

  public void setPenState(PEN_CONNECT_STATE state)
  {
    Logger.info("PenManager", "PGSDK:CMD - " + "penSetPenState() ");
    setState(state);
  }

  /**
   * The listener is stored before any check, so even a rejected call replaces the previous one.
   * Only ADP_611 and ADP_612 pens are accepted, and CMD_OK is also returned when nothing is sent
   * because the pen is not connected or pen info has not arrived; the level comes back through
   * onBatteryStatus.
   */
  public PEN_COMMAND_RESULT requestBattery(PenCommand.BatteryListener listener)
  {
    Logger.debug("PenManager", "PGSDK:CMD - " + "penGetBattery()");
    this.batteryListener = listener;

    if(listener == null)
    {
      return PEN_COMMAND_RESULT.INVLAID_PARAMETER;
    }
    else if(pen == null || (pen.penType != PGPen.PEN_TYPE.ADP_611 && pen.penType != PGPen.PEN_TYPE.ADP_612))
    {
      return PEN_COMMAND_RESULT.PEN_IS_NOT_READY;
    }
    if(penInterface == null)
    {
      return PEN_COMMAND_RESULT.PEN_IS_NOT_READY;
    }
    if(getConnectState() == PEN_CONNECT_STATE.STATE_CONNECTED && newSessionGot)
    {
      penInterface.requestBatteryInfo();
    }
    return PEN_COMMAND_RESULT.CMD_OK;
  }

  /**
   * Returns without effect when no transport is set or the state is already disconnected, failed
   * or disconnecting. A connect in progress is cancelled before the connection is closed; the
   * state becomes DISCONNECTING here, and DISCONNECTED comes later through onConnectState.
   */
  public void penDisconnect2()
  {
    Logger.debug("PenManager", "PEN:CONNECT:DISC - ^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^");
    Logger.debug("PenManager", "PEN:CONNECT:DISC - " + "penDisconnect() current State: " + getConnectState());
    if(penInterface == null)
    {
      return;
    }
    if(getConnectState() == PEN_CONNECT_STATE.STATE_DISCONNECTED || getConnectState() == PEN_CONNECT_STATE.STATE_CONNECT_FAILED
        || getConnectState() == PEN_CONNECT_STATE.STATE_DISCONNECTING)
    {
      return;
    }
    if(getConnectState() == PEN_CONNECT_STATE.STATE_CONNECTING)
    {
      penCancelConnect2();
    }
    penInterface.closeConnection();
    setPenState(PEN_CONNECT_STATE.STATE_DISCONNECTING);
    if(connectListener != null)
    {
      connectListener.onConnectState(PEN_CONNECT_STATE.STATE_DISCONNECTING, PEN_CONNECT_FAILURE_CODE.REASON_NONE);
    }
    newSessionGot = false;
  }

  /**
   * Requires penInterface to be set; penDisconnect2 checks this before calling.
   */
  public void penCancelConnect2()
  {
    Logger.debug("PenManager", "PGSDK:CMD - " + "penCancelConnect()");
    penInterface.disconnect();

    return;
  }

  public PenCommand.PEN_CONNECT_STATE getConnectState()
  {
    return getState();
  }

  @Override
  public int onButton(byte state, short mode)
  {
    if(penButtonListener != null)
    {
      // A state byte of 0xCC is reported as a reset rather than as a button press; onSensor treats
      // sensorId the same way.
      if(state == (byte) 0xCC)
      {
        penButtonListener.onReset();
      }
      else
      {
        penButtonListener.onButton(state, mode);
      }
    }
    return 0;
  }

  @Override
  public int onContact(boolean on)
  {
    if(penContactListener != null)
    {
      penContactListener.onContact(on);
    }
    return 0;
  }

  @Override
  public int onProximity(boolean on)
  {
    if(penProximityListener != null)
    {
      penProximityListener.onProximity(on);
    }
    return 0;
  }

  @Override
  public int onHoverModeChanged(byte type)
  {
    Logger.debug("PenManager", ">>>>>>>>>>>>>>>>>>> " + "OnHoverModeChanged ");
    if(hoverModeListener != null)
    {
      hoverModeListener.onHoverModeChanged(type);
    }
    return 0;
  }

  @Override
  public int onProximityBegin()
  {
    if(penProximityListener != null)
    {
      penProximityListener.onProximityBegin();
    }
    return 0;
  }

  @Override
  public int onProximityEnd()
  {
    if(penProximityListener != null)
    {
      penProximityListener.onProximityEnd();
    }
    return 0;
  }

  /**
   * Stream-related callbacks hand off to the handlers above and return 1, while callbacks that go
   * straight to a listener return 0.
   */
  @Override
  public int onPenInfo(long timeStamp, short vendorId, short productId, String penSerial, String penName, byte penStatus)
  {
    Logger.info("PenManager", "PGSDK:RSP:DEBUG - " + "onPenInfo() - PenSerial: " + penSerial + " " + "nVid: " + vendorId + " " + "nPid: " + productId);
    handlePenInfo(timeStamp, vendorId, productId, penSerial, penName, penStatus);
    return 1;
  }

  @Override
  public int onStreamData(long sampleTime, long sampleTimeNs, short penX, short penY, byte pressure, byte penTipMode, boolean isHover)
  {
    handleStreamData(sampleTime, sampleTimeNs, penX, penY, pressure, penTipMode);
    return 1; // 1: return normal
  }

  @Override
  public int onPenEvent(short mode, byte pid)
  {
    queuePenEvent(mode, pid);
    return 1;
  }

  @Override
  public int onMemoryCleared()
  {
    Logger.info("PenManager", "PGSDK:RSP - " + "onMemoryCleared()");

    if(memoryClearedListener != null)
    {
      memoryClearedListener.onMemoryCleared();
    }
    return 0;
  }

  @Override
  public int onSessionStart(byte pid)
  {
    handleSessionStart(pid);
    return 1;
  }

  @Override
  public int onSessionStop(byte pid)
  {
    handleStreamStop(pid);
    return 1;
  }

  @Override
  public int onBatteryStatus(int level)
  {
    Logger.info("PenManager", "PGSDK:RSP - " + "onBatteryStatus() - " + level + " %");
    if(batteryListener != null)
    {
      batteryListener.onBatteryStatus(level);
    }
    return 1;
  }

  @Override
  public int onMemoryUsed(int percent)
  {
    Logger.info("PenManager", "PGSDK:RSP - " + "onMemoryUsed() - " + percent + " %");
    if(memoryUsedListener != null)
    {
      memoryUsedListener.onMemoryUsed(percent);
    }
    return 1;
  }

  @Override
  public int onStreamPaused()
  {
    Logger.info("PenManager", "PGSDK:RSP - " + "onStreamPaused()");
    if(streamStateListener != null)
    {
      streamStateListener.onStreamPaused();
    }
    return 0;
  }

  @Override
  public int onStreamResumed()
  {
    Logger.info("PenManager", "PGSDK:RSP - " + "onStreamResumed()");
    if(streamStateListener != null)
    {
      streamStateListener.onStreamResumed();
    }
    return 0;
  }

  /**
   * Single entry point for connection changes from the transport. DISCONNECTED is ignored while
   * connectBlocked is set, and CONNECTED goes through handleConnected, which blocks this callback
   * until pen info arrives. Bonding, connecting, failed and other states are forwarded and stored
   * only when a connect listener exists.
   */
  @Override
  public int onConnectState(PEN_CONNECT_STATE state, PEN_CONNECT_FAILURE_CODE code)
  {
    Log.d("PenManager", "PEN:CONNECT - PENMANAGER:++++++++++++++++++++++++++++++++++++");
    Log.d("PenManager", "PEN:CONNECT - onConnectState() - " + state.toString() + " reason: " + code.toString());
    Log.d("PenManager", "PEN:CONNECT - PENMANAGER:++++++++++++++++++++++++++++++++++++");
    switch (state)
    {
    case STATE_NONE:
      break;
    case STATE_DISCONNECTED:
      if(!connectBlocked)
      {
        handleDisconnected();
        // handleDisconnected has already stored this state, so storing it again leaves it
        // unchanged.
        setState(state);
      }
      break;

    case STATE_BONDING:
    case STATE_CONNECTING:
    case STATE_CONNECT_FAILED:
      if(connectListener != null)
      {
        connectListener.onConnectState(state, code);
        setState(state);
      }
      break;
    case STATE_CONNECTED:
      handleConnected();
      break;
    default:
      if(connectListener != null)
      {
        connectListener.onConnectState(state, code);
        setState(state);
      }
      break;
    }
    return 0;
  }

  @Override
  public int onPenModeChanged(short mode)
  {
    Logger.info("PenManager", "PGSDK:RSP - " + "onPenModeChanged() mode --> " + mode);
    if(penModeListener != null)
    {
      penModeListener.onPenModeChanged(mode);
    }
    return 0;
  }

  @Override
  public int onSensor(byte sensorId, short value)
  {
    if(penSensorListener != null)
    {
      if(sensorId == (byte) 0xCC)
      {
        penSensorListener.onReset();
      }
      else
      {
        penSensorListener.onButton(sensorId, value);
      }
    }
    return 0;
  }

  @Override
  public int onData(byte row, byte col)
  {
    if(dataListener != null)
    {
      dataListener.onData(row, col);
    }
    return 0;
  }

  /**
   * pen must be non-null because its fields are read for logging before any check; delegates with
   * inter set to false.
   */
  public PEN_CONNECT_CMD_RESULT penConnect2(PGPen pen, ConnectListener listener, int feature)
  {
    Logger.debug("PenManager", "PEN:CONNECT:CONN - " + "penConnect() - BT Address: " + pen.address);
    Logger.debug("PenManager", "PEN:CONNECT:CONN - " + "penConnect() - Pen Type  : " + pen.penType.toString());
    return penConnectInternal(pen, listener, false, feature);
  }

  /**
   * Checks run in this order: missing listener, missing address, the all-zeros address, then the
   * current state. Both address failures are also reported to the listener as CONNECT_FAILED with
   * REASON_INVALID_ADDRESS.
   */
  public PEN_CONNECT_CMD_RESULT penConnectInternal(PGPen pen, ConnectListener listener, boolean inter, int feature)
  {
    Logger.debug("PenManager", "PEN:CONNECT:CONN - " + "penConnect() - BT Address: " + pen.address);
    Logger.debug("PenManager", "PEN:CONNECT:CONN - " + "penConnect() - Pen Type  : " + pen.penType.toString());
    Log.d("PenManager", "PID: " + pen.pid);
    if(listener == null)
    {
      return PEN_CONNECT_CMD_RESULT.CMD_FAILED_INVALID_PARAMETERS;
    }
    connectListener = listener;
    if(pen.address == null)
    {
      connectListener.onConnectState(PEN_CONNECT_STATE.STATE_CONNECT_FAILED, PEN_CONNECT_FAILURE_CODE.REASON_INVALID_ADDRESS);
      return PEN_CONNECT_CMD_RESULT.CMD_FAILED_INVALID_PARAMETERS;
    }
    if(pen.address.equals("00:00:00:00:00:00"))
    {
      connectListener.onConnectState(PEN_CONNECT_STATE.STATE_CONNECT_FAILED, PEN_CONNECT_FAILURE_CODE.REASON_INVALID_ADDRESS);
      return PEN_CONNECT_CMD_RESULT.CMD_FAILED_PEN_IS_NOT_READY;
    }
    // Recorded for every request with a usable address, including requests refused below because
    // of the current state.
    pendingPen = pen;
    if(getConnectState() == PEN_CONNECT_STATE.STATE_CONNECTING)
    {
      Logger.verbose("PenManager", "PEN:CONNECT:CONN - " + "penConnect() - " + "Current State" + " : " + getConnectState() + " so skipped connect request.");
      return PEN_CONNECT_CMD_RESULT.CMD_FAILED_PEN_IS_NOW_CONNECTING;
    }
    if(getConnectState() == PEN_CONNECT_STATE.STATE_CONNECTED)
    {
      Logger.verbose("PenManager", "PEN:CONNECT:CONN - " + "penConnect() - " + "Current State" + " : " + getConnectState() + " so skipped connect request.");
      return PEN_CONNECT_CMD_RESULT.CMD_FAILED_PEN_IS_ALREADY_CONNECTED;
    }

    // During bonding the request is dropped with CMD_OK and no callback. A request made while
    // disconnecting or while connectBlocked is set is refused through the listener with
    // REASON_DEVICE_BUSY, yet CMD_OK is returned.
    if(getConnectState() != PEN_CONNECT_STATE.STATE_DISCONNECTING && connectBlocked == false)
    {
      if(getConnectState() == PEN_CONNECT_STATE.STATE_BONDING)
      {
        Logger.debug("PenManager", "PEN:CONNECT" + " - " + "penConnectReq() is discard. now bonding is on going " + getConnectState());
        return PEN_CONNECT_CMD_RESULT.CMD_OK;
      }
      setPenAddress(pen);
      this.pen = pen;
      this.penAddress = pen.address;
      // ADP_611 uses BLE, ADP_601 uses HID with inter always false, and ADP_612 uses SPP unless
      // sppBlocked. Exceptions from connect are printed and swallowed, any other pen type changes
      // nothing, and every case returns CMD_OK; the outcome arrives later through onConnectState.
      if(pen.penType == PGPen.PEN_TYPE.ADP_611)
      {
        penInterface = PGBLEInterface.getInstance(context);
        try
        {
          penInterface.connect(pen.address, this, inter, feature);
        }
        catch(Exception e)
        {
          e.printStackTrace();
        }
      }
      else if(pen.penType == PGPen.PEN_TYPE.ADP_601)
      {
        penInterface = PGHIDManager.getInstance(context);
        try
        {
          penInterface.connect(pen.address, this, false, feature);
        }
        catch(Exception e)
        {
          e.printStackTrace();
        }
      }
      else if(pen.penType == PGPen.PEN_TYPE.ADP_612)
      {
        penInterface = PGSPPInterface.getInstance(context);
        if(!sppBlocked)
        {
          try
          {
            penInterface.connect(pen.address, this, inter, feature);
          }
          catch(Exception e)
          {
            e.printStackTrace();
          }
        }
      }
      return PEN_CONNECT_CMD_RESULT.CMD_OK;
    }
    else
    {
      Logger.debug("PenManager", "PEN:CONNECT" + " - " + "penConnectReq() is pending since ACL is connected " + getConnectState());
      connectListener.onConnectState(PEN_CONNECT_STATE.STATE_CONNECT_FAILED, PEN_CONNECT_FAILURE_CODE.REASON_DEVICE_BUSY);
      return PEN_CONNECT_CMD_RESULT.CMD_OK;
    }

  }

}
