/*
 * Bound service that keeps an MQTT connection for one live channel: onCreate builds the client and
 * connects, and the callback reports incoming text to a listener set through the binder. A failed
 * connect schedules a retry every 5 s on the main handler, and the retry itself runs on the
 * single-thread executor; a lost connection reconnects straight away. The volatile destroyed flag
 * is read from the callback, handler and executor threads so that no reconnect starts after
 * onDestroy.
 */
package com.seldato.book.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import com.log.util.LogUtils;
import com.seldato.book.R;
import com.seldato.book.callback.TextListener;
import com.seldato.book.mgr.LiveTalkManager;
import com.seldato.book.mgr.ToastHelper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MQTTService extends Service {
    private String topic = "hello";
    private String brokerUrl;
    private String clientId = "";
    private org.eclipse.paho.client.mqttv3.MqttClient mqttClient;
    private org.eclipse.paho.client.mqttv3.MqttConnectOptions connectOptions;
    private volatile boolean destroyed;

    private TextListener messageListener;

    // One thread, so messages (a stroke's points) reach the broker in the order they are sent.
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    private Handler handler = new Handler();
    Runnable retryTask = new Runnable() {
        @Override
        public void run() {
            // Retries run off the main thread: a connect to an unreachable broker blocks up to 10 s.
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    connectClient();
                }
            });
        }
    };

    public void connect() {
        // The topic depends on the current channel id, so LiveTalkManager must have its channel
        // set before the service is created.
        topic = "/note/live/" + LiveTalkManager.getInstance().channelId;
        brokerUrl = getString(R.string.live_broker_url);
        String tmpDir = System.getProperty("java.io.tmpdir");
        org.eclipse.paho.client.mqttv3.persist.MqttDefaultFilePersistence dataStore =
                new org.eclipse.paho.client.mqttv3.persist.MqttDefaultFilePersistence(tmpDir);
        try {
            connectOptions = new org.eclipse.paho.client.mqttv3.MqttConnectOptions();
            connectOptions.setMqttVersion(org.eclipse.paho.client.mqttv3.MqttConnectOptions.MQTT_VERSION_3_1_1);
            // A clean session with 10 s timeout and keep-alive means subscriptions are not kept by
            // the broker, which is why connectClient subscribes again after every connect.
            connectOptions.setCleanSession(true);
            connectOptions.setConnectionTimeout(10);
            connectOptions.setKeepAliveInterval(10);
            mqttClient = new org.eclipse.paho.client.mqttv3.MqttClient(brokerUrl, clientId, dataStore);
            mqttClient.setCallback(mqttCallback);
            // This first attempt runs on the thread that called connect, which is the main thread
            // when reached from onCreate.
            connectClient();
        } catch (org.eclipse.paho.client.mqttv3.MqttException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        destroyed = false;
        connect();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyed = true;
        // Stopping the retries and the executor before tearing down the client prevents a queued
        // reconnect from reopening it. shutdown still lets tasks already queued run.
        handler.removeCallbacks(retryTask);
        executor.shutdown();
        // Unsubscribe, disconnect and close each have their own try, so a failure in one still
        // lets the later steps run.
        if (mqttClient != null) {
            try {
                if (mqttClient.isConnected()) {
                    setSubscribed(false);
                }
            } catch (org.eclipse.paho.client.mqttv3.MqttException e) {
                e.printStackTrace();
            }
            try {
                if (mqttClient.isConnected()) {
                    mqttClient.disconnect();
                }
            } catch (org.eclipse.paho.client.mqttv3.MqttException e) {
                e.printStackTrace();
            }
            try {
                mqttClient.close();
            } catch (org.eclipse.paho.client.mqttv3.MqttException e) {
                e.printStackTrace();
            }
        }
    }

    private org.eclipse.paho.client.mqttv3.MqttCallback mqttCallback = new org.eclipse.paho.client.mqttv3.MqttCallback() {
        @Override
        public void messageArrived(String topic, org.eclipse.paho.client.mqttv3.MqttMessage message) {
            // 订阅消息
            String content = new String(message.getPayload());
            if (messageListener != null) {
                messageListener.onText(content);
            }
        }

        @Override
        public void deliveryComplete(org.eclipse.paho.client.mqttv3.IMqttDeliveryToken iMqttDeliveryToken) {}

        @Override
        public void connectionLost(Throwable throwable) {
            // 连接断开，可以做重连
            if (destroyed) {
                return;
            }
            LogUtils.debug("----------------------------------------------");
            // Reconnects on the callback thread right away rather than through the 5 s retry; a
            // failure here falls back to scheduling retryTask.
            connectClient();
            ToastHelper.getInstance().showShortToast("连接断开，正在重连...");
        }
    };

    private void connectClient() {
        // Skips the attempt when already connected, so a retry that overlaps a reconnect does
        // nothing.
        if (destroyed || mqttClient == null || mqttClient.isConnected()) {
            return;
        }

        try {
            mqttClient.connect(connectOptions);
            setSubscribed(true);
            // Cancels any pending retry so that a successful reconnect from connectionLost does
            // not leave a stale attempt queued.
            handler.removeCallbacks(retryTask);
            LogUtils.debug("连接成功 ");
        } catch (org.eclipse.paho.client.mqttv3.MqttException e) {
            e.printStackTrace();
            LogUtils.debug("连接失败 ");
            if (!destroyed) {
                handler.postDelayed(retryTask, 5000);
            }
        }
    }

    private void setSubscribed(boolean subscribed) throws org.eclipse.paho.client.mqttv3.MqttException {
        if (subscribed) {
            // Subscribes with QoS 0, so incoming messages may be lost.
            mqttClient.subscribe(topic, 0);
        } else {
            mqttClient.unsubscribe(topic);
        }
    }

    public void publish(final String message) {
        // Messages are dropped silently while disconnected; otherwise they are queued on the same
        // executor as the retries, so they go out in call order.
        if (mqttClient != null && mqttClient.isConnected()) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        org.eclipse.paho.client.mqttv3.MqttMessage mqttMessage = new org.eclipse.paho.client.mqttv3.MqttMessage(message.getBytes());
                        //发布
                        mqttClient.publish(topic, mqttMessage);
                    } catch (org.eclipse.paho.client.mqttv3.MqttException e) {
                        e.printStackTrace();
                    }
                }
            };

            executor.execute(runnable);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new MqttBinder();
    }

    public class MqttBinder extends Binder {
        public MQTTService getService() {
            return MQTTService.this;
        }
    }

    public void setMessageListener(TextListener listener) {
        this.messageListener = listener;
    }
}
