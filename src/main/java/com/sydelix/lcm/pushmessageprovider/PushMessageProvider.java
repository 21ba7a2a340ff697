/*
 * Loads a push provider implementation by class name at runtime and drives it through reflection.
 * getInstance looks the type key up in PushMessageProviderClassMap, constructs that class through
 * its Activity constructor and caches the wrapper in a static map per type; every later method
 * finds the provider instance through that map by its own type. initPushNotification builds a
 * dynamic proxy of the provider's own listener interface and routes its calls, by method name, to
 * a PushMessageListener. getInstance must come first, and onDestroy drops the cache entry, so the
 * next getInstance builds a fresh provider.
 */
package com.sydelix.lcm.pushmessageprovider;

import android.app.Activity;
import android.content.Context;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

public class PushMessageProvider {
    private static final String TAG = PushMessageProvider.class.getSimpleName();
    /**
     * Keyed by push type such as "google"; holds at most one wrapper per type, shared by all
     * callers and activities.
     */
    private static Map<String, PushMessageProvider> insMap = new HashMap<String, PushMessageProvider>();
    /**
     * Built on first use and then reused for every lookup.
     */
    private static Map<String, String> pushMessageProviderClassMap = null;
    /**
     * Provider object created reflectively and invoked through Method objects found on clazz.
     */
    private Object instance = null;
    private String pushMessageType = null;
    private Class<?> clazz = null;

    /**
     * call this method to get provider instance (e.g. google or baidu)
     *
     * @param activity        an Activity instances which calling this method
     * @param pushMessageType key of the provider in the class map
     * @return an instance of PushMessageProvider, or null if it could not be created
     */
    public static PushMessageProvider getInstance(Activity activity, String pushMessageType) {
        // init log
        PMPLog.init(activity);
        // if pushMessageProvider exists, do not create a new one
        if (pushMessageType != null && insMap != null && insMap.get(pushMessageType) != null)
            return insMap.get(pushMessageType);

        // An unknown type gives a null class name, so Class.forName throws, the stack trace is
        // printed and nothing is cached, and the method returns null. A class without a public
        // constructor taking Activity fails the same way.
        try {
            String className = getPushMessageProviderClassMap().get(pushMessageType);
            PMPLog.d(TAG, "className=" + className);
            Class<?> cls = Class.forName(className);
            Constructor<?> ctor = cls.getConstructor(Activity.class);

            // The wrapper is stored only after the provider constructor succeeds, so a failed
            // construction never leaves a half-built entry in the cache.
            PushMessageProvider pushMessageProvider = new PushMessageProvider();
            pushMessageProvider.pushMessageType = pushMessageType;
            pushMessageProvider.clazz = cls;
            pushMessageProvider.instance = ctor.newInstance(activity);

            insMap.put(pushMessageType, pushMessageProvider);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return insMap.get(pushMessageType);
    }

    /**
     * Creates the shared map on the first call; later calls return the same object.
     */
    private static Map<String, String> getPushMessageProviderClassMap() {
        // get map from cache
        if (pushMessageProviderClassMap == null)
            pushMessageProviderClassMap = new PushMessageProviderClassMap();

        return pushMessageProviderClassMap;
    }

    public String getPushMessageType() {
        return pushMessageType;
    }

    /**
     * Passes a proxy of the provider's listener type to the provider,
     * forwarding its callbacks to the given listener.
     *
     * @param activity
     * @param listener
     */
    @SuppressWarnings("unchecked")
    public void initPushNotification(Activity activity, final PushMessageListener listener) {
        PMPLog.d(TAG, "initPushNotification()");
        try {
            // Each key is the type followed by a fixed suffix. For example, "google" plus
            // "PushMessageListenerMessageSent" gives "googlePushMessageListenerMessageSent", which
            // maps to "onMessageSent".
            final String callbackClassName = getPushMessageProviderClassMap().get(pushMessageType + "Callback_PushMessageListener");
            final String callbackReceiveMessageMethodName = getPushMessageProviderClassMap().get(
                    pushMessageType + "PushMessageListenerMessageReceived");
            final String callbackDeletedMessagesMethodName = getPushMessageProviderClassMap().get(
                    pushMessageType + "PushMessageListenerDeletedMessages");
            final String callbackMessageSentMethodName = getPushMessageProviderClassMap().get(
                    pushMessageType + "PushMessageListenerMessageSent");
            final String callbackSendErrorMethodName = getPushMessageProviderClassMap().get(
                    pushMessageType + "PushMessageListenerSendError");
            final String callbackDeviceTokenRefresh = getPushMessageProviderClassMap().get(
                    pushMessageType + "PushMessageListenerDeviceTokenRefresh");

            // The proxy is defined in the same loader that loaded callbackClass, so that interface
            // is visible to it.
            ClassLoader loader = activity.getClassLoader();

            Class callbackClass = loader.loadClass(callbackClassName);

            Object callback = Proxy.newProxyInstance(loader, new Class[]{callbackClass}, new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {

                    // Dispatch compares only method names, so overloads of one name reach the same
                    // branch. Arguments are cast by position, so the provider must pass Strings in
                    // the order shown.
                    if (method.getName().equals(callbackReceiveMessageMethodName)) {
                        PMPLog.d(TAG, callbackClassName + "." + callbackReceiveMessageMethodName);
                        String title = (String) args[0];
                        String message = (String) args[1];
                        String rawData = (String) args[2];
                        listener.onMessageReceived(title, message, rawData);
                    } else if (method.getName().equals(callbackDeletedMessagesMethodName)) {
                        PMPLog.d(TAG, callbackClassName + "." + callbackDeletedMessagesMethodName);
                        listener.onDeletedMessages();
                    } else if (method.getName().equals(callbackMessageSentMethodName)) {
                        PMPLog.d(TAG, callbackClassName + "." + callbackMessageSentMethodName);
                        String msgId = (String) args[0];
                        listener.onMessageSent(msgId);
                    } else if (method.getName().equals(callbackSendErrorMethodName)) {
                        PMPLog.d(TAG, callbackClassName + "." + callbackSendErrorMethodName);
                        String msgId = (String) args[0];
                        String error = (String) args[1];
                        listener.onSendError(msgId, error);
                    } else if (method.getName().equals(callbackDeviceTokenRefresh)) {
                        PMPLog.d(TAG, callbackClassName + "." + callbackDeviceTokenRefresh);
                        String newId = (String) args[0];
                        listener.onDeviceTokenRefresh(newId);
                    } else {
                        // Object's own methods (toString, hashCode, equals) are answered by this
                        // handler; invoked on the proxy they would come back here.
                        return method.invoke(this, args);
                    }
                    // Listener branches return null, as suits void callback methods.
                    return null;
                }
            });

            // The provider must declare a public initPushNotification(Activity, listener type). It
            // is looked up on the cached wrapper's class, so getInstance must have succeeded for
            // this type.
            Method initPushNotification = insMap.get(pushMessageType).clazz.getMethod(
                    PushMessageProviderClassMap.INIT_PUSH_NOTIFICATION, Activity.class, callbackClass);
            initPushNotification.invoke(insMap.get(pushMessageType).instance, activity, callback);
        } catch (Exception e) {
            // Any failure above, including a missing listener class or map key, is logged under
            // this message, and the method returns without further action.
            PMPLog.e(TAG, "No method " + PushMessageProviderClassMap.INIT_PUSH_NOTIFICATION + " found", e);
        }
    }

    /**
     * forwards onCreate to the loaded provider
     *
     * @param activity
     */
    public void onCreate(Activity activity) {
        PMPLog.i(TAG, "onCreate()");
        try {
            // Reads the provider from the static map rather than this object's fields, so it acts
            // on whichever wrapper is cached for this type.
            Method onCreate = insMap.get(pushMessageType).clazz.getMethod("onCreate", Activity.class);
            onCreate.invoke(insMap.get(pushMessageType).instance, activity);
        } catch (Exception e) {
            PMPLog.e(TAG, "No method onCreate found.\n" + e.toString(), e);
        }
    }

    /**
     * forwards onDestroy to the loaded provider and drops the cached instance
     *
     * @param activity
     */
    public void onDestroy(Activity activity) {
        PMPLog.i(TAG, "onDestroy()");
        try {
            Method onDestroy = insMap.get(pushMessageType).clazz.getMethod("onDestroy", Activity.class);
            onDestroy.invoke(insMap.get(pushMessageType).instance, activity);
        } catch (Exception e) {
            PMPLog.e(TAG, "No method onDestroy found.\n" + e.toString(), e);
        }
        // Removed even when the provider's onDestroy throws, so the next getInstance for this type
        // always constructs a new provider.
        insMap.remove(pushMessageType);
    }

    /**
     * forwards onResume to the loaded provider
     *
     * @param activity
     */
    public void onResume(Activity activity) {
        PMPLog.i(TAG, "onResume()");
        try {
            Method onResume = insMap.get(pushMessageType).clazz.getMethod("onResume", Activity.class);
            onResume.invoke(insMap.get(pushMessageType).instance, activity);
        } catch (Exception e) {
            PMPLog.e(TAG, "No method onResume found.\n" + e.toString(), e);
        }
    }

    /**
     * forwards stopWork to the loaded provider
     *
     * @param context
     */
    public void stopWork(Context context) {
        PMPLog.i(TAG, "stopWork()");
        try {
            // Unlike the lifecycle methods, this looks for a method taking Context, so a provider
            // that declares stopWork with an Activity parameter is not matched.
            Method stopWork = insMap.get(pushMessageType).clazz.getMethod("stopWork", Context.class);
            stopWork.invoke(insMap.get(pushMessageType).instance, context);
        } catch (Exception e) {
            PMPLog.e(TAG, "No method stopWork found.\n" + e.toString(), e);
        }
    }

    /**
     * Error code for failure to obtain a device token.
     */
    public static class ErrorCode {
        public static final int GET_DEVICE_TOKEN_ERROR = 601;
    }

    /**
     * App-facing callbacks; the proxy built in initPushNotification forwards the provider's
     * listener calls here, one method per mapped name.
     */
    public interface PushMessageListener {
        void onMessageReceived(String title, String message, String rawData);

        void onDeletedMessages();

        void onMessageSent(String msgId);

        void onSendError(String msgId, String error);

        void onDeviceTokenRefresh(String newId);
    }
}
