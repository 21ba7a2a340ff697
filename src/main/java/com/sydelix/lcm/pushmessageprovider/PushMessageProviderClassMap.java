/*
 * Fixed lookup table for the reflective push layer. Each provider type key maps to its
 * implementation class, and the type key joined with a suffix constant maps to the provider's
 * listener interface or to a method name on it. Entries exist for "google" and "baidu"; only
 * google has keys for the Callback, CallbackSuccess and CallbackError suffixes.
 */
package com.sydelix.lcm.pushmessageprovider;

import java.util.HashMap;

/**
 * Mapping for all of push message provider
 */
public class PushMessageProviderClassMap extends HashMap<String, String> {

    private static final long serialVersionUID = 1L;

    // for dynamic class loading
    public static final String INIT_PUSH_NOTIFICATION    = "initPushNotification";
    /**
     * Suffix constants: a full key is the type key directly followed by the suffix, with no
     * separator.
     */
    public static final String PUSH_MESSAGE_LISTENER    = "Callback_PushMessageListener";
    public static final String CALLBACK                 = "Callback";
    public static final String CALLBACK_SUCCESS         = "CallbackSuccess";
    public static final String CALLBACK_ERROR           = "CallbackError";
    public static final String PUSH_MESSAGE_LISTENER_MessageReceived   = "PushMessageListenerMessageReceived";
    public static final String PUSH_MESSAGE_LISTENER_DeletedMessages   = "PushMessageListenerDeletedMessages";
    public static final String PUSH_MESSAGE_LISTENER_MessageSent       = "PushMessageListenerMessageSent";
    public static final String PUSH_MESSAGE_LISTENER_SendError         = "PushMessageListenerSendError";
    public static final String PUSH_MESSAGE_LISTENER_DeviceTokenRefresh            = "PushMessageListenerDeviceTokenRefresh";

    /**
     * Class names here must match provider classes on the classpath, or getInstance and
     * initPushNotification fail when they load them.
     */
    public PushMessageProviderClassMap() {

        // For example, type "google" resolves to the GCM provider class, and "google" plus
        // CALLBACK_SUCCESS gives "googleCallbackSuccess", which maps to "onGetDeviceTokenSuccess".
        put("google", "com.sydelix.lcm.pushmessageprovider.gcm.GCMPushMessageProvider");
        put("googleCallback_PushMessageListener", "com.sydelix.lcm.pushmessageprovider.gcm.PushMessageListener");
        put("googlePushMessageListenerMessageReceived", "onMessageReceived");
        put("googlePushMessageListenerDeletedMessages", "onDeletedMessages");
        put("googlePushMessageListenerMessageSent", "onMessageSent");
        put("googlePushMessageListenerSendError", "onSendError");
        put("googlePushMessageListenerDeviceTokenRefresh", "onDeviceTokenRefresh");
        put("googleCallback", "com.sydelix.lcm.pushmessageprovider.gcm.OnGetDeviceToken");
        put("googleCallbackSuccess", "onGetDeviceTokenSuccess");
        put("googleCallbackError", "onGetDeviceTokenError");

        put("baidu", "com.sydelix.lcm.pushmessageprovider.baidu.BaiduPushMessageProvider");
        put("baiduCallback_PushMessageListener", "com.sydelix.lcm.pushmessageprovider.baidu.PushMessageListener");
        put("baiduPushMessageListenerMessageReceived", "onMessageReceived");
        put("baiduPushMessageListenerDeletedMessages", "onDeletedMessages");
        put("baiduPushMessageListenerMessageSent", "onMessageSent");
        put("baiduPushMessageListenerSendError", "onSendError");
        put("baiduPushMessageListenerDeviceTokenRefresh", "onDeviceTokenRefresh");
    }

}
