package com.sydelix.lcm.pushmessageprovider.gcm;

/**
 * Callbacks from LCMGcmListenerReceiver. onDeviceTokenRefresh arrives on a background thread, and
 * the others arrive on the main thread.
 */
public interface PushMessageListener {

    /**
     * 通知云端
     *
     * @param regId 当前设备唯一标识
     */
    void onDeviceTokenRefresh(String regId);

    /**
     * Called when a message has been received.
     *
     * @param from 消息是从哪里发出来的
     * @param message GCM消息内容
     * @param extra GCM额外消息内容
     */
    void onMessageReceived(String from, String message, String extra);

    /**
     * Called when a message has been sent.
     *
     * @param msgId
     */
    void onMessageSent(String msgId);

    /**
     * @param error Indicating the nature of the error
     * @param msgId Indicating the id that you want to receive(sent error)
     */
    void onSendError(String msgId, String error);

    /**
     * Called when Google Cloud Messaging has deleted pending messages.
     */
    void onDeletedMessages();

}
