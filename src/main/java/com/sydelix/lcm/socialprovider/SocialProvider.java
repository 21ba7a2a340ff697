package com.sydelix.lcm.socialprovider;

import android.app.Activity;
import android.content.Intent;

import com.sydelix.lcm.socialprovider.facebook.SPLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Loads a social provider class by reflection and forwards calls to it. Each provider takes its
 * own OnGetSocialAccount interface, so a proxy of that interface forwards its results to this
 * class's OnGetSocialAccount. Callers cache the instances (LCMApplication's social providers).
 */
public class SocialProvider {
    private static final String TAG = SocialProvider.class.getSimpleName();

    /**
     * Suffix of the key naming a provider's callback interface, e.g. "facebookCallback".
     */
    public static final String CALLBACK = "Callback";
    /**
     * Every provider's callback interface has these two methods.
     */
    public static final String CALLBACK_SUCCESS = "onGetSocialAccountSuccess";
    public static final String CALLBACK_ERROR = "onGetSocialAccountError";

    private static Map<String, String> socialProviderClassMap = null;

    private Object instance = null;
    private Class<?> clazz = null;
    private String socialType = null;

    /**
     * @param activity   the Activity handed to the provider's constructor
     * @param socialType key of the provider in the class map ("facebook", "line", "cellphone")
     * @return a new SocialProvider, or null if the type is unknown or the provider can not be
     * created
     */
    public static SocialProvider getInstance(Activity activity, String socialType) {
        try {
            String className = getSocialProviderClassMap().get(socialType);
            SPLog.d(TAG, "className=" + className);
            Class<?> cls = Class.forName(className);
            // The provider class must have a public constructor that takes an Activity.
            Constructor<?> ctor = cls.getConstructor(Activity.class);

            SocialProvider socialProvider = new SocialProvider();
            socialProvider.socialType = socialType;
            socialProvider.clazz = cls;
            socialProvider.instance = ctor.newInstance(activity);
            return socialProvider;
        } catch (Exception e) {
            SPLog.e(TAG, "Can not instantiate social provider of type " + socialType, e);
        }
        return null;
    }

    private static Map<String, String> getSocialProviderClassMap() {
        if (socialProviderClassMap == null) {
            socialProviderClassMap = new HashMap<String, String>();
            socialProviderClassMap.put("facebook", "com.sydelix.lcm.socialprovider.facebook.FacebookSocialProvider");
            socialProviderClassMap.put("facebookCallback", "com.sydelix.lcm.socialprovider.facebook.OnGetSocialAccount");
            socialProviderClassMap.put("line", "com.sydelix.lcm.socialprovider.lineprovider.LineSocialProvider");
            socialProviderClassMap.put("lineCallback", "com.sydelix.lcm.socialprovider.lineprovider.OnGetSocialAccount");
            socialProviderClassMap.put("cellphone", "com.sydelix.lcm.socialprovider.cellphone.CellphoneSocialProvider");
            socialProviderClassMap.put("cellphoneCallback", "com.sydelix.lcm.socialprovider.cellphone.OnGetSocialAccount");
        }
        return socialProviderClassMap;
    }

    /**
     * Starts the provider's login and hands its account JSON or error to the listener.
     *
     * @param activity
     * @param appId    the social app id (LINE channel id); providers that need none ignore it
     * @param listener
     */
    public void getSocialAccount(Activity activity, String appId, final OnGetSocialAccount listener) {
        SPLog.d(TAG, "getSocialAccount() socialType=" + socialType);
        try {
            final String callbackClassName = getSocialProviderClassMap().get(socialType + CALLBACK);
            ClassLoader loader = activity.getClassLoader();
            Class<?> callbackClass = loader.loadClass(callbackClassName);

            Object callback = Proxy.newProxyInstance(loader, new Class<?>[]{callbackClass}, new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                    if (method.getName().equals(CALLBACK_SUCCESS)) {
                        SPLog.d(TAG, callbackClassName + "." + CALLBACK_SUCCESS);
                        listener.onSuccess((JSONObject) args[0]);
                        return null;
                    } else if (method.getName().equals(CALLBACK_ERROR)) {
                        SPLog.d(TAG, callbackClassName + "." + CALLBACK_ERROR);
                        listener.onError((Integer) args[0], (String) args[1]);
                        return null;
                    }
                    // Object's own methods (toString, equals, hashCode) are answered by this
                    // handler.
                    return method.invoke(this, args);
                }
            });

            clazz.getMethod("getSocialAccount", Activity.class, String.class, callbackClass)
                    .invoke(instance, activity, appId, callback);
        } catch (Exception e) {
            SPLog.e(TAG, "No method getSocialAccount found.\n" + e.toString(), e);
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        SPLog.d(TAG, "onActivityResult()");
        try {
            clazz.getMethod("onActivityResult", Activity.class, int.class, int.class, Intent.class)
                    .invoke(instance, activity, requestCode, resultCode, data);
        } catch (Exception e) {
            SPLog.w(TAG, "No method onActivityResult found in " + clazz.getName() + ": " + e);
        }
    }

    public void onPause(Activity activity) {
        SPLog.d(TAG, "onPause()");
        try {
            clazz.getMethod("onPause", Activity.class).invoke(instance, activity);
        } catch (Exception e) {
            SPLog.w(TAG, "No method onPause found in " + clazz.getName() + ": " + e);
        }
    }

    public void onResume(Activity activity) {
        SPLog.d(TAG, "onResume()");
        try {
            clazz.getMethod("onResume", Activity.class).invoke(instance, activity);
        } catch (Exception e) {
            SPLog.w(TAG, "No method onResume found in " + clazz.getName() + ": " + e);
        }
    }

    /**
     * Results of getSocialAccount. socialJson carries the account id as "userId".
     */
    public interface OnGetSocialAccount {
        void onSuccess(JSONObject socialJson);

        void onError(int errorCode, String errorMsg);
    }
}
