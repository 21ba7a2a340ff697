/*
 * Maps the GOOGLE apiProvider to its store provider class, and each of its callback keys to the
 * interface that provider takes. For every callback, the interface name sits under the callback
 * key, and the names of the methods that report success and error sit under the same key followed
 * by "Success" and "Error". The listener entries instead name one method each under a key of its
 * own. The map is filled once, in the constructor.
 */
package com.sydelix.lcm.store;

import java.util.HashMap;

/**
 * Mapping between apiProvider and store provider class, with each provider's callback interfaces
 * and their method names. StoreProvider reads the callback keys as the apiProvider followed by a
 * suffix, for example "GOOGLEPurchaseCallback".
 */
public class StoreClassMap extends HashMap<String, String> {

    /**
     * HashMap is Serializable, so a fixed version id keeps serialized maps readable after the
     * class changes.
     */
    private static final long serialVersionUID = 1L;

    public StoreClassMap() {
        put(StoreProvider.StoreType.GOOGLE, "com.sydelix.lcm.store.googleplay.GooglePlayStoreProvider");
        // Each callback takes three entries. For example, "GOOGLEStoreCredentialCallback" gives
        // OnGetCredential, and "GOOGLEStoreCredentialCallbackSuccess" gives its method onGetToken.
        put("GOOGLEPurchaseCallback", "com.sydelix.lcm.store.googleplay.OnPurchase");
        put("GOOGLEPurchaseCallbackSuccess", "onSuccess");
        put("GOOGLEPurchaseCallbackError", "onError");
        put("GOOGLEConsumeCallback", "com.sydelix.lcm.store.googleplay.OnConsume");
        put("GOOGLEConsumeCallbackSuccess", "onSuccess");
        put("GOOGLEConsumeCallbackError", "onError");
        put("GOOGLEStoreCredentialCallback", "com.sydelix.lcm.store.googleplay.OnGetCredential");
        put("GOOGLEStoreCredentialCallbackSuccess", "onGetToken");
        put("GOOGLEStoreCredentialCallbackError", "onError");
        put("GOOGLEStoreAccountCallback", "com.sydelix.lcm.store.googleplay.OnGetStoreAccount");
        put("GOOGLEStoreAccountCallbackSuccess", "onSuccess");
        put("GOOGLEStoreAccountCallbackError", "onError");
        put("GOOGLERecoveryCallback", "com.sydelix.lcm.store.googleplay.OnStoreRecovery");
        put("GOOGLERecoveryCallbackSuccess", "onFinish");
        put("GOOGLERecoveryCallbackError", "onError");
        put("GOOGLERepayCallback", "com.sydelix.lcm.store.googleplay.OnStoreRepay");
        put("GOOGLERepayCallbackSuccess", "onSuccess");
        put("GOOGLERepayCallbackError", "onError");
        // The listeners keep no Success/Error pair; each interface has one method, stored under
        // its own key.
        put("GOOGLEOnLogoutListener", "com.sydelix.lcm.store.googleplay.OnLogoutListener");
        put("GOOGLEonLogout", "onLogout");
        put("GOOGLEcom.sydelix.lcm.store.dena.OnQuitListener", "com.sydelix.lcm.store.googleplay.OnQuitListener");
        put("GOOGLEonQuitComplete", "onQuitComplete");
    }
}
