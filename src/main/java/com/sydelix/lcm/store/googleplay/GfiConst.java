/*
 * Holds, as plain strings, the fully qualified names of classes under com.sydelix.lcm.auth.gfi and
 * the names of the success and error methods on their account and credential callbacks.
 */
package com.sydelix.lcm.store.googleplay;

/**
 * GFIConst
 */
public class GfiConst {
    public static final String GFI_AUTH = "com.sydelix.lcm.auth.gfi.GfiAuth";
    public static final String STORE_ACCOUNT_CALLBACK = "com.sydelix.lcm.auth.gfi.OnGetStoreAccount";
    public static final String STORE_CREDENTIAL_CALLBACK = "com.sydelix.lcm.auth.gfi.OnGetCredential";
    public static final String STORE_ACCOUNT_CALLBACK_SUCCESS = "onSuccess";
    public static final String STORE_ACCOUNT_CALLBACK_ERROR = "onError";
    public static final String STORE_CREDENTIAL_CALLBACK_SUCCESS = "onGetToken";
    /**
     * This has the same value as STORE_ACCOUNT_CALLBACK_ERROR; between the two callbacks, only the
     * success method names differ.
     */
    public static final String STORE_CREDENTIAL_CALLBACK_ERROR = "onError";
}
