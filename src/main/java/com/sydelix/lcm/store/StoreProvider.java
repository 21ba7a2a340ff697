/*
 * Routes store and login calls from the game to a store plugin class that is picked at run time,
 * found by name and called only through reflection. getInstance reads the apiProvider from the
 * props and asks a StoreClassMap for the class name. It builds the plugin with its (Activity,
 * String) constructor and caches the wrapper per apiProvider. When nothing can be built and
 * isNoStore finds no store class, a FakeStoreProvider that simulates login is used instead. Most
 * instance methods find the delegate through the static storeInfoMap and insMap, look up a public
 * method of the same name on it, invoke it, and log and swallow any failure. Asynchronous
 * operations build a dynamic proxy of a plugin-side callback interface, whose class and method
 * names come from the same map, and forward matching calls to the listener interfaces declared
 * here.
 */
package com.sydelix.lcm.store;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class StoreProvider {
    private static final String TAG = "StoreProvider";

    /**
     * Codes delivered to listener onError calls. purchase passes four of these through unchanged
     * and reports any other code as PURCHASE_FAILURE. The fake provider reports
     * GET_CREDENTIAL_ERROR when its simulated login fails.
     */
    public static class ErrorCode {
        public static final int GET_CREDENTIAL_ERROR = 503;//获取Credential错误码
        public static final int PURCHASE_CANCEL = 1002;//用户取消
        public static final int PURCHASE_FAILURE = 1001;//购买失败
        public static final int PURCHASE_CONSUME_FAILURE = 1003;//消费失败
        public static final int PURCHASE_QUERY_INVENTORY_FAILURE = 1004;//查询库存失败
        public static final int RECOVERY_FAILURE = 2001;//补单失败
        public static final int RECOVERY_ITEM_NOT_SET = 2002;//未设置补单项
        public static final int REPAY_FAILURE = 2003;//恢复购买失败
        public static final int REPAY_NOCONSUME = 2004;//没有可恢复的未消耗订单
        public static final int GET_CREDENTIAL_GOOGLE_ACCOUNT_NOT_LOGIN = 5555;//没有登陆的google账号

    }

    public static class RecoveryResult {
        public static final int RESULT_SUCCESS = 1;
        public static final int RESULT_FAILED = 0;
    }

    /**
     * isNoStore reads every public field of this class by reflection and treats each value as an
     * apiProvider key for the class map. Any constant added here therefore becomes another
     * candidate store in that scan.
     */
    public static class StoreType {
        public static final String DEFAULT_STORE_TYPE = "DEFAULT_STORE_TYPE";
        public static final String GOOGLE = "GOOGLE";
        public static final String SAMSUNG = "SAMSUNG";
        public static final String FRIDAY = "FRIDAY";
        public static final String ZHIFANDI = "ZHIFANDI";
        public static final String LCM_A_CN = "LCM_A_CN"; //登陆中心游戏方 国内版本
        public static final String LCM_A_TW = "LCM_A_TW"; //登陆中心游戏方 台湾版本
        public static final String LCM_A_KR = "LCM_A_KR"; //登陆中心游戏方 韩国版本

    }

    /**
     * getInstance requires both keys in the props it receives. In the shown code the storeType
     * value is only logged, while the apiProvider value selects the plugin class and keys the
     * instance cache.
     */
    public static final String KEY_STORE_TYPE = "storeType";
    public static final String KEY_API_PROVIDER = "apiProvider";
    /**
     * Same text that the fake provider writes as loginMethod and appId in its simulated
     * credential.
     */
    public static final String FAKE_LOGIN_METHOD = "fakestore";

    private static final String STORE_PLUGIN_PATH = "/lcmStorePlugin/";
    private static final String STORE_PLUGIN_SUFFIX = ".apk";

    /**
     * Shared by every wrapper. It is set from the first Activity passed to getCustomClassLoader
     * and is never reset in the shown code.
     */
    private static ClassLoader loader;

    /**
     * Plugin class and plugin object for this wrapper. Only getInstance fills them in;
     * FakeStoreProvider instances keep both null.
     */
    private Class<?> clazz;
    private Object instance;
    /**
     * Static, so one props map serves all wrappers. Each successful build in getInstance replaces
     * it, and every delegated call reads the apiProvider from it to pick the insMap entry, rather
     * than using this.
     */
    private static Map<String, String> storeInfoMap;

    /**
     * Cache of wrappers keyed by apiProvider. getInstance adds entries and onDestroy removes the
     * current one.
     */
    private static Map<String, StoreProvider> insMap = new HashMap<String, StoreProvider>();

    /**
     * Read by the logout proxy when the plugin reports a logout, not when the proxy is built, so a
     * later setOnLogoutListener also redirects any proxy made earlier.
     */
    private OnLogoutListener mOnLogoutListener;
    /**
     * Created lazily by getStoreClassMap. It is queried with an apiProvider for the plugin class
     * name, and with apiProvider-plus-suffix keys for callback interface names and callback method
     * names.
     */
    private static StoreClassMap storeClassMap = null;

    /**
     * Returns the cached loader and takes it from the given Activity on first use; the apiProvider
     * argument has no effect on the result. Example: the first call with activity A stores A's
     * loader, and a later call with activity B still returns A's loader.
     */
    private static ClassLoader getCustomClassLoader(Activity context, final String apiProvider) {
        if(loader == null){
            loader = context.getClassLoader();
        }

        return loader;
    }

    /**
     * Returns the cached wrapper for the props' apiProvider, or builds one. Throws
     * IllegalArgumentException when the props lack either key. Throws StoreProviderException when
     * the plugin cannot be built and isNoStore finds a store class. Example: props {storeType:
     * GOOGLE, apiProvider: GOOGLE} with no cached entry looks up the class name for GOOGLE, loads
     * it, calls its (Activity, String) constructor with ctx and extra, and caches the wrapper
     * under GOOGLE.
     */
    public static StoreProvider getInstance(Activity ctx, Map<String, String> props, String extra) throws StoreProviderException, IllegalArgumentException {
        SLog.init(ctx);
        if (null == props || !props.containsKey(KEY_STORE_TYPE) || !props.containsKey(KEY_API_PROVIDER)) {
            SLog.e(TAG, "StoreProvider.KEY_STORE_TYPE & StoreProvider.KEY_API_PROVIDER must be put into storeInfoMap");
            throw new IllegalArgumentException("StoreProvider.KEY_STORE_TYPE & StoreProvider.KEY_API_PROVIDER must be put into storeInfoMap");
        }
        // A cache hit returns without touching storeInfoMap. Delegated calls then keep using
        // whichever props the most recent successful build stored.
        if (null != props && null != insMap && null != insMap.get(props.get(KEY_API_PROVIDER))) {
            return insMap.get(props.get(KEY_API_PROVIDER));
        } else {
            try {
                SLog.d(TAG, "apiProvider: " + props.get(KEY_API_PROVIDER));
                SLog.d(TAG, "storeType: " + props.get(KEY_STORE_TYPE));
                SLog.d(TAG, "extraJson: " + extra);

                // Any failure from here on is caught below and only printed: no class name, class
                // not found, no public (Activity, String) constructor, or a constructor that
                // throws. The check after the catch decides the outcome.
                String className = getStoreClassMap().get(props.get(KEY_API_PROVIDER));
                SLog.d(TAG, "className: " + className);

                // The class is loaded through the loader of the first Activity ever seen, so the
                // plugin class must be visible to that loader.
                Class<?> clazz = getCustomClassLoader(ctx, props.get(KEY_API_PROVIDER)).loadClass(className);
                Constructor<?> c = clazz.getConstructor(Activity.class, String.class);
                StoreProvider provider = new StoreProvider();
                // storeInfoMap is replaced only after the class and constructor are found, but
                // before the constructor runs. A constructor that throws therefore still leaves
                // these props as current.
                storeInfoMap = props;
                provider.clazz = clazz;
                provider.instance = c.newInstance(ctx, extra);
                // This put only happens after construction succeeds. No earlier step on this path
                // adds to insMap.
                insMap.put(props.get(KEY_API_PROVIDER), provider);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // An entry is missing here only when construction failed. The fake provider is used
            // only when isNoStore finds no loadable class for any StoreType value; otherwise the
            // failure becomes a StoreProviderException.
            if (!insMap.containsKey(props.get(KEY_API_PROVIDER))) {
                if(isNoStore()){
                    StoreProvider provider = new FakeStoreProvider();
                    insMap.put(props.get(KEY_API_PROVIDER), provider);
                } else {
                    throw new StoreProviderException("Can not instantiate StoreProvider.");
                }
            }
            return insMap.get(props.get(KEY_API_PROVIDER));
        }
    }

    /**
     * Lazy creation of the shared map. getInstance calls this before it can reach isNoStore, which
     * reads the field directly.
     */
    private static StoreClassMap getStoreClassMap(){
        if(storeClassMap == null){
            storeClassMap = new StoreClassMap();
        }
        return storeClassMap;
    }


    /** 判断是否为没有store,只有登陆的状况 */
    public static boolean isNoStore(){
        // Starts as true and turns false at the first StoreType value whose mapped class name
        // loads. Example: if GOOGLE maps to a class present in the app, the loop stops there and
        // returns false, so getInstance throws instead of falling back to the fake store.
        boolean isNoStore = true;
        // getFields returns only public fields, here the static String constants. Field.get
        // ignores its argument for static fields, so passing StoreType.class just reads each
        // constant.
        Field[] fields = StoreType.class.getFields();
        for(int i = 0;i < fields.length;i++){
            try {
                SLog.d(TAG, "isNoStore: i = "+i+ "==="+fields[i].getName()+"==="+fields[i].get(StoreType.class));
                String className = storeClassMap.get(fields[i].get(StoreType.class));
                SLog.d(TAG, "isNoStore: className = "+className);
                // Class.forName resolves through StoreProvider's own loader, not the cached
                // loader. An IllegalAccessException or ClassNotFoundException for one field is
                // printed and the scan moves on to the next field.
                Class<?> clazz = Class.forName(className);
                if(clazz != null){
                    isNoStore = false;
                    break;
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        return isNoStore;
    }

    /**
     * 额外功能调用
     *
     * @param ctx
     * @param cmd 命令
     */
    public void additionalFunction(Activity ctx, int cmd) {
        try {
            // The lookup asks for a boxed Integer parameter. The plugin method must declare
            // Integer rather than int to be found; the int cmd is boxed when passed to invoke.
            insMap.get(storeInfoMap.get(KEY_API_PROVIDER)).clazz.getMethod("additionalFunction", Activity.class, Integer.class).invoke(insMap.get(storeInfoMap.get(KEY_API_PROVIDER)).instance, ctx, cmd);
        } catch (Exception e) {
            SLog.e(TAG, "No method additionalFunction found.'n", e);
        }
    }

    /**
     * Returns the shared static props map. It reflects the last successful build, not necessarily
     * the props this wrapper was created with.
     */
    public Map<String, String> getStoreInfoMap() {
        return storeInfoMap;
    }

    public void hideMenubar(Activity ctx) {
        try {
            // Pattern shared by the forwarding methods below. The wrapper is found through the
            // apiProvider in storeInfoMap, then its public method is looked up by exact parameter
            // types and invoked. A missing method, a null lookup or an exception thrown by the
            // plugin is logged and otherwise ignored.
            insMap.get(storeInfoMap.get(KEY_API_PROVIDER)).clazz.getMethod("hideMenubar", Activity.class).invoke(insMap.get(storeInfoMap.get(KEY_API_PROVIDER)).instance, ctx);
        } catch (Exception e) {
            SLog.w(TAG, "No method hideMenubar found.\n" + e.toString(), e);
        }
    }

    /**
     * 判断用户是否需要实名注册
     */
    public boolean isUserNeedRealNameRegister(Activity ctx) {
        SLog.i(TAG, "isUserNeedRealNameRegister");
        // Default answer when the plugin lacks the method or the call fails. A store without this
        // method therefore reads as needing no real-name registration.
        boolean isRegester = false;
        try {
            // The plugin's result is unboxed from Boolean. A null result throws inside the try,
            // and the false default is kept.
            isRegester = (Boolean) insMap.get(storeInfoMap.get(KEY_API_PROVIDER)).clazz.getMethod("isUserNeedRealNameRegister", Activity.class).invoke(insMap.get(storeInfoMap.get(KEY_API_PROVIDER)).instance, ctx);
        } catch (Exception e) {
            SLog.w(TAG, "No method isUserNeedRealNameRegister found.\n" + e.toString(), e);
        }
        return isRegester;
    }

    public void logout(Activity ctx) {
        try {
            SLog.i(TAG, "StoreProvider  logout");
            // Nothing is returned or reported to the caller here; a failure only reaches the log.
            insMap.get(storeInfoMap.get(KEY_API_PROVIDER)).clazz.getMethod("logout", Activity.class).invoke(insMap.get(storeInfoMap.get(KEY_API_PROVIDER)).instance, ctx);
        } catch (Exception e) {
            SLog.e(TAG, "No method logout found.\n" + e.toString(), e);
        }
    }

    public void onActivityResult(Activity ctx, int requestCode, int resultCode, Intent data) {
        SLog.i(TAG, "onActivityResult()");
        try {
            // requestCode and resultCode are looked up as primitive int, so the plugin method must
            // declare int for both. invoke unboxes the boxed arguments to match.
            insMap.get(storeInfoMap.get(KEY_API_PROVIDER)).clazz.getMethod("onActivityResult", Activity.class, int.class, int.class, Intent.class).invoke(insMap.get(storeInfoMap.get(KEY_API_PROVIDER)).instance, ctx, requestCode, resultCode, data);
        } catch (Exception e) {
            SLog.e(TAG, "No method onActivityResult found.\n" + e.toString(), e);
        }
    }

    public void onConfigurationChanged(Activity ctx, Configuration newConfig) {
        SLog.i(TAG, "onConfigurationChanged()");
        try {
            insMap.get(storeInfoMap.get(KEY_API_PROVIDER)).clazz.getMethod("onConfigurationChanged", Activity.class, Configuration.class).invoke(insMap.get(storeInfoMap.get(KEY_API_PROVIDER)).instance, ctx, newConfig);
        } catch (Exception e) {
            SLog.e(TAG, "No method onConfigurationChanged found.\n" + e.toString(), e);
        }
    }

    public void onCreate(Activity ctx) {
        SLog.i(TAG, "onCreate()");
        try {
            // Each lifecycle forward needs a public plugin method with exactly the listed
            // parameter types. A plugin that omits one only produces a log line.
            insMap.get(storeInfoMap.get(KEY_API_PROVIDER)).clazz.getMethod("onCreate", Activity.class).invoke(insMap.get(storeInfoMap.get(KEY_API_PROVIDER)).instance, ctx);
        } catch (Exception e) {
            SLog.e(TAG, "No method onCreate found.\n" + e.toString(), e);
        }
    }

    public void onDestroy(Activity ctx) {
        SLog.i(TAG, "onDestroy()");
        try {
            insMap.get(storeInfoMap.get(KEY_API_PROVIDER)).clazz.getMethod("onDestroy", Activity.class).invoke(insMap.get(storeInfoMap.get(KEY_API_PROVIDER)).instance, ctx);
        } catch (Exception e) {
            SLog.e(TAG, "No method onDestroy found.\n" + e.toString(), e);
        }
        // Runs even when the plugin call failed. It drops the cached wrapper, so the next
        // getInstance for this apiProvider constructs a new plugin object; storeInfoMap is left as
        // it was.
        insMap.remove(storeInfoMap.get(KEY_API_PROVIDER));
    }

    public void onNewIntent(Intent intent) {
        SLog.i(TAG, "onNewIntent()");
        try {
            // Unlike the other lifecycle forwards, this one passes no Activity. It matches a
            // plugin method whose only parameter is an Intent.
            insMap.get(storeInfoMap.get(KEY_API_PROVIDER)).clazz.getMethod("onNewIntent", Intent.class).invoke(insMap.get(storeInfoMap.get(KEY_API_PROVIDER)).instance, intent);
        } catch (Exception e) {
            SLog.e(TAG, "No method onNewIntent found.\n" + e.toString(), e);
        }
    }

    public void onPause(Activity activity) {
        SLog.i(TAG, "onPause()");
        try {
            insMap.get(storeInfoMap.get(KEY_API_PROVIDER)).clazz.getMethod("onPause", Activity.class).invoke(insMap.get(storeInfoMap.get(KEY_API_PROVIDER)).instance, activity);
        } catch (Exception e) {
            SLog.e(TAG, "No method onPause found.\n" + e.toString(), e);
        }
    }

    public void onRequestPermissionsResult(Activity ctx, int requestCode, String permissions[], int[] grantResults) {
        SLog.i(TAG, "onRequestPermissionsResult()");
        try {
            // The String[] and int[] arguments are passed as single elements of the varargs call,
            // so each array reaches the plugin as one argument.
            insMap.get(storeInfoMap.get(KEY_API_PROVIDER)).clazz.getMethod("onRequestPermissionsResult", Activity.class, int.class, String[].class, int[].class)
                    .invoke(insMap.get(storeInfoMap.get(KEY_API_PROVIDER)).instance, ctx, requestCode, permissions, grantResults);
        } catch (Exception e) {
            SLog.e(TAG, "No method onRequestPermissionsResult found.\n" + e.toString(), e);
        }
    }

    public void onRestart(Activity activity) {
        SLog.i(TAG, "onRestart()");
        try {
            insMap.get(storeInfoMap.get(KEY_API_PROVIDER)).clazz.getMethod("onRestart", Activity.class).invoke(insMap.get(storeInfoMap.get(KEY_API_PROVIDER)).instance, activity);
        } catch (Exception e) {
            SLog.e(TAG, "No method onRestart found.\n" + e.toString(), e);
        }
    }

    public void onResume(Activity activity) {
        SLog.i(TAG, "onResume()");
        try {
            insMap.get(storeInfoMap.get(KEY_API_PROVIDER)).clazz.getMethod("onResume", Activity.class).invoke(insMap.get(storeInfoMap.get(KEY_API_PROVIDER)).instance, activity);
        } catch (Exception e) {
            SLog.e(TAG, "No method onResume found.\n" + e.toString(), e);
        }
    }

    public void onStop(Activity activity) {
        SLog.i(TAG, "onStop()");
        try {
            insMap.get(storeInfoMap.get(KEY_API_PROVIDER)).clazz.getMethod("onStop", Activity.class).invoke(insMap.get(storeInfoMap.get(KEY_API_PROVIDER)).instance, activity);
        } catch (Exception e) {
            SLog.w(TAG, "No method onStop found.\n" + e.toString(), e);
        }
    }

    public void setExtra(Activity ctx, String key, String extra) {
        try {
            // Passes key and extra through as given. The plugin method must take (Activity,
            // String, String).
            insMap.get(storeInfoMap.get(KEY_API_PROVIDER)).clazz.getMethod("setExtra", Activity.class, String.class, String.class).invoke(insMap.get(storeInfoMap.get(KEY_API_PROVIDER)).instance, ctx, key, extra);
        } catch (Exception e) {
            SLog.w(TAG, "No method setExtra found.\n" + e.toString(), e);
        }
    }

    /**
     * 设置用户退出回调接口
     *
     * @param ctx
     */
    public void setOnLogoutListener(Activity ctx,OnLogoutListener mOnLogoutListener) {
        try {
            SLog.i(TAG, "StoreProvider  setOnLogoutListener");
            // Stored before the proxy exists. The proxy reads this field each time a logout
            // arrives.
            this.mOnLogoutListener = mOnLogoutListener;
            // Names come from the class map under apiProvider+"OnLogoutListener" and
            // apiProvider+"onLogout". For apiProvider GOOGLE the keys are GOOGLEOnLogoutListener
            // and GOOGLEonLogout.
            final String onLogoutListener = getStoreClassMap().get(storeInfoMap.get(KEY_API_PROVIDER) + "OnLogoutListener");
            final String onLogout = getStoreClassMap().get(storeInfoMap.get(KEY_API_PROVIDER) + "onLogout");
            SLog.i(TAG, "callbackClassName        :" + onLogoutListener);
            SLog.i(TAG, "callbackClassLogoutName  :" + onLogout);

            ClassLoader cl = getCustomClassLoader(ctx, storeInfoMap.get(KEY_API_PROVIDER));
            // The interface is resolved with Class.forName through StoreProvider's own loader,
            // while the proxy is defined in the cached loader. getMethod then needs the plugin's
            // setOnLogoutListener to declare exactly this interface as its second parameter.
            Class<?> cb = Class.forName(onLogoutListener);

            Object callback = Proxy.newProxyInstance(cl, new Class<?>[]{cb},
                    new InvocationHandler() {

                        @Override
                        public Object invoke(Object o, Method method, Object[] objects) throws Throwable {
                            SLog.i(TAG, onLogoutListener + "." + method.getName());
                            SLog.i(TAG, "methodName:" + method.getName());
                            // Only a call whose method name equals the mapped name reaches the app
                            // listener. The first argument becomes the user id when it is a
                            // String; otherwise null is passed.
                            if (method.getName().equals(onLogout)) {
                                String userId = null;
                                if (null != objects && objects.length > 0) {
                                    if (objects[0] instanceof String) {
                                        userId = (String) objects[0];
                                    }
                                }
                                SLog.i(TAG, onLogout + ": " + userId);
                                // With no app listener set, the logout callback only logs.
                                if (StoreProvider.this.mOnLogoutListener != null) {
                                    StoreProvider.this.mOnLogoutListener.onLogout(userId);
                                }
                                return null;
                            } else {
                                SLog.i(TAG, "methodName is error!");
                                return method.invoke(o, objects);
                            }
                        }
                    });

            insMap.get(storeInfoMap.get(KEY_API_PROVIDER)).clazz
                    .getMethod("setOnLogoutListener",
                            Activity.class, cb).
                    invoke(insMap.get(storeInfoMap.get(KEY_API_PROVIDER)).instance, ctx, callback);

        } catch (Exception e) {
            SLog.w(TAG, "No method setOnLogoutListener found.\n" + e.toString(), e);
        }
    }

    /**
     * Receives the user id from the plugin's logout callback, or null when the first argument was
     * absent or not a String.
     */
    public interface OnLogoutListener{
        public void onLogout(String userId);
    }

    public void showMenubar(Activity ctx, int gravity) {
        try {
            // Looked up with Integer.class, as in additionalFunction. A plugin that declares
            // gravity as int does not match, and the call is only logged.
            insMap.get(storeInfoMap.get(KEY_API_PROVIDER)).clazz.getMethod("showMenubar", Activity.class, Integer.class).invoke(insMap.get(storeInfoMap.get(KEY_API_PROVIDER)).instance, ctx, gravity);
        } catch (Exception e) {
            SLog.w(TAG, "No method showMenubar found.\n" + e.toString(), e);
        }
    }

    public void showMenubar(Activity ctx) {
        try {
            insMap.get(storeInfoMap.get(KEY_API_PROVIDER)).clazz.getMethod("showMenubar", Activity.class).invoke(insMap.get(storeInfoMap.get(KEY_API_PROVIDER)).instance, ctx);
        } catch (Exception e) {
            SLog.w(TAG, "No method showMenubar found.\n" + e.toString(), e);
        }
    }

    public void storeTrack(Activity activity, String paymentDetailInfo) {
        try {
            insMap.get(storeInfoMap.get(KEY_API_PROVIDER)).clazz.getMethod("storeTrack", Activity.class, String.class).invoke(insMap.get(storeInfoMap.get(KEY_API_PROVIDER)).instance, activity, paymentDetailInfo);
        } catch (Exception e) {
            SLog.w(TAG, "No method storeTrack found. If your store do not need resending tracking, ignore it.\n" + e.toString(), e);
        }
    }

    public void storeRecovery(Activity activity, List<String> orderid, final OnStoreRecovery osr) {
        try {
            // Three names come from the class map: the callback interface under
            // apiProvider+"RecoveryCallback", and its success and error method names under the
            // RecoveryCallbackSuccess and RecoveryCallbackError suffixes. storeNewRecovery reads
            // the same three keys.
            final String recoveryCallback = getStoreClassMap().get(storeInfoMap.get(KEY_API_PROVIDER) + "RecoveryCallback");
            SLog.d(TAG, recoveryCallback);
            final String onRecoverySuccessFinish = getStoreClassMap().get(storeInfoMap.get(KEY_API_PROVIDER) + "RecoveryCallbackSuccess");
            final String onRecoveryError = getStoreClassMap().get(storeInfoMap.get(KEY_API_PROVIDER) + "RecoveryCallbackError");

            ClassLoader cl = getCustomClassLoader(activity, storeInfoMap.get(KEY_API_PROVIDER));
            // The callback interface is loaded through the cached loader, the same loader that
            // defines the proxy below.
            Class<?> cb = cl.loadClass(recoveryCallback);

            Object callback = java.lang.reflect.Proxy.newProxyInstance(cl, new Class<?>[]{cb},
                    new InvocationHandler() {

                        @Override
                        public Object invoke(Object o, Method method, Object[] objects) throws Throwable {
                            // Success expects a JSONObject as the first argument. Error expects an
                            // Integer code and a String message, which go to the listener
                            // unchanged, without the remapping purchase applies.
                            if (method.getName().equals(onRecoverySuccessFinish)) {
                                SLog.d(TAG, recoveryCallback + "." + onRecoverySuccessFinish);
                                JSONObject re = (JSONObject) objects[0];
                                osr.onFinish(re);
                                return null;
                            } else if (method.getName().equals(onRecoveryError)) {
                                SLog.d(TAG, recoveryCallback + "." + onRecoveryError);
                                int i = (Integer) objects[0];
                                String str = (String) objects[1];
                                osr.onError(i, str);
                                return null;
                            } else {
                                return method.invoke(o, objects);
                            }

                        }
                    });

            // The plugin method must take (Activity, List, callback interface). orderid is passed
            // on as given.
            insMap.get(storeInfoMap.get(KEY_API_PROVIDER)).clazz.getMethod("storeRecovery", Activity.class, List.class, cb).invoke(insMap.get(storeInfoMap.get(KEY_API_PROVIDER)).instance, activity, orderid, callback);
        } catch (Exception e) {
            SLog.w(TAG, "No method storeRecovery found. If your store do not need to do recovery, ignore it.\n" + e.toString(), e);
        }
    }

    public void storeNewRecovery(Activity activity, JSONObject productMap, final OnStoreRecovery osr) {
        try {
            // Same callback wiring as storeRecovery, but the plugin method is storeNewRecovery and
            // receives a JSONObject product map instead of an order id list.
            final String recoveryCallback = getStoreClassMap().get(storeInfoMap.get(KEY_API_PROVIDER) + "RecoveryCallback");
            SLog.d(TAG, recoveryCallback);
            final String onRecoverySuccessFinish = getStoreClassMap().get(storeInfoMap.get(KEY_API_PROVIDER) + "RecoveryCallbackSuccess");
            final String onRecoveryError = getStoreClassMap().get(storeInfoMap.get(KEY_API_PROVIDER) + "RecoveryCallbackError");

            ClassLoader cl = getCustomClassLoader(activity, storeInfoMap.get(KEY_API_PROVIDER));
            Class<?> cb = cl.loadClass(recoveryCallback);

            Object callback = java.lang.reflect.Proxy.newProxyInstance(cl, new Class<?>[]{cb},
                    new InvocationHandler() {

                        @Override
                        public Object invoke(Object o, Method method, Object[] objects) throws Throwable {
                            if (method.getName().equals(onRecoverySuccessFinish)) {
                                SLog.d(TAG, recoveryCallback + "." + onRecoverySuccessFinish);
                                JSONObject re = (JSONObject) objects[0];
                                osr.onFinish(re);
                                return null;
                            } else if (method.getName().equals(onRecoveryError)) {
                                SLog.d(TAG, recoveryCallback + "." + onRecoveryError);
                                int i = (Integer) objects[0];
                                String str = (String) objects[1];
                                osr.onError(i, str);
                                return null;
                            } else {
                                return method.invoke(o, objects);
                            }

                        }
                    });

            insMap.get(storeInfoMap.get(KEY_API_PROVIDER)).clazz.getMethod("storeNewRecovery", Activity.class, JSONObject.class, cb).invoke(insMap.get(storeInfoMap.get(KEY_API_PROVIDER)).instance, activity, productMap, callback);
        } catch (Exception e) {
            SLog.w(TAG, "No method storeRecovery found. If your store do not need to do recovery, ignore it.\n" + e.toString(), e);
        }
    }

    public void storeRePay(Activity activity, List<String> orderid, final OnStoreRepay osr) {
        try {
            // Keys use the RepayCallback suffixes. The plugin method looked up below is named
            // storeRepay, with a lowercase p.
            final String repayCallback = getStoreClassMap().get(storeInfoMap.get(KEY_API_PROVIDER) + "RepayCallback");
            SLog.d(TAG, repayCallback);
            final String onRepaySuccess = getStoreClassMap().get(storeInfoMap.get(KEY_API_PROVIDER) + "RepayCallbackSuccess");
            final String onRepayError = getStoreClassMap().get(storeInfoMap.get(KEY_API_PROVIDER) + "RepayCallbackError");

            ClassLoader cl = getCustomClassLoader(activity, storeInfoMap.get(KEY_API_PROVIDER));
            Class<?> cb = cl.loadClass(repayCallback);

            Object callback = java.lang.reflect.Proxy.newProxyInstance(cl, new Class<?>[]{cb},
                    new InvocationHandler() {

                        @Override
                        public Object invoke(Object o, Method method, Object[] objects) throws Throwable {
                            // Success forwards a JSONObject to onSuccess; error forwards the code
                            // and message unchanged.
                            if (method.getName().equals(onRepaySuccess)) {
                                SLog.d(TAG, repayCallback + "." + onRepaySuccess);
                                JSONObject json = (JSONObject) objects[0];
                                osr.onSuccess(json);
                                return null;
                            } else if (method.getName().equals(onRepayError)) {
                                SLog.d(TAG, repayCallback + "." + onRepayError);
                                int i = (Integer) objects[0];
                                String str = (String) objects[1];
                                osr.onError(i, str);
                                return null;
                            } else {
                                return method.invoke(o, objects);
                            }

                        }
                    });

            insMap.get(storeInfoMap.get(KEY_API_PROVIDER)).clazz.getMethod("storeRepay", Activity.class, List.class, cb).invoke(insMap.get(storeInfoMap.get(KEY_API_PROVIDER)).instance, activity, orderid, callback);
        } catch (Exception e) {
            SLog.w(TAG, "No method storeRepay found. If your store do not need to do recovery, ignore it.\n" + e.toString(), e);
        }
    }

    public void consume(Activity activity, JSONObject orderinfo, String consumePayload, final OnConsume oc) {
        try {
            // Keys use the ConsumeCallback suffixes for the interface and its two method names.
            final String consumeCallback = getStoreClassMap().get(storeInfoMap.get(KEY_API_PROVIDER) + "ConsumeCallback");
            SLog.d(TAG, consumeCallback);
            final String onConsumeSuccess = getStoreClassMap().get(storeInfoMap.get(KEY_API_PROVIDER) + "ConsumeCallbackSuccess");
            final String onConsumeError = getStoreClassMap().get(storeInfoMap.get(KEY_API_PROVIDER) + "ConsumeCallbackError");


            ClassLoader cl = getCustomClassLoader(activity, storeInfoMap.get(KEY_API_PROVIDER));
            Class<?> cb = cl.loadClass(consumeCallback);

            Object callback = java.lang.reflect.Proxy.newProxyInstance(cl, new Class<?>[]{cb},
                    new InvocationHandler() {
                        @Override
                        public Object invoke(Object o, Method method, Object[] objects) throws Throwable {
                            // Both outcomes discard the arguments the plugin passes, so the app
                            // listener only learns whether consumption completed or failed.
                            if (method.getName().equals(onConsumeSuccess)) {
                                oc.onConsumeComplete();
                                return null;
                            } else if (method.getName().equals(onConsumeError)) {
                                oc.onConsumeError();
                                return null;
                            } else {
                                return method.invoke(o, objects);
                            }

                        }
                    });

            // The plugin method must take (Activity, JSONObject, String, callback interface), with
            // the consume payload as the String.
            insMap.get(storeInfoMap.get(KEY_API_PROVIDER)).clazz.getMethod("consume", Activity.class, JSONObject.class, String.class, cb).invoke(insMap.get(storeInfoMap.get(KEY_API_PROVIDER)).instance, activity, orderinfo, consumePayload, callback);
        } catch (Exception e) {
            SLog.e(TAG, "No method consume found.\n" + e.toString(), e);
        }
    }

    public void purchase(Activity activity, JSONObject productinfo, final OnPurchase op) {
        try {
            // Keys use the PurchaseCallback suffixes for the interface and its success and error
            // method names.
            final String purchaseCallback = getStoreClassMap().get(storeInfoMap.get(KEY_API_PROVIDER) + "PurchaseCallback");
            SLog.d(TAG, purchaseCallback);
            final String onPurchaseSuccess = getStoreClassMap().get(storeInfoMap.get(KEY_API_PROVIDER) + "PurchaseCallbackSuccess");
            final String onPurchaseError = getStoreClassMap().get(storeInfoMap.get(KEY_API_PROVIDER) + "PurchaseCallbackError");


            ClassLoader cl = getCustomClassLoader(activity, storeInfoMap.get(KEY_API_PROVIDER));
            Class<?> cb = cl.loadClass(purchaseCallback);

            Object callback = java.lang.reflect.Proxy.newProxyInstance(cl, new Class<?>[]{cb},
                    new InvocationHandler() {

                        @Override
                        public Object invoke(Object o, Method method, Object[] objects) throws Throwable {
                            // Success hands the first argument, cast to JSONObject, to onComplete.
                            if (method.getName().equals(onPurchaseSuccess)) {
                                SLog.d(TAG, purchaseCallback + "." + onPurchaseSuccess);
                                JSONObject resp = (JSONObject) objects[0];
                                op.onComplete(resp);
                                return null;
                            } else if (method.getName().equals(onPurchaseError)) {
                                SLog.d(TAG, purchaseCallback + "." + onPurchaseError);
                                int i = (Integer) objects[0];
                                SLog.d(TAG, "ErrorCode passed from the specified store provider is : " + i);
                                String str = (String) objects[1];
                                // 未知的错误码统一按购买失败处理
                                if (i == ErrorCode.PURCHASE_CANCEL || i == ErrorCode.PURCHASE_CONSUME_FAILURE ||
                                        i == ErrorCode.PURCHASE_QUERY_INVENTORY_FAILURE || i==ErrorCode.GET_CREDENTIAL_GOOGLE_ACCOUNT_NOT_LOGIN) {
                                    op.onError(i, str);
                                } else {
                                    // Example: code 1002 from the plugin reaches onError as 1002.
                                    // A code of 7, or the plugin's own 1001, arrives as 1001. The
                                    // message string is kept in every case.
                                    op.onError(ErrorCode.PURCHASE_FAILURE, str);
                                }
                                return null;
                            } else {
                                return method.invoke(o, objects);
                            }

                        }
                    });

            // The plugin's purchase must accept (Activity, JSONObject, callback interface). If the
            // lookup or the invoke fails, op hears nothing and only the log records it.
            insMap.get(storeInfoMap.get(KEY_API_PROVIDER)).clazz.getMethod("purchase", Activity.class, JSONObject.class, cb).invoke(insMap.get(storeInfoMap.get(KEY_API_PROVIDER)).instance, activity, productinfo, callback);
        } catch (Exception e) {
            SLog.e(TAG, "No method purchase found.\n" + e.toString(), e);
        }
    }

    /**
     * 执行实名注册流程
     *
     * @param activity 调用者Activity
     * @param orl      实名回调，用于通知各类情况
     */
    public void doRealNameAuth(Activity activity, final OnRealNameListener orl) {
        SLog.i(TAG, "doRealNameAuth");
        try {
            // Keys apiProvider+"OnRealNameListener" and apiProvider+"onComplete" name the plugin's
            // interface and its completion method.
            final String onRealNameListener = getStoreClassMap().get(storeInfoMap.get(KEY_API_PROVIDER) + "OnRealNameListener");
            final String onComplete = getStoreClassMap().get(storeInfoMap.get(KEY_API_PROVIDER) + "onComplete");
            SLog.i(TAG, "callbackClassName        :" + onRealNameListener);
            SLog.i(TAG, "callbackClassQuitName  :" + onComplete);

            // Class.forName uses StoreProvider's loader. The proxy below uses the static loader
            // field directly rather than getCustomClassLoader, and getInstance sets that field
            // before it loads a plugin class.
            Class<?> cb = Class.forName(onRealNameListener);

            Object callback = Proxy.newProxyInstance(loader, new Class<?>[]{cb},
                    new InvocationHandler() {

                        @Override
                        public Object invoke(Object o, Method method, Object[] objects) throws Throwable {
                            SLog.i(TAG, onRealNameListener + "." + method.getName());
                            SLog.i(TAG, "methodName:" + method.getName());
                            // Arguments are read by position as user id, Integer code and String
                            // result. The defaults are null, 0 and an empty string when a position
                            // holds another type.
                            if (method.getName().equals(onComplete)) {
                                String userId = null;
                                String result = "";
                                int code = 0;
                                if (null != objects && objects.length > 0) {
                                    if (objects[0] instanceof String) {
                                        userId = (String) objects[0];
                                    }
                                    if (objects[1] instanceof Integer) {
                                        code = (Integer) objects[1];
                                    }
                                    if (objects[2] instanceof String) {
                                        result = (String) objects[2];
                                    }

                                }
                                // A null listener is logged instead of called, so the plugin's
                                // callback still returns normally.
                                if (null != orl) {
                                    orl.onComplete(userId, code, result);
                                } else {
                                    SLog.e(TAG, "OnRealNameListener callback is null.");
                                }
                                return null;
                            } else {
                                SLog.i(TAG, "methodName is error!");
                                return method.invoke(o, objects);
                            }
                        }
                    });

            insMap.get(storeInfoMap.get(KEY_API_PROVIDER)).clazz.getMethod("doRealNameAuth", Activity.class, cb)
                    .invoke(insMap.get(storeInfoMap.get(KEY_API_PROVIDER)).instance, activity, callback);
        } catch (Exception e) {
            SLog.w(TAG, "No method doRealNameAuth found.\n" + e.toString(), e);
        }

    }

    public void getStoreAccount(Activity activity, final OnGetStoreAccount ogcc) {
        try {
            // Keys use the StoreAccountCallback suffixes for the interface and its success and
            // error method names.
            final String storeAccountCallback = getStoreClassMap().get(storeInfoMap.get(KEY_API_PROVIDER) + "StoreAccountCallback");
            SLog.d(TAG, storeAccountCallback);
            final String onGetStoreAccountSuccess = getStoreClassMap().get(storeInfoMap.get(KEY_API_PROVIDER) + "StoreAccountCallbackSuccess");
            final String onGetStoreAccountError = getStoreClassMap().get(storeInfoMap.get(KEY_API_PROVIDER) + "StoreAccountCallbackError");


            ClassLoader cl = getCustomClassLoader(activity, storeInfoMap.get(KEY_API_PROVIDER));
            Class<?> cb = cl.loadClass(storeAccountCallback);

            Object callback = java.lang.reflect.Proxy.newProxyInstance(cl, new Class<?>[]{cb},
                    new InvocationHandler() {

                        @Override
                        public Object invoke(Object o, Method method, Object[] objects) throws Throwable {
                            // Success casts three arguments to String and passes them to onSuccess
                            // in order as type, id and extra.
                            if (method.getName().equals(onGetStoreAccountSuccess)) {
                                SLog.d(TAG, storeAccountCallback + "." + onGetStoreAccountSuccess);
                                String type = (String) objects[0];
                                String id = (String) objects[1];
                                String extra = (String) objects[2];
                                ogcc.onSuccess(type, id, extra);
                                return null;
                            } else if (method.getName().equals(onGetStoreAccountError)) {
                                SLog.d(TAG, storeAccountCallback + "." + onGetStoreAccountError);
                                int i = (Integer) objects[0];
                                String err = (String) objects[1];
                                ogcc.onError(i, err);
                                return null;
                            } else {
                                return method.invoke(o, objects);
                            }

                        }
                    });

            insMap.get(storeInfoMap.get(KEY_API_PROVIDER)).clazz.getMethod("getStoreAccount", Activity.class, cb).invoke(insMap.get(storeInfoMap.get(KEY_API_PROVIDER)).instance, activity, callback);
        } catch (Exception e) {
            SLog.e(TAG, "No method getStoreAccount found.\n" + e.toString(), e);
        }
    }

    public void getStoreCredential(Activity activity, final OnGetCredential ogc) {
        try {
            // Keys use the StoreCredentialCallback suffixes for the interface and its success and
            // error method names.
            final String getCredentialCallback = getStoreClassMap().get(storeInfoMap.get(KEY_API_PROVIDER) + "StoreCredentialCallback");
            final String onGetCredentialSuccess = getStoreClassMap().get(storeInfoMap.get(KEY_API_PROVIDER) + "StoreCredentialCallbackSuccess");
            final String onGetCredentialError = getStoreClassMap().get(storeInfoMap.get(KEY_API_PROVIDER) + "StoreCredentialCallbackError");

            ClassLoader cl = getCustomClassLoader(activity, storeInfoMap.get(KEY_API_PROVIDER));
            Class<?> cb = cl.loadClass(getCredentialCallback);

            Object callback = java.lang.reflect.Proxy.newProxyInstance(cl, new Class<?>[]{cb},
                    new InvocationHandler() {

                        @Override
                        public Object invoke(Object o, Method method, Object[] objects) throws Throwable {
                            // Success maps two String arguments onto onGetToken(type, id). Error
                            // maps an Integer code and a String message onto onError.
                            if (method.getName().equals(onGetCredentialSuccess)) {
                                SLog.d(TAG, getCredentialCallback + "." + onGetCredentialSuccess);
                                String type = (String) objects[0];
                                String id = (String) objects[1];
                                ogc.onGetToken(type, id);
                                return null;
                            } else if (method.getName().equals(onGetCredentialError)) {
                                SLog.d(TAG, getCredentialCallback + "." + onGetCredentialError);
                                int i = (Integer) objects[0];
                                String err = (String) objects[1];
                                ogc.onError(i, err);
                                return null;
                            } else {
                                return method.invoke(o, objects);
                            }

                        }
                    });

            // ogc is only reached through the plugin. If this lookup or call fails, no callback is
            // made.
            insMap.get(storeInfoMap.get(KEY_API_PROVIDER)).clazz.getMethod("getStoreCredential", Activity.class, cb).invoke(insMap.get(storeInfoMap.get(KEY_API_PROVIDER)).instance, activity, callback);
        } catch (Exception e) {
            SLog.e(TAG, "No method getStoreCredential found.\n" + e.toString(), e);
        }
    }

    /**
     * doRealNameAuth passes the user id as the first argument, named type here, followed by the
     * code and the result string.
     */
    public interface OnRealNameListener {
        public abstract void onComplete(String type, int code, String msg);
    }

    /**
     * onError receives PURCHASE_CANCEL, PURCHASE_CONSUME_FAILURE, PURCHASE_QUERY_INVENTORY_FAILURE
     * or GET_CREDENTIAL_GOOGLE_ACCOUNT_NOT_LOGIN as sent, and PURCHASE_FAILURE for any other code.
     */
    public interface OnPurchase {
        public abstract void onComplete(JSONObject resp);

        public abstract void onError(int i, String msg);
    }

    /**
     * Carries no data, because consume discards the plugin's callback arguments.
     */
    public interface OnConsume {
        public abstract void onConsumeComplete();

        public abstract void onConsumeError();
    }

    /**
     * The fake provider's success passes two JSON strings: an order object as type, and a consumer
     * object holding loginMethod and credential as id.
     */
    public interface OnGetCredential {
        public abstract void onGetToken(String type, String id);

        public abstract void onError(int i, String msg);
    }

    public interface OnGetStoreAccount {
        public abstract void onSuccess(String type, String id, String extra);

        public abstract void onError(int i, String msg);
    }

    public interface OnStoreRecovery {
        public abstract void onFinish(JSONObject result);

        public abstract void onError(int i, String msg);
    }

    public interface OnStoreRepay {
        public abstract void onSuccess(JSONObject result);

        public abstract void onError(int i, String msg);
    }

    /**
     * quit calls onQuitComplete with the plugin's first String argument. It passes null when that
     * argument is absent or not a String, or when the delegation itself fails.
     */
    public interface OnQuitListener {
        public void onQuitComplete(String msg);//退出结束
    }

    /**
     * 执行退出流程，结束后通过回调通知
     *
     * @param ctx
     */
    public void quit(Activity ctx, final OnQuitListener olqs) {
        try {
            SLog.i(TAG, "StoreProvider  quit");
            // The keys join the apiProvider with a full interface name. For apiProvider "GOOGLE"
            // they are "GOOGLEcom.sydelix.lcm.store.dena.OnQuitListener" and
            // "GOOGLEonQuitComplete".
            final String onQuitListener = getStoreClassMap().get(storeInfoMap.get(KEY_API_PROVIDER) + "com.sydelix.lcm.store.dena.OnQuitListener");
            final String onQuitComplete = getStoreClassMap().get(storeInfoMap.get(KEY_API_PROVIDER) + "onQuitComplete");
            SLog.i(TAG, "callbackClassName        :" + onQuitListener);
            SLog.i(TAG, "callbackClassQuitName  :" + onQuitComplete);

            // Called only to make sure the static loader field is set before the proxy below uses
            // it; the returned loader is ignored.
            getCustomClassLoader(ctx, storeInfoMap.get(KEY_API_PROVIDER));
            // Resolved through StoreProvider's own loader, as in setOnLogoutListener.
            Class<?> cb = Class.forName(onQuitListener);

            Object callback = Proxy.newProxyInstance(loader, new Class<?>[]{cb},
                    new InvocationHandler() {

                        @Override
                        public Object invoke(Object o, Method method, Object[] objects) throws Throwable {
                            SLog.i(TAG, onQuitListener + "." + method.getName());
                            SLog.i(TAG, "methodName:" + method.getName());
                            if (method.getName().equals(onQuitComplete)) {
                                String userId = null;
                                if (null != objects && objects.length > 0) {
                                    if (objects[0] instanceof String) {
                                        userId = (String) objects[0];
                                    }

                                }
                                SLog.i(TAG, onQuitComplete + ": " + userId);

                                // olqs must be non-null, since it is called directly here and
                                // again in the catch block below.
                                olqs.onQuitComplete(userId);
                                return null;
                            } else {
                                SLog.i(TAG, "methodName is error!");
                                return method.invoke(o, objects);
                            }
                        }
                    });

            insMap.get(storeInfoMap.get(KEY_API_PROVIDER)).clazz
                    .getMethod("quit",
                            Activity.class, cb).
                    invoke(insMap.get(storeInfoMap.get(KEY_API_PROVIDER)).instance, ctx, callback);

        } catch (Exception e) {
            SLog.e(TAG, "No method quit found.\n" + e.toString(), e);
            // Any failure, including a plugin without a public quit(Activity, interface) method,
            // still ends the flow with a null completion. The caller therefore does not wait for a
            // callback that never comes.
            olqs.onQuitComplete(null);

        }
    }

    /**
     * Used by getInstance when no store class can be loaded. It overrides only these five methods
     * with local behaviour; its other methods still go through the parent's reflective delegation.
     */
    public static class FakeStoreProvider extends StoreProvider {
        /**
         * No plugin object exists, so the lifecycle hooks overridden here do nothing.
         */
        @Override
        public void onCreate(Activity ctx) {

        }

        @Override
        public void getStoreAccount(Activity activity, OnGetStoreAccount account) {
            // Answers at once on the caller's thread with "1" for type, id and extra.
            account.onSuccess("1", "1", "1");
        }

        @Override
        public void getStoreCredential(Activity activity, final OnGetCredential ogc) {
            SLog.d(TAG, "FakeStoreProvider >> getStoreCredential()");
            // Shows a two-button dialog on the given Activity. The listener is called only when a
            // button is pressed, and that happens on the UI thread.
            new AlertDialog.Builder(activity)
                    .setTitle("Login with non-store!")
                    .setMessage("Please choose one way to simulate.")
                    .setPositiveButton("Simulate Success", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int which) {
                            // Builds the type argument as a JSON object with the single key from.
                            // The id argument becomes {loginMethod: fakestore, credential: {appId:
                            // fakestore}}, and both are passed on as strings.
                            Map<String, String> orderMap = new HashMap<>();
                            orderMap.put("from", "");
                            JSONObject orderInfo = new JSONObject(orderMap);

                            Map<String, Object> consumerMap = new HashMap<>();
                            Map<String, String> credentialMap = new HashMap<>();
                            credentialMap.put("appId", "fakestore");
                            consumerMap.put("loginMethod", "fakestore");
                            consumerMap.put("credential", new JSONObject(credentialMap));
                            JSONObject consumerInfo = new JSONObject(consumerMap);

                            ogc.onGetToken(orderInfo.toString(), consumerInfo.toString());
                        }
                    })
                    .setNegativeButton("Simulate Failure", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // Failure reports GET_CREDENTIAL_ERROR, 503, with a fixed message.
                            ogc.onError(ErrorCode.GET_CREDENTIAL_ERROR, "Get fake store credential error.");
                        }
                    }).show();
        }

        /**
         * Skips both the plugin call and the insMap removal that the parent performs, so the fake
         * wrapper stays cached for its apiProvider.
         */
        @Override
        public void onDestroy(Activity ctx) {

        }

        @Override
        public void onPause(Activity activity) {

        }
    }

}
