/*
 * Static facade that a host activity drives through one SDK session: init loads the app config,
 * picks a server config by region, races a two-second splash against an init request, and builds
 * the store, push and ad providers from the reply. Login then runs agreement check, store
 * credential, store account, device capabilities and session creation, each step starting the next
 * from its callback. All state lives in static fields that init fills, so init must run first and
 * every later call reads the activity, event handler and providers it stored. Lifecycle methods
 * forward to the providers and refresh the session while a user is logged in. Purchase recovery
 * merges store results with purchases saved locally, and a clipboard listener opens
 * test-environment dialogs.
 */
package com.sydelix.lcm.sdk;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sydelix.lcm.LCMApplication;
import com.sydelix.lcm.advertisementprovider.AdvertisementProvider;
import com.sydelix.lcm.common.Const;
import com.sydelix.lcm.common.LCMDBHelper;
import com.sydelix.lcm.socialprovider.cellphone.SPResource;
import com.sydelix.lcm.common.NetworkUtils;
import com.sydelix.lcm.socialprovider.cellphone.cellphone.CellphoneTimerManager;
import com.sydelix.lcm.common.Utils;
import com.sydelix.lcm.customerserviceprovider.CustomerServiceProvider;
import com.sydelix.lcm.entity.Capability;
import com.sydelix.lcm.entity.HostConfigClassMap;
import com.sydelix.lcm.exception.LCMException;
import com.sydelix.lcm.google.OnConsume;
import com.sydelix.lcm.google.OrderUtils;
import com.sydelix.lcm.http.VolleyManager;
import com.sydelix.lcm.net.http.LCMJsonObjectRequest;
import com.sydelix.lcm.permission.PermissionUtils;
import com.sydelix.lcm.permission.async.AsyncJob;
import com.sydelix.lcm.permission.async.Callback;
import com.sydelix.lcm.permission.async.Func;
import com.sydelix.lcm.pushmessageprovider.PushMessageProvider;
import com.sydelix.lcm.sdk.activation.LCMActivation;
import com.sydelix.lcm.sdk.agreement.LCMAgreementDialog;
import com.sydelix.lcm.sdk.agreement.LCMAgreementTask;
import com.sydelix.lcm.sdk.announcement.LCMAnnouncement;
import com.sydelix.lcm.sdk.announcement.LCMAnnouncementDialog;
import com.sydelix.lcm.sdk.announcement.LCMAnnouncementTask;
import com.sydelix.lcm.sdk.authorize.AuthApiConst;
import com.sydelix.lcm.sdk.authorize.LCMAuthorizationTask;
import com.sydelix.lcm.sdk.authorize.LCMSessionTask;
import com.sydelix.lcm.sdk.bank.LCMBankTask;
import com.sydelix.lcm.sdk.bank.VCBundle;
import com.sydelix.lcm.sdk.env.AddTestMd5Dialog;
import com.sydelix.lcm.sdk.env.ChangeEnvDialog;
import com.sydelix.lcm.sdk.env.ChangeEnvDialog2;
import com.sydelix.lcm.sdk.env.ChangeEnvSpUtils;
import com.sydelix.lcm.sdk.permission.PermissionDefaultDialog;
import com.sydelix.lcm.sdk.push.NotificationBean;
import com.sydelix.lcm.sdk.push.UploadTokenTask;
import com.sydelix.lcm.sdk.update.DownloadService;
import com.sydelix.lcm.sdk.update.LCMUpdateDialog;
import com.sydelix.lcm.sdk.update.LCMUpdater;
import com.sydelix.lcm.sdk.update.MD5;
import com.sydelix.lcm.sdk.user.IdBean;
import com.sydelix.lcm.sdk.user.StoreAccount;
import com.sydelix.lcm.sdk.user.User;
import com.sydelix.lcm.socialprovider.SocialProvider;
import com.sydelix.lcm.store.StoreProvider;
import com.sydelix.lcm.store.StoreProviderException;
import com.sydelix.lcm.track.TrackManager;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every method reads the static fields that init fills, so before init the activity and event
 * handler fields are null and only the plain getters are usable.
 */
public class LCMSDK {

    /**
     * Holds the ad types whose provider init succeeded; pause, resume and setExtra walk it and
     * look each provider up again by type. Each init replaces it with a new empty list.
     */
    public static List<String> advTypeList;
    /**
     * Keeps only the provider created last in the initAdProvider loop; other code reaches
     * providers through advTypeList.
     */
    private static AdvertisementProvider adProvider;
    /**
     * One-shot timer that marks the splash done 2000 ms after init; the init-success path cancels
     * it once the splash has finished.
     */
    private static Timer splashTimer;
    /**
     * The "advs" array from the init reply, passed to initAdProvider.
     */
    private static JSONArray advsJsonArray;
    /**
     * The Volley queue; onDestroy cancels only the requests tagged "request_tag" on it.
     */
    private static RequestQueue requestQueue;

    /**
     * Store error code that getStoreCredential maps to AUTH_CREDENTIAL_NO_GOOGLE_ACCOUNT instead
     * of the general credential error.
     */
    private static final int GOOGLE_ACCOUNT_NOT_LOGIN_ERROR_CODE = 5555;
    private static final String TAG = LCMSDK.class.getSimpleName();

    /**
     * Read from appInfo and set to "" when absent, so the capability sent at session creation
     * never carries null here.
     */
    private static String affcode;
    /**
     * Upper-cased at init; it selects the HostConfig class and the push type, where "CN" picks
     * baidu.
     */
    private static String region;
    /**
     * Normalized at init to one of dev, live or stage, with live as the fallback.
     */
    private static String environment;
    /**
     * Starts as the value from Utils.getSignatureMD5 and is replaced by the appInfo md5 entry when
     * that entry is non-empty; the result is logged and handed to the application.
     */
    private static String signatureSHA1;
    private static boolean sandbox;
    /**
     * Splash view added over the host content; showSplashView builds it only while this is null,
     * and it is passed to each LCMInitializer.
     */
    private static ImageView mSplashIv;
    /**
     * Host activity stored by init and used as the context for dialogs, preferences, requests and
     * runOnUiThread.
     */
    private static Activity mActivity;
    /**
     * Receiver of every result; set once per init and reused by reInitApp.
     */
    private static EventHandler mEventHandler;
    /**
     * Kept so showChangeEnvDialog2 does not open a second dialog while one is showing.
     */
    private static ChangeEnvDialog2 mChangeEnvDialog2;
    /**
     * Preferences helper built on the application context in init; the env dialogs write the test
     * MD5 and env keys through it.
     */
    private static ChangeEnvSpUtils chanegSpUtils;
    /**
     * Kept together with the listener below so a repeated init and onDestroy can remove the same
     * listener they added.
     */
    private static ClipboardManager mClipboardManager;
    private static ClipboardManager.OnPrimaryClipChangedListener mClipChangedListener;
    /**
     * Preferences helper for the agreement keys, created on first use against mActivity.
     */
    private static ChangeEnvSpUtils spUtil;
    /**
     * Created in init by region; null after onDestroy, and each use checks for null.
     */
    private static PushMessageProvider pushProvider;
    /**
     * Set only when the init reply leads to a working provider; null before that and after
     * onDestroy, and most public calls do nothing while it is null.
     */
    private static StoreProvider storeProvider;
    private static ChangeEnvDialog mChangeEnvDialog;
    /**
     * Registered on the store provider in init; clears login state before telling the host about a
     * logout.
     */
    private static StoreProvider.OnLogoutListener logoutListener;
    /**
     * Region-to-class-name map built on first use by getHostConfigClassMap.
     */
    private static Map<String, String> hostConfigClassMap;
    /**
     * Holds apiProvider and storeType from the init reply; the same map instance serves every init
     * and is shared with the application and the store provider.
     */
    private static Map<String, String> storeInfoMap = new HashMap<String, String>();
    /**
     * Loaded from the application in init; changeAppEnvironment may overwrite its env and sandbox
     * entries, and the init reply may fill storeType.
     */
    private static Map<String, String> appInfo;
    private static boolean hasSplash;
    /**
     * Raw credential string from the store; createSession sends it and then reads its nested
     * "credential" object.
     */
    private static String credential;
    /**
     * Built when the store returns a credential and filled from the store account; the same
     * instance is attached to every User the SDK hands out.
     */
    private static StoreAccount storeAccountInfo;
    /**
     * Local table of received push notifications that checkPushNotification reads and empties.
     */
    private static LCMDBHelper mDBHelper;
    private static LCMApplication application;
    /**
     * Handler created by initTimerHandler; besides the periodic message it also delays the process
     * exit in createSession's error path.
     */
    private static Handler mTimerHandler;
    private static CellphoneTimerManager tm;
    /**
     * Count of consecutive updateSession failures other than 403 and 409; it is reported once at
     * Const.SESSION_ERROR_LIMIT and then reset.
     */
    private static int sessionErrCount;
    /**
     * True from init, login and logout until createSession succeeds; while true, pause and resume
     * do not refresh the session.
     */
    private static boolean mBlockResume = false;
    /**
     * Last capability JSON sent to createSession; cleared on logout.
     */
    private static JSONObject capability;
    /**
     * Activation code from setAuthCode; it goes into the next capability and is cleared after that
     * session request succeeds or fails.
     */
    private static String activeCodeM;

    /**
     * Both flags are written by the splash timer and the init reply; whichever of the two finishes
     * second calls onInitComplete.
     */
    private static boolean isSplashComplete = false;
    private static boolean isInitComplete = false;
    /**
     * Guards init against a second run; reset when init fails and by reInitApp so the host can
     * retry.
     */
    private static boolean isSDKInited = false;
    private static boolean isEnvDialogShown = false;
    /**
     * Taken from appInfo; the init reply sets it only when appInfo gave none.
     */
    private static String storeType;
    /**
     * Counter that lets login skip one call after a login started while the env-dialog flag was
     * set.
     */
    private static int loginTimes = 0;
    /**
     * The "forceUpdate" object from the init reply; checkUpdate turns it into an LCMUpdater when
     * present.
     */
    private static JSONObject mForceUpdate;
    /**
     * The "announcement" object from the init reply, passed to LCMInitializer for display before
     * login.
     */
    private static JSONObject beforeLoginAnnouncement;

    /**
     * Stays 0 until the init reply sets it, and 0 makes checkAgreement return
     * AGREEMENT_DO_NOT_SHOW.
     */
    private static int agreementVersion; // 服务器传回的版本号
    /**
     * Compares the server version with the stored one and the stored accepted flag. Example:
     * server 3 and stored 2 gives fetch-and-show; server 3, stored 3, not accepted gives
     * show-without-fetch; server 3, stored 3, accepted gives do-not-show; nothing stored gives
     * fetch-and-show; server 0 never shows.
     */
    private static int checkAgreement(int agreementVersion) {
        LCMLog.d(TAG, "check agreement. agreementVersion: " + agreementVersion);

        int result = Const.AGREEMENT_DO_NOT_SHOW; // 0:Do not show agreement; 1:Do not fetch agreement, just show agreement; 2:Fetch agreement and show agreement;

        if (agreementVersion < 1) {
            LCMLog.w(TAG, "agreementVersion not passed by init API");
            result = Const.AGREEMENT_DO_NOT_SHOW;
        } else {
            // checkAgreementAndLogin can be the first path to reach the agreement keys, so the
            // helper is built here on demand.
            if (spUtil == null) {
                spUtil = new ChangeEnvSpUtils(mActivity);
            }
            boolean agreementChecked = spUtil.getCommonBoolean(SP_NAME_AGREEMENT_CHECKED);
            // -1 is the default returned when no version was ever stored, which routes to the
            // fetch branch below.
            int localVersion = spUtil.getCommonInt(SP_NAME_AGREEMENT_VERSION, -1);
            LCMLog.d(TAG, "agreementChecked: " + agreementChecked);
            LCMLog.d(TAG, "localVersion: " + localVersion);

            // A stored version at or above the server's is treated as current, so only the
            // accepted flag decides between showing the stored text and skipping.
            if (localVersion >= 0) {
                if (localVersion < agreementVersion) {
                    // 服务器版本号与本地版本号不一致，核对yes/no并显示协议
                    // Server agreement version and local version are not identical, fetch new agreement and show it.
                    result = Const.AGREEMENT_FETCH_AND_SHOW;
                } else {
                    // 版本号一致，未核对yes/no
                    // Versions are identical, but user has not agreed it yet
                    if (!agreementChecked) {
                        result = Const.AGREEMENT_SHOW_WITHOUT_FETCH;
                    } else {
                        result = Const.AGREEMENT_DO_NOT_SHOW;
                    }
                }
            } else {
                // Do not have agreement version stored locally, show and store new agreement.
                result = Const.AGREEMENT_FETCH_AND_SHOW;
            }
        }

        // The message exists only for the debug log; the returned int is what callers act on.
        String resultMsg = "";
        switch (result) {
            case Const.AGREEMENT_DO_NOT_SHOW:
                resultMsg = "Do not show agreement";
                break;
            case Const.AGREEMENT_SHOW_WITHOUT_FETCH:
                resultMsg = "Do not fetch agreement, just show agreement";
                break;
            case Const.AGREEMENT_FETCH_AND_SHOW:
                resultMsg = "Fetch agreement and show agreement";
                break;
        }

        LCMLog.d(TAG, "checkAgreement result: " + result + ". " + resultMsg);

        return result;
    }

    // 已签收协议，但尚未登录，将协议yes/no存放于SharedPreferences中
    // Already agreed agreement but not login yet, so store agreed flag into SharedPreferences before login API.
    private static final String SP_NAME_AGREEMENT_CONTENT = "lcm_agreement_content"; // Agreement content
    /**
     * Reset to false whenever a new agreement is stored and set to true only when the user presses
     * the accept button.
     */
    private static final String SP_NAME_AGREEMENT_CHECKED = "lcm_agreement_checked"; // Whether user has agreed the agreement
    /**
     * Written only when a fetched agreement has non-empty content, so an empty fetch leaves the
     * previous version in place.
     */
    private static final String SP_NAME_AGREEMENT_VERSION = "lcm_agreement_version"; // Agreement version
    /**
     * Entry to login when an agreement may be pending. Every path reaches login() once the user
     * accepts or no agreement applies; a fetch error reaches the host as a session error.
     */
    public static void checkAgreementAndLogin() {
        // Each branch ends in login(), directly or after the user accepts; a declined dialog or a
        // fetch error stops the flow here.
        int checkResult = checkAgreement(agreementVersion);
        if (checkResult == Const.AGREEMENT_SHOW_WITHOUT_FETCH) {
            if (spUtil == null) {
                spUtil = new ChangeEnvSpUtils(mActivity);
            }
            // Uses the text stored by the last fetch, so this branch shows the agreement without a
            // network request.
            String agreementContent = spUtil.getCommonString(SP_NAME_AGREEMENT_CONTENT);
            showAgreementDialog(agreementContent);
        } else if (checkResult == Const.AGREEMENT_FETCH_AND_SHOW) {
            fetchAgreement(agreementVersion);
        } else {
            login();
        }
    }

    // Fetch agreement from the server
    private static void fetchAgreement(int agreementVersion) {
        // On success the version, an unaccepted flag and the text are stored before the dialog
        // opens, so if the app ends before acceptance the next check sees the same version
        // unaccepted and shows the stored text without fetching. Empty content skips straight to
        // login and stores nothing.
        LCMAgreementTask.getInstance(mActivity).fetchAgreement(agreementVersion,
                new LCMAgreementTask.FetchAgreementListener() {
            @Override
            public void onSuccess(JSONObject response) {
                LCMLog.d(TAG, "fetch agreement success. response=" + response);
                String content = null;
                // These defaults apply when the response is null; the empty content then takes the
                // direct-login branch.
                int version = 0;
                if (response != null) {
                    content = response.optString("agreementContent");
                    version = response.optInt("agreementVersion");
                }

                if (TextUtils.isEmpty(content)) {
                    LCMLog.w(TAG, "Server can not find matched agreement, go on directly.");
                    login();
                } else {
                    LCMLog.d(TAG, "Server finds matched agreement, show agreement dialog.");
                    if (spUtil == null) {
                        spUtil = new ChangeEnvSpUtils(mActivity);
                    }
                    LCMLog.d(TAG, "Store agreement into SharedPreferences. \nversion: " + version + "\ncontent: " + content);
                    spUtil.setCommonInt(SP_NAME_AGREEMENT_VERSION, version);
                    spUtil.setCommonBoolean(SP_NAME_AGREEMENT_CHECKED, false);
                    spUtil.setCommonString(SP_NAME_AGREEMENT_CONTENT, content);
                    showAgreementDialog(content);
                }
            }

            @Override
            public void onError(LCMError error) {
                LCMLog.e(TAG, "fetch agreement error. error=" + error);
                // A failed fetch reaches the host as a session error and login is not called, so
                // the host must start login again.
                mEventHandler.onSessionError(error);
            }
        });
    }

    /**
     * Only the right button has a listener: it stores the accepted flag and continues to login.
     * The other button and dismissal have no listener here, and touching outside does not close
     * the dialog.
     */
    private static void showAgreementDialog(String content) {
        DialogInterface.OnClickListener leftListener = null;
        DialogInterface.OnClickListener rightListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (spUtil == null) {
                    spUtil = new ChangeEnvSpUtils(mActivity);
                }
                spUtil.setCommonBoolean(SP_NAME_AGREEMENT_CHECKED, true);
                login();
            }
        };
        DialogInterface.OnDismissListener dismissListener = null;

        boolean canceledOnTouchOutside = false;

        LCMAgreementDialog.showDialog(mActivity, null, content, null,
                rightListener, leftListener, dismissListener, canceledOnTouchOutside);
    }

    /**
     * Keys shared by the appInfo map and the preference store; the TEST_ keys hold environment
     * choices that outlive a restart.
     */
    public static class AppInfoKeyEnum {
        public static String REGION = "region";
        public static String ENV = "env"; // live, stage or dev
        public static String SANDBOX = "sandbox"; // true or false
        @Deprecated
        public static String STAGE = "stage";
        @Deprecated
        public static String APPVERSION = "appVersion";
        public static String MD5 = "md5";
        public static String AFFCODE = "affcode";
        public static String MODE = "mode";
        public static String STORETYPE = "storeType";
        public static String PRODUCTID = "productId";
        public static String TEST_MD5 = "test_md5";
        public static String TEST_SANDBOX = "test_sandbox"; // true or false
        public static String TEST_ENV = "test_env";
        public static String TEST_STAGE_MD5 = "test_stage_md5";
        public static String TEST_LIVE_MD5 = "test_live_md5";
        public static String TEST_SAND_MD5 = "test_sand_md5";
    }
    /**
     * Fragment that isMatchClipboard compiles into a regex, so its dots match any character.
     */
    private static final String CLIP_BOARD_MATCHS_STRING = "LCMSDK9.4.6";

    /**
     * Null clears the code; the value is read only when the next capability is built.
     */
    public static void setAuthCode(String code) {
        LCMLog.d(TAG, "Set Activation code:" + code);
        activeCodeM = code;
    }

    /**
     * Writes the flag as the string "true" or "false" so getDebugMode can tell a stored choice
     * from no choice; before init, with no activity, nothing is written.
     */
    public static void setDebugMode(boolean debugMode) {
        if (null != mActivity) {
            SharedPreferences sp = mActivity.getSharedPreferences("dena_lcm_debug_log.cfg", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            if (debugMode) {
                editor.putString("lcm_debug_mode", "true");
            } else {
                editor.putString("lcm_debug_mode", "false");
            }
            editor.apply();
        }
    }

    /**
     * Maps each function to the integer code passed to the store provider.
     */
    public static enum LCMAdditionalFunction {

        STORE_ACCOUNT_MANAGER(0);

        private int code;

        private LCMAdditionalFunction(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * Does nothing while the store provider is null, that is before a successful init or after
     * onDestroy.
     */
    public static void additionalFunction(Activity activity, LCMAdditionalFunction function) {
        if (storeProvider != null) {
            storeProvider.additionalFunction(activity, function.getCode());
        }
    }

    /**
     * Host callbacks; most are called on the thread that delivers the underlying task's result,
     * while the splash-timer path posts onInitComplete to the UI thread.
     */
    public static interface EventHandler {

        void onInitComplete(LCMInitializer initializer);

        void onActivation(LCMActivation activation);

        void onLoginComplete(String accessToken, User user);

        void onSessionUpdate(String accessToken, User user);

        void onSessionError(LCMError error);

        void onLogoutComplete(String extra);

        void onQuitComplete(String extra);

        void onRemoteMessage(String message, String extra);

        void onUpdate(LCMUpdater updater);

        void onAnnouncement(LCMAnnouncement announcement);
    }

    /**
     * 获取调试模式
     *
     * @return boolean 各类log的开关
     */
    public static boolean getDebugMode() {
        // A stored preference wins; with none, the manifest meta-data "debugLog" is used, and
        // without an activity the result is false. Boolean.parseBoolean makes any stored text
        // other than a case-insensitive "true" count as false.
        boolean isDebug = false;
        if (mActivity != null) {
            SharedPreferences sp = mActivity.getSharedPreferences("dena_lcm_debug_log.cfg",
                    Context.MODE_PRIVATE);

            String debugMode = sp.getString("lcm_debug_mode", "");
            try {
                if (!TextUtils.isEmpty(debugMode)) {
                    isDebug = Boolean.parseBoolean(debugMode);
                    LCMLog.e(TAG, "debug node :isDebug:" + isDebug);
                } else {
                    // GET_META_DATA is needed for metaData to be filled; without it the lookup
                    // would always miss.
                    ApplicationInfo appInfo = mActivity.getPackageManager().getApplicationInfo(
                            mActivity.getPackageName(), PackageManager.GET_META_DATA);
                    if (appInfo != null && appInfo.metaData != null) {
                        isDebug = appInfo.metaData.getBoolean("debugLog");
                    } else {
                        LCMLog.e(TAG,
                                "no meta-data 'debugLog' set, please check your AndroidManifest.xml");
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                LCMLog.e(TAG, "no debug log");
            }
        }
        return isDebug;
    }

    /**
     * @return String 返回SDK的版本
     */
    public static String getSDKVersion() {
        // The same string is sent as sdkVersion in each capability.
        return "RC9.4.6";
    }

    /**
     * // 多语言处理,sdk国际化
     */
    private static SPResource R;

    /**
     * Built once and reused; initServerConfig looks the region up in it.
     */
    private static Map<String, String> getHostConfigClassMap() {
        if (hostConfigClassMap == null) {
            hostConfigClassMap = new HostConfigClassMap();
        }
        return hostConfigClassMap;
    }

    /**
     * LCMSDK的初始化，LCMSDK通过Activity传入获取相关参数
     */
    public static void init(final Activity activity, final EventHandler eventHandler) {
        // Order matters: the guard flag comes first, then logging, handler, app info and
        // environment, server config, push provider, and finally the asynchronous init request
        // whose listener builds the store provider and reports onInitComplete.
        Log.i(TAG, "init");
        // Any second call returns immediately until resetIsSDKInit runs after a failure or from
        // reInitApp.
        if (isSDKInited) {
            LCMLog.i(TAG, "LCMSDK has inited,return");
            return;
        } else {
            isSDKInited = true;
        }
        LCMLog.init(activity);

        // Keeps resume from refreshing a session while initialization and login are under way.
        shouldBlockResume(true);

        sessionErrCount = 0;

        if (activity == null || eventHandler == null) {
            LCMLog.e(TAG, "Host activity or eventHandler could not be null.");
            throw new IllegalArgumentException("Host activity or eventHandler could not be null.");
        }

        //Volley_requtest_queue
        requestQueue = VolleyManager.getInstance(activity).getRequestQueue();

        mEventHandler = eventHandler;
        mActivity = activity;
        R = SPResource.getInstance(mActivity);

        // get application
        application = (LCMApplication) activity.getApplication();

        // A fresh list per init, so ad types from an earlier init are not replayed in pause and
        // resume.
        advTypeList = new ArrayList<String>();
        // Each init races its own splash, so an earlier init's flags are dropped.
        isSplashComplete = false;
        isInitComplete = false;
        // False when the orientation's splash drawable is missing or not a bitmap, and then
        // onInitComplete waits only for the init reply.
        hasSplash = showSplashView(activity);
        LCMLog.d(TAG, "hasSplash:" + hasSplash);
        // Example: a reply at 1.2 s only sets isInitComplete, and the timer at 2 s sees it and
        // posts the callback; a reply at 3 s finds isSplashComplete already set and calls back
        // itself.
        if (hasSplash) {
            splashTimer = new Timer();
            TimerTask task = new TimerTask() {
                public void run() {
                    // Set before the check so a reply arriving after this point takes the direct
                    // callback path.
                    isSplashComplete = true;
                    if (isInitComplete) {
                        LCMLog.d(TAG, "isSplashComplete --- callback to onInitComplete.");
                        final LCMInitializer initializer = new LCMInitializer(activity, null,
                                beforeLoginAnnouncement, mSplashIv);
                        // TimerTask runs on the timer's own thread, so the host callback is moved
                        // to the UI thread.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mEventHandler.onInitComplete(initializer);
                            }
                        });
                    }
                }
            };

            // 闪屏最少停留2秒
            splashTimer.schedule(task, 2000);
        }

        // Must run on a thread with a Looper, because the handler it creates binds to the calling
        // thread's Looper.
        initTimerHandler();

        // 创建数据库表
        mDBHelper = new LCMDBHelper(activity);

        // Loaded before changeAppEnvironment, which may overwrite its env and sandbox entries with
        // stored test values.
        appInfo = application.loadAppInfo();

        changeAppEnvironment();

        // 注册拷贝事件
        registerClipEvents();

        // 初始化Signature SHA1
        signatureSHA1 = Utils.getSignatureMD5(mActivity);

        if (appInfo != null) {
            affcode = appInfo.get(AppInfoKeyEnum.AFFCODE);
            if (affcode == null) {
                affcode = "";
            }

            // Upper-casing lets "cn" and "CN" select the same HostConfig class and push type.
            region = Utils.toUpperCase(appInfo.get(AppInfoKeyEnum.REGION));

            // parseBoolean treats a missing entry as false, so the default is not sandbox.
            sandbox = Boolean.parseBoolean(appInfo.get(AppInfoKeyEnum.SANDBOX));

            environment = appInfo.get(AppInfoKeyEnum.ENV);

            storeType = appInfo.get(AppInfoKeyEnum.STORETYPE);

            // got signature value from appInfo
            if (!TextUtils.isEmpty(appInfo.get(AppInfoKeyEnum.MD5))) {
                // A non-empty md5 in appInfo replaces the signature computed from the package.
                signatureSHA1 = appInfo.get(AppInfoKeyEnum.MD5);
            }

            // The comparison is case-sensitive, so "Live" or "prod" becomes "live".
            if (TextUtils.isEmpty(environment)
                    || !("dev".equals(environment) || "live".equals(environment)
                            || "stage".equals(environment))) {
                environment = "live"; // default
            }
        }

        LCMLog.i(TAG, "****************************** INFO ******************************");
        LCMLog.i(TAG, "sdkVersion: " + getSDKVersion());
        LCMLog.i(TAG, "packageName: " + activity.getPackageName());
        LCMLog.i(TAG, "appInfo: " + appInfo);
        LCMLog.i(TAG, "Signature MD5: " + signatureSHA1);
        LCMLog.i(TAG, "****************************** INFO ******************************");
        // The application keeps its own copies, read by code elsewhere through its getters.
        application.setRegion(region);
        application.setSandbox(sandbox);
        application.setSignatureSHA1(signatureSHA1);

        LCMLog.e(TAG, "############################### change environment #######################");

        LCMLog.i(TAG, " change environment sandbox===: " + sandbox);
        LCMLog.i(TAG, " change environment env=======: " + environment);
        LCMLog.e(TAG, "############################### change environment #######################");
        // The effective env and sandbox are written back under the test keys, so the next init's
        // changeAppEnvironment loads them again.
        chanegSpUtils = new ChangeEnvSpUtils(application);
        chanegSpUtils.setCommonString(AppInfoKeyEnum.TEST_SANDBOX,
                appInfo.get(AppInfoKeyEnum.SANDBOX));
        chanegSpUtils.setCommonString(AppInfoKeyEnum.TEST_ENV, environment);
        // Must run before any request, because the requests take their domain from the HostConfig
        // set here.
        initServerConfig(region, sandbox, environment);

        // initialize pushProvider
        if (!initPushProvider(activity)) {
            LCMLog.w(TAG, "No Push Message Provider Instance initiated, Push function can not run properly!");
        } else {
            pushProvider.onCreate(activity);
        }

        // 创建外部注销响应监听器
        logoutListener = new StoreProvider.OnLogoutListener() {
            @Override
            public void onLogout(String extra) {
                LCMLog.i(TAG, "logout success");
                LCMLog.i(TAG, "logout extra:" + extra);
                cleanLoginInfo(mActivity);
                mEventHandler.onLogoutComplete(extra);
            }
        };

        // Handles the init reply; each failure resets the init guard and reports an LCMInitializer
        // carrying an error.
        LCMAuthorizationTask.GetStoreTypeListener getStoreTypeListener = new LCMAuthorizationTask.GetStoreTypeListener() {

            @Override
            public void onError(VolleyError error) {
                // Resetting lets the host call init again after a failed request.
                resetIsSDKInit();
                LCMLog.e(TAG, "init/getStoreType error: " + error);
                mEventHandler.onInitComplete(new LCMInitializer(new LCMError(error,
                        LCMError.ErrorType.AUTH_STORE_TYPE_ERROR)));
            }

            @Override
            public void onSuccess(String response) {
                LCMLog.d(TAG, "auth/init success. response: " + response);

                // A body that is not JSON ends init with AUTH_STORE_TYPE_ERROR.
                JSONObject responseJO = null;
                try {
                    responseJO = new JSONObject(response);
                } catch (JSONException e) {
                    LCMLog.e(TAG, e.getMessage(), e);
                    resetIsSDKInit();
                    mEventHandler.onInitComplete(new LCMInitializer(new LCMError(
                            LCMError.ErrorType.AUTH_STORE_TYPE_ERROR)));
                    return;
                }

                String productId = responseJO.optString("productId");
                // A storeType from appInfo wins; the server value is used and saved into appInfo
                // only when appInfo had none.
                if (TextUtils.isEmpty(storeType)) {
                    storeType = responseJO.optString(AppInfoKeyEnum.STORETYPE);
                    appInfo.put(AppInfoKeyEnum.STORETYPE, storeType);
                }
                String apiProvider = responseJO.optString("apiProvider");
                mForceUpdate = responseJO.optJSONObject("forceUpdate");

                advsJsonArray = responseJO.optJSONArray("advs");
                int linkLoadFront = responseJO.optInt("linkLoadFront");
                // Missing "agreementVersion" means 0, which checkAgreement treats as no agreement.
                agreementVersion = responseJO.optInt("agreementVersion", 0);
                // 1 means true, and any other value or absence means false; it is passed to the
                // store provider in its extra JSON.
                boolean isMigration = (responseJO.optInt("isMigration", 0) == 1 ? true : false);
                // Only 0 turns the flag off; any other value turns it on.
                if (0 == linkLoadFront) {
                    application.setFirstToLinkOrLoad(false);
                } else {
                    application.setFirstToLinkOrLoad(true);
                }

                // 登录之前就显示公告
                beforeLoginAnnouncement = responseJO.optJSONObject("announcement");

                // The same static map is reused and these two keys are overwritten on every
                // successful reply.
                storeInfoMap.put("apiProvider", apiProvider);
                storeInfoMap.put("storeType", storeType);

                application.setStoreInfoMap(storeInfoMap);
                application.setProductId(productId);
                // Only 1 enables the repay path in recover(); any other value or absence disables
                // it.
                application.setRepayFlag(1 == responseJO.optInt("repayFlag")?true:false);
                LCMLog.i(TAG,"mmmmmmmmmmmmmmmmmmmmmmmmmmm:"+(1 == responseJO.optInt("repayFlag")?true:false)+"");
                // 广告初始化
                initAdProvider(mActivity, advsJsonArray);
                // Any failure building this extra is only logged, and the partly filled JSON still
                // goes to the store provider.
                JSONObject jsonStorePlugin = new JSONObject();
                try {
                    jsonStorePlugin.put("domain", HostConfig.getInstance().getDomain());
                    jsonStorePlugin.put("isMigration", isMigration);
                } catch (Exception e) {
                    LCMLog.e(TAG, "StoreProvider.getInstance extra generate error.", e);
                }
                try {
                    storeProvider = StoreProvider.getInstance(activity, storeInfoMap, jsonStorePlugin.toString());
                } catch (StoreProviderException e) {
                    LCMLog.e(TAG, e.getMessage(), e);
                    resetIsSDKInit();
                    mEventHandler.onInitComplete(new LCMInitializer(new LCMError(
                            LCMError.ErrorType.AUTH_STORE_PROVIDER_ERROR)));
                    return;
                }

                // isInitComplete is set only here, after the provider exists, so a splash timer
                // that has already fired calls back only after success.
                if (storeProvider != null) {
                    storeProvider.onCreate(activity);
                    storeProvider.setOnLogoutListener(mActivity, logoutListener);
                    isInitComplete = true;
                    if (hasSplash) {
                        // When the splash is still showing, nothing is sent here and the timer
                        // task will see isInitComplete and call back.
                        if (isSplashComplete) {
                            LCMLog.d(TAG, "isInitComplete --- callback to onInitComplete.");
                            LCMInitializer initializer = new LCMInitializer(activity, null,
                                    beforeLoginAnnouncement, mSplashIv);
                            mEventHandler.onInitComplete(initializer);
                            // The task has already run in this branch, so the cancel only ends the
                            // timer's thread.
                            if (splashTimer != null) {
                                splashTimer.cancel();
                            }
                        }
                    } else {
                        // Without a splash there is no race and the host is called back at once.
                        LCMInitializer initializer = new LCMInitializer(activity, null,
                                beforeLoginAnnouncement, mSplashIv);
                        mEventHandler.onInitComplete(initializer);
                    }
                } else {
                    // 当storeProvider初始化失败后，才可以再次进入初始化流程
                    resetIsSDKInit();
                    // Reached when getInstance returns null without throwing, for example for an
                    // apiProvider it does not handle.
                    String errorMsg = "Can not find StoreProvider. apiProvider = " + apiProvider;
                    LCMLog.e(TAG, errorMsg);
                    mEventHandler.onInitComplete(new LCMInitializer(new LCMError(
                            LCMError.ErrorType.AUTH_STORE_PROVIDER_ERROR)));
                }
            }
        };

        // Everything above is synchronous; the store provider and onInitComplete come only from
        // the listener once this request answers.
        LCMAuthorizationTask.getInstance(activity).getStoreType(getStoreTypeListener);
    }

    /**
     * A null array means no ads. Example: three entries where one type yields no provider leave
     * two types in advTypeList.
     */
    private static void initAdProvider(Activity activity, JSONArray advsJsonArray) {
        if (advsJsonArray != null) {
            LCMLog.i(TAG, "Start to initiate advertisement providers. advsJsonArray="
                    + advsJsonArray);
            for (int i = 0; i < advsJsonArray.length(); i++) {
                try {
                    JSONObject advJO = (JSONObject) advsJsonArray.get(i);
                    String advType = advJO.optString("advType");
                    // getInstance may return null for an unknown type; that entry is skipped and
                    // not listed.
                    adProvider = AdvertisementProvider.getInstance(activity, advType);
                    if (adProvider != null) {
                        adProvider.init(activity, advJO);
                        advTypeList.add(advType);
                    }
                } catch (JSONException e) {
                    LCMLog.e(TAG, "Initiating advertisement provider failed.", e);
                }
            }
        }
    }

    private static void initTimerHandler() {
        // Only LOAD_PROGRESS is handled, and it refreshes the session only while a user is logged
        // in.
        mTimerHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case CellphoneTimerManager.LOAD_PROGRESS:
                        if (application != null && null != application.getCurrentUser()) {
                            LCMLog.d(TAG, "Update session every 3 minutes.");
                            updateSession("update");
                        } else {
                            LCMLog.w(TAG, "Update session every 3 minutes. Not logged in yet, skip updateSession");
                        }
                        break;
                }
                super.handleMessage(msg);
            }
        };
        tm = new CellphoneTimerManager(mTimerHandler, 180 * 1000, 180 * 1000);
    }

    /**
     * Region "CN" selects baidu and every other region, null included, selects google; true means
     * a provider instance was created.
     */
    private static boolean initPushProvider(Activity activity) {
        String pushMessageType = "google";
        if (!"CN".equals(region)) {
            pushMessageType = "google";
        } else {
            pushMessageType = "baidu"; // always baidu in CN
        }
        LCMLog.i(TAG, "Do initPushProvider(Services have not initiated yet). pushMessageType: "
                + pushMessageType);

        // May return null, in which case push is disabled for this session.
        pushProvider = PushMessageProvider.getInstance(activity, pushMessageType);

        if (pushProvider != null) {
            return true;
        } else {
            String errorMsg = "Can not instantiate PushMessageProvider. "
                    + "pushMessageType = " + pushMessageType;
            LCMLog.e(TAG, errorMsg);
            return false;
        }
    }

    private static void initServerConfig(String region, boolean sandbox, String env) {
        // The HostConfig class is chosen by region and built reflectively through a (boolean
        // sandbox, String env) constructor. Each reflection failure is only printed and leaves
        // instance null; HostConfig is then unset and each request fails with an error.
        String className = getHostConfigClassMap().get(region);
        HostConfig instance = null;
        LCMLog.i(TAG, "************************ initServerConfig ************************");
        LCMLog.i(TAG, "className: " + className);
        LCMLog.i(TAG, "sandbox: " + sandbox);
        LCMLog.i(TAG, "environment: " + env);

        try {
            instance = (HostConfig) Class.forName(className)
                    .getConstructor(boolean.class, String.class).newInstance(sandbox, env);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        // Set even when null, so a failed lookup replaces any config from an earlier init.
        HostConfig.setInstance(instance);
        LCMLog.i(TAG, "domain: " + (instance == null ? null : instance.getDomain()));
        LCMLog.i(TAG, "************************ initServerConfig ************************");
    }

    /**
     * 用户登录，登录后LCMSDK会触发EventHandler.onLoginComplete事件
     */
    public static void login() {
        // Offline calls fail at once with LCM_NETWORK_ERROR. Example of the counter: a call while
        // the env-dialog flag is set starts the credential flow, sets the counter to 1 and clears
        // the flag; the next call only resets the counter to 0 and starts nothing; the one after
        // starts a flow again.
        LCMLog.i(TAG, "login");
        if (!NetworkUtils.isOnline(mActivity)) { // Offline
            mEventHandler.onSessionError(new LCMError(LCMError.ErrorType.LCM_NETWORK_ERROR));
            return;
        }

        LCMLog.d(TAG, "isNeedlogin=" + isEnvDialogShown());
        LCMLog.d(TAG, "loginTimes=" + loginTimes);
        if (loginTimes == 0) {
            // Blocks session refresh on resume until createSession succeeds.
            shouldBlockResume(true);
            getStoreCredential();
            if (isEnvDialogShown()) {
                loginTimes++;
                setEnvDialogShown(false);
            }
        } else {
            loginTimes = 0;
        }
        LCMLog.d(TAG, "loginTimes=" + loginTimes);
    }

    /**
     * Runs credential, then store account, then createSession, each inside the previous callback;
     * storeProvider must already be set by a successful init.
     */
    private static void getStoreCredential() {
        LCMLog.d(TAG, "Invoke getStoreCredential()");
        LCMLog.d(TAG, "Get into getStoreCredential flow, block resume!");

        storeProvider.getStoreCredential(mActivity, new StoreProvider.OnGetCredential() {

            @Override
            public void onError(int errCode, String errMsg) {
                LCMLog.d(TAG, "getStoreCredential error: " + errMsg);

                // The offline check comes first, so any failure while offline is reported as a
                // network error whatever errCode says.
                if (!NetworkUtils.isOnline(mActivity)) { // Offline
                    mEventHandler.onSessionError(new LCMError(LCMError.ErrorType.LCM_NETWORK_ERROR));
                } else {
                    LCMLog.d(TAG, "getStoreCredential flow finished with failure, unblock resume!");
                    if (errCode == GOOGLE_ACCOUNT_NOT_LOGIN_ERROR_CODE) {
                        mEventHandler.onSessionError(new LCMError(
                                LCMError.ErrorType.AUTH_CREDENTIAL_NO_GOOGLE_ACCOUNT));
                    } else {
                        mEventHandler.onSessionError(new LCMError(
                                LCMError.ErrorType.AUTH_STORE_CREDENTIAL_ERROR));
                    }
                }
            }

            @Override
            public void onGetToken(String extension, String credentialString) {
                LCMLog.d(TAG, "getStoreCredential success. \n" + "extension=" + extension);

                String from = null;
                try {
                    // Kept in a field because createSession later sends it and reads its nested
                    // "credential" object.
                    credential = credentialString;
                    // A missing "from" key or an extension that is not JSON ends login with
                    // AUTH_STORE_CREDENTIAL_ERROR.
                    from = (new JSONObject(extension)).getString("from");

                    storeAccountInfo = new StoreAccount();
                    storeAccountInfo.setFrom(from);
                    storeAccountInfo.setStoreCredential(credentialString);
                } catch (JSONException e) {
                    LCMLog.e(TAG, "Error getting 'from' from 'extension'.", e);
                    mEventHandler.onSessionError(new LCMError(
                            LCMError.ErrorType.AUTH_STORE_CREDENTIAL_ERROR));
                    return;
                }

                storeProvider.getStoreAccount(mActivity, new StoreProvider.OnGetStoreAccount() {

                    @Override
                    public void onError(int errCode, String errMsg) {
                        LCMLog.e(TAG, "getStoreAccount error. errorCode: " + errCode
                                + "; errorMsg: " + errMsg);

                        // While online, a failed account lookup still creates a session, with
                        // storeAccountInfo holding only from and credential.
                        if (!NetworkUtils.isOnline(mActivity)) { // Offline
                            mEventHandler.onSessionError(new LCMError(
                                    LCMError.ErrorType.LCM_NETWORK_ERROR));
                        } else {
                            createSession();
                        }
                    }

                    @Override
                    public void onSuccess(String uid, String deviceToken, String advertisingId) {
                        LCMLog.d(TAG, "getStoreAccount success. \n" + "storeUserId: " + uid + "\n"
                                + "deviceToken: " + deviceToken + "\n" + "advertisingId: "
                                + advertisingId);

                        // The store type comes from the init result, not from the store account
                        // call.
                        storeAccountInfo.setAdvertisingId(advertisingId);
                        storeAccountInfo.setDeviceToken(deviceToken);
                        storeAccountInfo.setStoreType(storeType);
                        storeAccountInfo.setStoreUserId(uid);

                        createSession();
                    }
                });
            }
        });
    }

    /**
     * Fills a Capability in steps, each async job setting one field and starting the next; IMEI
     * and IMSI are read only when READ_PHONE_STATE is granted. The job ends with the entity as
     * JSON. storeAccountInfo must be set first, which the credential step ensures.
     */
    private static AsyncJob<JSONObject> getCapabilities(final Context context) {

        // The deprecated appVersion key is still read first; when it is empty the manifest
        // versionName is used.
        String appVersion = appInfo.get(AppInfoKeyEnum.APPVERSION);
        if (TextUtils.isEmpty(appVersion)) {
            LCMLog.d(TAG, "'appVersion' not set in appinfo.conf, get versionName from Manifest.xml");
            appVersion = Utils.getVersionName(mActivity);
        }

        final Capability entity = new Capability();
        entity.setProductId(application.getProductId());
        entity.setBundleId(Utils.getPackageName(context));
        // Computed from the package here, so an md5 override from appInfo does not reach this
        // field.
        entity.setSignatureSHA1(Utils.getSignatureMD5(context));
        entity.setApiProvider(storeInfoMap.get("apiProvider"));
        entity.setStoreType(storeInfoMap.get("storeType"));
        entity.setGoogleClientId("");
        entity.setAdvertisingId(storeAccountInfo.getAdvertisingId());
        entity.setDeviceToken(storeAccountInfo.getDeviceToken());
        entity.setAppVersion(appVersion);
        entity.setSdkVersion(getSDKVersion());
        entity.setSandbox(sandbox);
        entity.setStage(false);
        // Uses the appInfo entry as stored, not the normalized environment, so a value such as
        // "Live" is sent unchanged.
        entity.setEnv(appInfo.get(AppInfoKeyEnum.ENV));
        entity.setManufacturer(Utils.getManufacturer());
        entity.setDeviceName(Utils.getDeviceName());
        entity.setOsVersion(Utils.getOSVersion());
        entity.setLocale(Utils.getLocale(context));
        entity.setCarrier(Utils.getCarrier(context));
        entity.setDeviceWidth(Utils.getDeviceWidth(context));
        entity.setDeviceHeight(Utils.getDeviceHeight(context));
        entity.setTimeZoneName(Utils.getTimeZoneName());
        entity.setTimeZoneOffset(Utils.getTimeZoneOffset());
        entity.setIdfa(Build.SERIAL);
        entity.setRegion(region);
        entity.setAffcode(affcode);
        entity.setActiveCodeM(activeCodeM);
        LCMLog.d(TAG, "Set activeCode into capability. activeCode:" + activeCodeM);

        AsyncJob<String> asyncJob = null;
        // The permission is checked before calling, so IMEI and IMSI stay unset instead of failing
        // when it is missing.
        if (PermissionUtils.checkPermission(mActivity, Manifest.permission.READ_PHONE_STATE)) {
            asyncJob = PermissionUtils.getIMEI(mActivity)
                    .flatMap(new Func<String, AsyncJob<String>>() {

                        @Override
                        public AsyncJob<String> call(String imei) {
                            entity.setImei(imei);
                            return PermissionUtils.getIMSI(mActivity);
                        }
                    }).flatMap(new Func<String, AsyncJob<String>>() {

                        @Override
                        public AsyncJob<String> call(String imsi) {
                            entity.setImsi(imsi);
                            return PermissionUtils.getMacAddress(mActivity);
                        }
                    });
        } else {
            // Without the permission the chain starts directly at the MAC address.
            asyncJob = PermissionUtils.getMacAddress(mActivity);
        }
        return asyncJob.flatMap(new Func<String, AsyncJob<String>>() {

            @Override
            public AsyncJob<String> call(String mac) {
                entity.setMac(mac);
                return PermissionUtils.getNetworkType(mActivity);
            }
        }).flatMap(new Func<String, AsyncJob<String>>() {

            @Override
            public AsyncJob<String> call(String networkType) {
                entity.setNetworkType(networkType);
                return PermissionUtils.getAndroidId(mActivity);
            }
        }).flatMap(new Func<String, AsyncJob<JSONObject>>() {

            @Override
            public AsyncJob<JSONObject> call(String androidId) {
                entity.setAndroidId(androidId);
                // Wraps the finished JSON in an async job so the chain ends with a JSONObject
                // result.
                return AsyncJob.wrapper(entity.toJson());
            }
        });

    }

    /**
     * Sends credential and capabilities and handles every result: on success it stores token and
     * user, starts tracking, push and the refresh timer, unblocks resume and calls
     * onLoginComplete; on failure it maps the HTTP status to an error or an activation request.
     */
    public static void createSession() {
        getCapabilities(mActivity).start(new Callback<JSONObject>() {

            // Any failure while collecting device data shows its message, then finishes the
            // activity and ends the process 1000 ms later through mTimerHandler.
            @Override
            public void onError(Exception e) {
                LCMLog.e(TAG, e.getMessage(), e);
                mActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Toast.makeText(mActivity, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
                mTimerHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        mActivity.finish();
                        System.exit(0);
                    }
                }, 1 * 1000l);
            }

            @Override
            public void onResult(JSONObject capabilities) {
                // Kept so later code can read the last capability sent; cleared on logout.
                capability = capabilities;
                LCMSessionTask.getInstance(mActivity).createSession(credential, capability,
                        new LCMSessionTask.OnSessionListener() {
                            @Override
                            public void onSuccess(JSONObject response) {
                                LCMLog.d(TAG, "createSession success");

                                // if activeCode that is previously stored
                                // should be cleared,response successfully this time.
                                clearActivationCode();

                                // A missing accessToken becomes "" because optString is used.
                                String initToken = response.optString("accessToken");
                                JSONObject userInfoJO = response.optJSONObject("userInfo");
                                // A reply without userInfo is a session error even though the
                                // request itself succeeded.
                                if (null == userInfoJO) {
                                    mEventHandler.onSessionError(new LCMError(
                                            LCMError.ErrorType.AUTH_SESSION_ERROR));
                                } else {
                                    User user = User.parseFromJson(userInfoJO.toString());
                                    /* 将UID添加到storeAccount中 */
                                    storeAccountInfo.setStoreUserId(user.getStoreAccount()
                                            .getStoreUserId());
                                    // The server's store user id and store type overwrite the
                                    // local ones before the shared account is attached to the
                                    // user.
                                    storeAccountInfo.setStoreType(user.getStoreAccount()
                                            .getStoreType());
                                    user.setStoreAccount(storeAccountInfo);

                                    // Tracking setup failures are only printed and do not stop the
                                    // login.
                                    try {
                                        TrackManager.init(mActivity, HostConfig.getInstance().getDomain(), String.valueOf(user.getUserId()));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    LCMLog.d(TAG, "initToken received");

                                    // The application holds the token and user that getAccessToken
                                    // and getCurrentUser return.
                                    if (application != null) {
                                        application.setAccessToken(initToken);
                                        application.setUser(user);
                                    }

                                    // 启动store 中的track
                                    if (storeProvider != null) {
                                        storeProvider.storeTrack(mActivity, null);
                                    }

                                    // Push listening starts only after a session exists, because a
                                    // refreshed token is uploaded through a session-bound task.
                                    if (pushProvider != null) {
                                        LCMLog.i(
                                                TAG,
                                                "Do initPushNotification(Services will be initiated now).");
                                        PushMessageProvider.PushMessageListener pushMessageListener = new PushMessageProvider.PushMessageListener() {
                                            @Override
                                            public void onDeletedMessages() {
                                                LCMLog.d(TAG, "OnDeletedMessages.");
                                            }

                                            @Override
                                            public void onDeviceTokenRefresh(String deviceToken) {
                                                LCMLog.d(TAG, "onDeviceTokenRefresh.\n" + "deviceToken: " + deviceToken);
                                                // Each refreshed token is uploaded; the result is
                                                // only logged.
                                                doUploadDeviceToken(mActivity, deviceToken);
                                            }

                                            @Override
                                            public void onMessageReceived(String from, String msg, String extra) {
                                                LCMLog.d(TAG, "OnMessageReceived.\n" + "from: " + from + "\n"
                                                        + "message: " + msg + "\n" + "extras: " + extra);
                                                // Live pushes go straight to the host; stored ones
                                                // come through checkPushNotification.
                                                mEventHandler.onRemoteMessage(msg, extra);
                                            }

                                            @Override
                                            public void onMessageSent(String msgId) {
                                                LCMLog.d(TAG, "OnMessageSent.\n" + "msgId: " + msgId);
                                            }

                                            @Override
                                            public void onSendError(String msgId, String error) {
                                                LCMLog.d(TAG, "onSendError.\n" + "msgId: " + msgId + "\n" + "error: " + error);
                                            }
                                        };
                                        pushProvider.initPushNotification(mActivity, pushMessageListener);
                                    }
                                    // 登录成功启动计时任务
                                    tm.startTimer();

                                    /* 登录成功后，解锁 resume */
                                    LCMLog.d(TAG, "createSession finished successfully, unblock resume!");
                                    // From here on, pause and resume refresh the session.
                                    shouldBlockResume(false);

                                    // When the credential's nested object has yybLoadSession set
                                    // to "true", the method returns before onLoginComplete, so the
                                    // host is not told and the counter, env flag and push check
                                    // are left as they are. A credential that cannot be parsed is
                                    // only printed and the login goes on.
                                    try {
                                        JSONObject credentialJO = new JSONObject(credential).getJSONObject("credential");
                                        LCMLog.i(TAG, "getyybLoadSession-----credentialJson received");
                                        if (credentialJO.has("yybLoadSession") && credentialJO.getString("yybLoadSession").equals("true")) {
                                            LCMLog.i(TAG, "channel YYB inGame relogin , no need notificate game ");
                                            return;
                                        } else {
                                            LCMLog.i(TAG, "channel YYB NormalLogin need notificate game ");
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    // Only one ad type has a login hook; its provider is looked up
                                    // again by type here.
                                    if (null != advTypeList) {
                                        for (String advType : advTypeList) {
                                            if ("TalkingData".equals(advType)) {
                                                try {
                                                    AdvertisementProvider tdAdvProvider = AdvertisementProvider
                                                            .getInstance(mActivity, advType);
                                                    tdAdvProvider.onLogin(String.valueOf(user
                                                            .getUserId()));
                                                    LCMLog.i(TAG, "talkingdata onLogin");
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    }
                                    // The counter and env flag are reset only after the host is
                                    // notified.
                                    mEventHandler.onLoginComplete(initToken, user);
                                    setEnvDialogShown(false);
                                    loginTimes = 0;

                                    // Stored notifications are delivered right after login so the
                                    // host already has a user.
                                    checkPushNotification(mActivity);
                                    TrackManager.storeTrack(mActivity);
                                }
                            }

                            // Maps failures by HTTP status: 409 is a freeze, 410 asks for an
                            // activation code, and any other status is a general session error.
                            @Override
                            public void onError(VolleyError error) {
                                LCMLog.e(TAG, "createSession error: " + Utils.getErrorMsgFromVolleyError(error));

                                // Copied before clearing so the 410 branch can still tell whether
                                // a code was sent this time.
                                String activeCode = activeCodeM;
                                clearActivationCode();

                                int errorCode = 0;
                                // Without a network response there is no status, so the network
                                // error code is used and normally reaches the general branch.
                                if (error.networkResponse == null) {
                                    errorCode = LCMError.ErrorType.LCM_NETWORK_ERROR.getErrorCode();
                                } else {
                                    errorCode = error.networkResponse.statusCode;
                                }
                                // For 409 a body of exactly "0" means a temporary freeze and any
                                // other body a permanent one.
                                if (errorCode == 409) {
                                    LCMError lcmError = null;
                                    if ("0".equals(Utils.getErrorMsgFromVolleyError(error))) {
                                        lcmError = new LCMError(error,
                                                LCMError.ErrorType.AUTH_USER_FREEZE_TEMPORARY);
                                    } else {
                                        lcmError = new LCMError(error,
                                                LCMError.ErrorType.AUTH_USER_FREEZE_PERMANENT);
                                    }
                                    mEventHandler.onSessionError(lcmError);
                                } else if (errorCode == 410) {
                                    LCMLog.e(TAG,
                                            "errorCode:" + errorCode
                                                    + ", so an activation code is needed.");
                                    LCMLog.e(TAG, "activeCodeM" + activeCode);
                                    // The toast appears only when an activation code was sent and
                                    // rejected; the activation screen still follows.
                                    if (!TextUtils.isEmpty(activeCode)) {
                                        // 提示用户激活码激活失败
                                        Utils.showLongToast(mActivity,
                                                R.getString("lcm_activate_error"));
                                    }
                                    // The body must be JSON carrying layout_json for the host to
                                    // get an LCMActivation; otherwise it is a session error.
                                    try {
                                        String errorJson = Utils.getErrorMsgFromVolleyError(error);
                                        JSONObject jsonObject = new JSONObject(errorJson);
                                        String errMsg = jsonObject.optString("err_msg");
                                        String layoutJson = jsonObject.optString("layout_json");
                                        LCMActivation activation = new LCMActivation(mActivity,
                                                layoutJson);
                                        mEventHandler.onActivation(activation);
                                    } catch (Exception e) {
                                        LCMLog.e(TAG,
                                                "Activation code is needed, but error encountered getting layoutJson",
                                                e);
                                        mEventHandler.onSessionError(new LCMError(error,
                                                LCMError.ErrorType.AUTH_SESSION_ERROR));
                                    }
                                } else {
                                    mEventHandler.onSessionError(new LCMError(error,
                                            LCMError.ErrorType.AUTH_SESSION_ERROR));
                                }
                            }
                        });
            }
        });
    }

    /**
     * Called from the push listener whenever the device token changes; both outcomes are only
     * logged.
     */
    private static void doUploadDeviceToken(Activity activity, String deviceToken) {
        LCMLog.d(TAG, "doUploadDeviceToken()");
        UploadTokenTask.getInstance(activity.getApplication()).uploadDeviceToken(deviceToken,
                new UploadTokenTask.OnUploadToken() {

                    @Override
                    public void onSuccess(JSONObject response) {
                        LCMLog.d(TAG, "UploadDeviceToken success. response: " + response);
                        try {
                            String status = response.getString("status");
                            String message = response.getString("message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(String error) {
                        LCMLog.e(TAG, "UploadDeviceToken error. errorMsg: " + error);
                    }
                });
    }

    /**
     * 通过Activity生命周期调用LCMSdk的onDestroy方法
     *
     * @param activity
     */
    public static void onDestroy(Activity activity) {
        // Cancels requests, stops the download service, lets the providers clean up and then drops
        // them, clears the application and removes the clipboard listener.
        LCMLog.i(TAG, "onDestroy()");

        // Only requests tagged "request_tag" are cancelled.
        if (requestQueue != null) {
            requestQueue.cancelAll("request_tag");
        }

        LCMLog.w(TAG, "Cancel all of the unfinished volley requests!");
        if (Utils.isServiceRunning(activity, DownloadService.class.getName())) {
            LCMLog.d(TAG, "Stop " + DownloadService.class.getSimpleName() + ".");
            activity.stopService(new Intent(activity, DownloadService.class));
        }

        if (storeProvider != null) {
            storeProvider.onDestroy(activity);
        }

        if (pushProvider != null) {
            pushProvider.onDestroy(activity);
        }

        LCMLog.w(TAG, "========> Start to clear providers!");
        LCMLog.d(TAG, "Clear store provider!");
        // After this, provider calls such as showMenubar, quit and logout do nothing until a new
        // init succeeds.
        storeProvider = null;


        LCMLog.d(TAG, "Clear push provider!");
        pushProvider = null;
        PermissionUtils.onDestroy(activity);


        if (application != null) {
            application.clear();
        }
        if (mClipboardManager != null) {
            mClipboardManager.removePrimaryClipChangedListener(mClipChangedListener);
        }
    }

    /**
     * Forwards to every non-null social provider, then to the store provider and to the permission
     * helper.
     */
    public static void onActivityResult(Activity activity, int requestCode, int resultCode,
            Intent data) {
        LCMLog.i(TAG, "onActivityResult()");
        // react to social network onActivityResult()
        if (application != null && application.getAllSocialProviders() != null
                && !application.getAllSocialProviders().isEmpty()) {
            Set<Map.Entry<String, SocialProvider>> entrySet = application.getAllSocialProviders()
                    .entrySet();

            for (Map.Entry<String, SocialProvider> entry : entrySet) {
                if (entry.getValue() != null) {
                    entry.getValue().onActivityResult(activity, requestCode, resultCode, data);
                }
            }
        }

        if (storeProvider != null) {
            storeProvider.onActivityResult(activity, requestCode, resultCode, data);
        }
        PermissionUtils.onActivityResult(activity, requestCode, resultCode, data);
    }

    public static void onConfigurationChanged(Activity activity, Configuration newConfig) {
        LCMLog.d(TAG, "onConfigurationChanged()");
        if (storeProvider != null) {
            storeProvider.onConfigurationChanged(activity, newConfig);
        }
        // Open SDK dialogs rebuild their layout for the new configuration; each is skipped when it
        // has no instance.
        LCMUpdateDialog.onConfigurationChanged(newConfig);
        if (LCMAgreementDialog.getInstance() != null) {
            LCMAgreementDialog.getInstance().onConfigurationChanged(newConfig);
        }
        if (LCMAnnouncementDialog.getInstance() != null) {
            LCMAnnouncementDialog.getInstance().onConfigurationChanged(newConfig);
        }
        if (PermissionDefaultDialog.getInstance() != null) {
            PermissionDefaultDialog.getInstance().onConfigChanged(newConfig);
        }
    }

    /**
     * Replacing the intent lets checkPushNotification read the notificationId of the intent that
     * reopened the app.
     */
    public static void onNewIntent(Activity activity, Intent intent) {
        LCMLog.i(TAG, "onNewIntent()");
        activity.setIntent(intent);
        if (storeProvider != null) {
            storeProvider.onNewIntent(intent);
        }
    }

    /**
     * This overload reaches only the permission helper and the Activity overload only the store
     * provider, so a host needing both must call both.
     */
    public static void onRequestPermissionsResult(final int requestCode,
            final String[] permissions, final int[] grantResults) {
        PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode,
            String[] permissions, int[] grantResults) {
        if (storeProvider != null) {
            storeProvider.onRequestPermissionsResult(activity, requestCode, permissions,
                    grantResults);
        }
    }

    /**
     * 通过Activity生命周期调用LCMSdk的onRestart方法
     *
     * @param activity
     */
    public static void onRestart(Activity activity) {
        // Only forwarded, and only when the store provider exists.
        LCMLog.i(TAG, "onRestart()");
        if (storeProvider != null) {
            storeProvider.onRestart(activity);
        }
    }

    /**
     * 通过Activity生命周期调用LCMSdk的onStop
     *
     * @param activity
     */
    public static void onStop(Activity activity) {
        LCMLog.i(TAG, "onStop()");
        if (storeProvider != null) {
            storeProvider.onStop(activity);
        }

    }

    /**
     * Preference key of a set of purchase JSON strings whose notification failed; recovery reads
     * it and clears it once the server answers.
     */
    private static final String SP_NAME_LCM_NOTIFY_ERROR_PURCHASES = "lcm_notify_error_purchases";
    /**
     * Throws on a null activity, forwards pause, stops the refresh timer and, unless resume is
     * blocked, refreshes the session with action "pause" on a new thread when a user is logged in.
     */
    public static void pause(Activity activity) {
        LCMLog.i(TAG, "pause");
        LCMLog.i(TAG, "mBlockResume:" + mBlockResume);

        if (activity == null) {
            LCMLog.e(TAG, "activity could not be null.");
            throw new IllegalArgumentException("activity could not be null.");
        }

        if (application != null && application.getAllSocialProviders() != null
                && !application.getAllSocialProviders().isEmpty()) {
            Set<Map.Entry<String, SocialProvider>> entrySet = application.getAllSocialProviders()
                    .entrySet();

            for (Map.Entry<String, SocialProvider> entry : entrySet) {
                if (entry.getValue() != null) {
                    entry.getValue().onPause(activity);
                }
            }
        }
        if (storeProvider != null) {
            storeProvider.onPause(activity);
        }
        if (null != advTypeList) {
            for (String advType : advTypeList) {
                // Providers are fetched again by type on each pause instead of being kept.
                AdvertisementProvider.getInstance(activity, advType).onPause(activity);
            }
        }
        if (tm != null) {
            tm.closeTimer();
            LCMLog.d(TAG, "stop auto update session task.");
        }

        if (mBlockResume) {
            LCMLog.w(TAG, "block resume, skip updateSession");
        } else {
            // The login check runs inside the thread, so it sees the user as it is when the thread
            // starts.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    if (application != null && null != application.getCurrentUser()) {
                        LCMLog.d(TAG, "pause / Already logged in, so update session.");
                        updateSession("pause");
                    } else {
                        LCMLog.d(TAG, "pause / Not logged in yet, do not update session.");
                    }
                }
            }).start();
        }
        PermissionUtils.onPause(activity);

    }

    /* 通过Activity生命周期调用LCMSdk的唤醒方法 */

    public static void resume(Activity activity) {
        // Throws on a null activity; forwards resume to every provider and, unless resume is
        // blocked, restarts the refresh timer, delivers stored pushes and refreshes the session
        // when a user is logged in.
        LCMLog.i(TAG, "resume");

        if (activity == null) {
            LCMLog.e(TAG, "activity could not be null.");
            throw new IllegalArgumentException("activity could not be null.");
        }

        if (application != null && application.getAllSocialProviders() != null
                && !application.getAllSocialProviders().isEmpty()) {
            Set<Map.Entry<String, SocialProvider>> entrySet = application.getAllSocialProviders()
                    .entrySet();

            for (Map.Entry<String, SocialProvider> entry : entrySet) {
                if (entry.getValue() != null) {
                    entry.getValue().onResume(activity);
                }
            }
        }
        if (storeProvider != null) {
            storeProvider.onResume(activity);
        }
        if (pushProvider != null) {
            pushProvider.onResume(activity);
        }
        if (null != advTypeList) {
            for (String advType : advTypeList) {
                AdvertisementProvider.getInstance(activity, advType).onResume(activity);
            }
        }
        PermissionUtils.onResume(activity);

        String desc = "";
        if (mBlockResume) {
            desc = ". Do nothing on resume.";
        } else {
            desc = ". Do common resume.";
        }
        LCMLog.i(TAG, "mBlockResume: " + mBlockResume + desc);
        // While blocked, that is during init or login, nothing beyond forwarding happens.
        if (!mBlockResume) {
            if (application != null && null != application.getCurrentUser()) {
                LCMLog.d(TAG, "Already logged in during resume");
                tm.startTimer();

                checkPushNotification(activity);
            }
            if (application != null && null != application.getCurrentUser()) {
                LCMLog.d(TAG, "resume / Already logged in, so update session.");
                updateSession("resume");
            } else {
                LCMLog.w(TAG, "resume / not logged in yet, skip updateSession");
            }
        }
    }

    /**
     * 设置是否显示环境切换对话框
     *
     * @param isEnvDialogShown
     */
    public static void setEnvDialogShown(boolean isEnvDialogShown) {
        // Read by login's counter; reInitApp sets it and a finished login clears it.
        LCMSDK.isEnvDialogShown = isEnvDialogShown;
    }

    public static boolean isEnvDialogShown() {
        return isEnvDialogShown;
    }

    public static boolean isSandbox() {
        return sandbox;
    }

    /**
     * @param activity
     * @param permissions
     * @param regestPermissionListener
     */
    public static void registerPermissions(final Activity activity, Map<String, Boolean> permissions,
            final OnRegisterPermissionListener regestPermissionListener) {
        // A null host listener is allowed and the result is then dropped.
        PermissionUtils.registerPermissions(activity, permissions,
                new PermissionUtils.OnRegisterPermissionListener() {

                    @Override
                    public void onRegisterPermissionsComplete(String... permissions) {
                        if (null != regestPermissionListener)
                            regestPermissionListener.onRegisterPermissionsComplete(permissions);
                    }
                });
    }

    public interface OnRegisterPermissionListener {
        void onRegisterPermissionsComplete(String... permissions);
    }

    /**
     * Public, so the host can also hold off session refresh on resume.
     */
    public static void shouldBlockResume(boolean flag) {
        LCMLog.w(TAG, "Set mBlockResume to :" + flag);
        LCMSDK.mBlockResume = flag;
    }

    /**
     * Builds the explanation dialog from a layout name and view ids; the other overload takes a
     * ready-made dialog.
     */
    public static void initPermissionDescriptionDialog(Activity activity, String xmlLayoutName,
            String viewId, String btnId) {
        PermissionUtils.setPermissionInfoDialog(PermissionDefaultDialog.create(activity,
                xmlLayoutName, viewId, btnId));
    }

    public static void initPermissionDescriptionDialog(Dialog dialog) {
        PermissionUtils.setPermissionInfoDialog(dialog);
    }

    /**
     * 向用户显示账户界面
     *
     * @param activity 应用自身的Activity
     */
    public static void showAccount(Activity activity) {
        // The intent is limited to the app's own package, so only an account screen declared in
        // this app can answer.
        Intent intent = new Intent();
        intent.setPackage(activity.getPackageName());
        intent.setAction("com.dena.lcm.account");
        PackageManager pm = activity.getPackageManager();
        // 如果能找到一个可以显示账号界面的module，弹出账号管理，找不到则弹出toast提示
        if (null != pm.resolveActivity(intent, 0)) {
            activity.startActivity(intent);
        } else {
            Utils.showShortToast(activity, R.getString("lcm_account_not_find_msg"));
        }
    }

    /**
     * 显示客服界面
     *
     * @param activity 应用自身的Activity
     */
    public static void showCS(Activity activity) {
        // A domain lookup failure is only logged and the screen still opens; the lifecycle
        // listener sends the screen's pause and resume through LCMSDK.pause and resume so session
        // refresh keeps running there.
        try {
            CustomerServiceProvider.getInstance(activity).setDomain(AuthApiConst.getDomain());
            CustomerServiceProvider.getInstance(activity).setLifeCycleListener(
                    new CustomerServiceProvider.LifeCycleListener() {
                        @Override
                        public void onPause(Activity activity) {
                            LCMSDK.pause(activity);
                        }

                        @Override
                        public void onResume(Activity activity) {
                            LCMSDK.resume(activity);
                }
                    });
        } catch (LCMException e) {
            LCMLog.e(TAG, "get domain error.", e);
        }
        CustomerServiceProvider.getInstance(activity).showCS(activity);
    }

    /**
     * @param activity
     * @param flag
     */
    public static void showMenubar(Activity activity, int flag) {
        // Forwards the flag unchanged; both overloads do nothing without a store provider.
        LCMLog.i(TAG, "showMenubar");
        if (storeProvider != null) {
            storeProvider.showMenubar(activity, flag);
        }
    }

    public static void showMenubar(Activity activity) {
        LCMLog.i(TAG, "showMenubar");
        if (storeProvider != null) {
            storeProvider.showMenubar(activity);
        }
    }

    /**
     * 通过Activity生命周期调用LCMSdk的hideMenubar
     *
     * @param activity
     */
    public static void hideMenubar(Activity activity) {
        LCMLog.i(TAG, "hideMenubar");
        if (storeProvider != null) {
            storeProvider.hideMenubar(activity);
        }
    }

    /**
     * 用于退出游戏时弹出
     */
    public static void quit() {
        // Without a store provider nothing happens and onQuitComplete is never called.
        LCMLog.i(TAG, "quit");
        if (storeProvider != null) {
            storeProvider.quit(mActivity, new StoreProvider.OnQuitListener() {
                @Override
                public void onQuitComplete(String extra) {
                    LCMLog.i(TAG, "onQuitComplete");
                    LCMLog.i(TAG, "quit:" + extra);
                    mEventHandler.onQuitComplete(extra);
                }
            });
        }
    }

    /**
     * 登出当前用户，登出后LCMSDK会触发EventHandler.onLogoutComplete事件 注销
     */
    public static void logout() {
        // Resume is blocked at once; onLogoutComplete comes from the listener registered in init,
        // and with no store provider there is no callback.
        LCMLog.i(TAG, "logout");
        LCMLog.d(TAG, "set mBlockResume in method 'logout'");
        shouldBlockResume(true);
        if (storeProvider != null) {
            storeProvider.logout(mActivity);
        } else {
            LCMLog.e(TAG, "store provider is null");
        }
    }

    /**
     * Builds a dot-separated device string, signs it and posts extradata. Example: IMSI a, IMEI b,
     * MAC c, id d give "a.b.c.d"; without READ_PHONE_STATE the string starts with ".", so it
     * becomes "..c.d", keeping four fields in both cases.
     */
    public static void setTrackData(final String trackType, final JSONObject extradata) {
        final StringBuilder deviceInfoBuilder = new StringBuilder();
        AsyncJob<String> asyncJob = null;
        if (PermissionUtils.checkPermission(mActivity, Manifest.permission.READ_PHONE_STATE)) {
            asyncJob = PermissionUtils.getIMSI(mActivity)
                    .flatMap(new Func<String, AsyncJob<String>>() {
                        @Override
                        public AsyncJob<String> call(String value) {
                            deviceInfoBuilder.append(value);
                            return PermissionUtils.getIMEI(mActivity);
                        }
                    }).flatMap(new Func<String, AsyncJob<String>>() {
                        @Override
                        public AsyncJob<String> call(String value) {
                            deviceInfoBuilder.append(".").append(value);
                            return PermissionUtils.getMacAddress(mActivity);
                        }
                    });
        } else {
            deviceInfoBuilder.append(".");
            asyncJob = PermissionUtils.getMacAddress(mActivity);
        }
        asyncJob.flatMap(new Func<String, AsyncJob<String>>() {

                    @Override
                    public AsyncJob<String> call(String value) {
                        deviceInfoBuilder.append(".").append(value);
                        return PermissionUtils.getAndroidId(mActivity);
                    }
                }).start(new Callback<String>() {
                    @Override
                    public void onError(Exception ex) {
                        LCMLog.e(TAG, ex.getMessage(), ex);
                    }

                    @Override
                    public void onResult(String result) {
                        deviceInfoBuilder.append(".").append(result);
                        LCMLog.i(TAG, "setTrackData params, type:" + trackType
                                + ",extraData: " + extradata.toString());

                        // A user who is not logged in is sent as an empty lid.
                        String lid = getCurrentUser() == null ? "" : getCurrentUser()
                                .getUserId()
                                + "";
                        String productId = application.getProductId();
                        String deviceInfo = deviceInfoBuilder.toString();
                        // The sign is the hex MD5 of lid, deviceInfo, trackType, productId and the
                        // literal suffix joined in that order; changing the order changes the
                        // sign.
                        String strForSign = lid + deviceInfo + trackType + productId
                                + "TRACK_SIGN_SALT";
                        String md5Result = MD5.encode2Hex(strForSign);
                        String url = "";
                        try {
                            url = AuthApiConst.getTrackDataApi();
                        } catch (LCMException e) {
                            LCMLog.e(TAG, "get domain error.", e);
                        }
                        // The URL stays empty only when the track API lookup threw.
                        if (!"".equals(url)) {
                            String urlTrackData = "";
                            urlTrackData = url + productId + "/" + trackType + "?lid=" + lid
                                    + "&deviceInfo=" + deviceInfo + "&sign=" + md5Result;
                            LCMLog.d(TAG, "setTrackData url: " + urlTrackData);
                            LCMJsonObjectRequest jsonObjectRequest = new LCMJsonObjectRequest(
                                    Request.Method.POST, urlTrackData, extradata,
                                    new Response.Listener<JSONObject>() {
                                        @Override
                                        public void onResponse(JSONObject responseObj) {
                                            LCMLog.i(TAG, "setTrackData response:" + responseObj);
                                        }
                                    }, new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            LCMLog.e(TAG, "setTrackData error" + error.getMessage(),
                                                    error);
                                        }
                                    });
                            VolleyManager.getInstance(mActivity).onRunHttp(jsonObjectRequest);
                        } else {
                            LCMLog.e(TAG, "url is null, can not send data to L Server!");
                        }
                    }
                });
    }

    /**
     * Posts event_name, lid and value to the server, forwards the event to the store provider, and
     * sends data as a "trackLevel" event to each ad provider when data parses as JSON; otherwise
     * the ad step is skipped.
     */
    public static void setExtra(String event, String data) {
        LCMLog.i(TAG, "setExtradata params, event:" + event + ",extraData: " + data);
        String lid = getCurrentUser() == null ? "" : getCurrentUser().getUserId() + "";
        JSONObject jsonExtra = new JSONObject();
        try {
            jsonExtra.put("event_name", event);
            jsonExtra.put("lid", lid);
            jsonExtra.put("value", data);
        } catch (JSONException e) {
            LCMLog.e(TAG, "jsonExtra param is invalid!", e);
            return;
        }

        String jsonStr = jsonExtra.toString();
        LCMLog.i(TAG, "event: " + event + "\n" +
                "jsonStr: " + jsonStr);
        String url = "";
        try {
            url = AuthApiConst.getSetExtraApi();
        } catch (LCMException e) {
            LCMLog.e(TAG, "get domain error.", e);
        }
        if (!"".equals(url)) {
            LCMLog.d(TAG, "setExtradata url: " + url);
            LCMJsonObjectRequest jsonObjectRequest = new LCMJsonObjectRequest(Request.Method.POST,
                    url, jsonExtra, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject responseObj) {
                            LCMLog.i(TAG, "setExtradata response:" + responseObj);
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            LCMLog.e(TAG, "setExtradata error" + error.getMessage(), error);
                        }
                    });
            VolleyManager.getInstance(mActivity).onRunHttp(jsonObjectRequest);
        } else {
            LCMLog.e(TAG, "url is null, can not send data to L Server!");
        }
        if (storeProvider != null) {
            storeProvider.setExtra(mActivity, event, data);
        }

        try {
            JSONObject extraJson = new JSONObject(data);
            for (String advType : advTypeList) {
                AdvertisementProvider.getInstance(mActivity, advType).trackEvent(mActivity, "trackLevel", extraJson);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 返回当前登录用户的accessToken
     *
     * @return
     */
    public static String getAccessToken() {
        // Null before init; otherwise whatever the application holds, which is null after logout.
        return application != null ? application.getAccessToken() :
        null;
    }

    public static String getAffcode() {
        return affcode;
    }

    /**
     * 返回当前登录用户的信息
     *
     * @return
     */
    public static User getCurrentUser() {
        // Null before init, before login and after logout.
        User user = null;
        if (application != null) {
            user = application.getCurrentUser();
        } else {
            LCMLog.e(TAG, "LCMApplication is null, maybe not initialized yet!");
        }
        return user;
    }

    /**
     * 检查本机记录的未发送成功的track，若存在则重新发送。
     */
    private static void checkLocalErrorTracks(User user) {
        if (user != null) {
            long Lid = user.getUserId();

            ChangeEnvSpUtils spUtil = new ChangeEnvSpUtils(mActivity);
            Set<String> LOCAL_ERROR_TRACKS = spUtil.getCommonStringSet("lcm_track" + Lid);

            LCMLog.d(TAG, "=======>checkLocalErrorTracks. Lid=" + Lid);

            if (null != LOCAL_ERROR_TRACKS && LOCAL_ERROR_TRACKS.size() > 0) {
                LCMLog.d(TAG, "====================== LOCAL_ERROR_TRACKS START ======================");
                outputStringSet(LOCAL_ERROR_TRACKS);
                LCMLog.d(TAG, "====================== LOCAL_ERROR_TRACKS END ======================");

                LCMBankTask.getInstance(mActivity).track(true, LOCAL_ERROR_TRACKS);
            } else {
                LCMLog.d(TAG, "No local error tracks need to be tracked");
            }
        }
    }

    /**
     * 开启repay且为GOOGLE商店时走repay流程，否则走商店与通知的组合recovery流程。
     */
    public static void recover(Activity activity, List<VCBundle> recoveries,
            OnRepayListener onRepayListener) {
        // With the repay flag set and store type "GOOGLE", SKUs go through store repay and the
        // server, and the listener must not be null; otherwise the private recover runs the
        // store-plus-local recovery and the listener is not used.
        LCMLog.d(TAG, "storeRepay()");
        if (application.getRepayFlag() && "GOOGLE".equals(application.getStoreInfoMap().get(AppInfoKeyEnum.STORETYPE))) {
            if (onRepayListener == null) {
                throw new IllegalArgumentException("OnRepayListener can not be null!!!");
            }
            // An empty or null list is only logged and the listener is never called.
            if (null != recoveries && recoveries.size() != 0) {
                List<String> skuList = new ArrayList<String>();
                for (VCBundle recovery : recoveries) {
                    skuList.add(recovery.getSku());
                }
                if (storeProvider != null) {
                    StoreProvider.OnStoreRepay onStoreRepayLisener = new StoreProvider.OnStoreRepay()
                    {
                        @Override
                        public void onSuccess(JSONObject iapData){
                        repayRecovery(iapData,activity,skuList,onRepayListener);
                        }

                        @Override
                        public void onError(int errorCode,String errorMsg){
                        onRepayListener.onError(errorCode,errorMsg);
                        }
                    };
                    // Does nothing when the store provider is null, and the listener then gets no
                    // callback.
                    storeProvider.storeRePay(activity, skuList, onStoreRepayLisener);
                }
            } else {
                LCMLog.e(TAG, "VCBundle list not specified");
            }
        } else {
            recover(activity, recoveries);
        }
    }

    public interface OnRepayListener {
        void onError(int errorCode,String errorMsg);
        void onComplete(String transactionId,JSONObject payInfo);
    }

    /**
     * Moves "notConsume" out of the repay data, sends the rest to the server, and on result code
     * "0200" passes the notConsume part to store recovery. Other result codes end without a
     * callback.
     */
    private static void repayRecovery(JSONObject repay, final Activity activity, final List<String> skuList,
        final OnRepayListener onRepayListener) {
        final JSONObject notConsume_repay= new JSONObject();
        try {
            // A missing "notConsume" key throws here and reaches the listener as error 2003.
            notConsume_repay.put("notConsume",repay.get("notConsume"));
            repay.remove("notConsume");
            LCMLog.i(TAG, "repayRecovery response:" + repay);
            LCMBankTask.getInstance(activity).repay(repay,
                new LCMBankTask.OnNotifyListener() {
                    @Override
                    public void onError(LCMError lcmError) {
                        LCMLog.i(TAG, "repay error, to do true consume" + lcmError.getErrorMsg());
                        onRepayListener.onError(lcmError.getErrorCode(), lcmError.getErrorMsg());
                        return;
                    }

                    @Override
                    public void onComplete(int releaseid, int result_logic, String resultcode,
                        String result) {
                        LCMLog.i(TAG, "repay complete, to do true consume");
                        if ((resultcode != null) && (resultcode.length() == 4) && (resultcode
                            .startsWith("0")) && ("0200".equals(resultcode))) {
                            if (storeProvider != null) {
                                StoreProvider.OnStoreRecovery
                                    onStoreRecoverylisener = new StoreProvider.OnStoreRecovery() {
                                    @Override
                                    public void onFinish(JSONObject response) {
                                        LCMLog.i(TAG, "onStoreRecovery finish. response:" + response);
                                        JSONArray recoveryArray = null;
                                        try {
                                            // Only the first recoveryList entry reaches
                                            // onComplete; an empty list gives no callback.
                                            recoveryArray = response.getJSONArray("recoveryList");
                                            if ((null != recoveryArray) && (recoveryArray.length() > 0)) {
                                                JSONObject jsonTemp = recoveryArray.getJSONObject(0);
                                                LCMLog.i(TAG, "on finish:" + jsonTemp);
                                                String transactionId = jsonTemp.getString("transactionId");
                                                JSONObject payInfo = jsonTemp.getJSONObject("payInfo");
                                                LCMLog.i(TAG, "payInfo:" + payInfo);
                                                onRepayListener.onComplete(transactionId, payInfo);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        return;
                                    }

                                    @Override
                                    public void onError(int errorcode, String errorMsg) {
                                        LCMLog.i(TAG, "onStoreRecovery error.");
                                        onRepayListener.onError(errorcode, errorMsg);
                                        return;
                                    }
                                };
                                storeProvider.storeNewRecovery(activity, notConsume_repay,onStoreRecoverylisener);
                            }
                        }
                    }
                });
        } catch (JSONException e) {
            e.printStackTrace();
            onRepayListener.onError(2003,"repay failure");
        }
    }

    /**
     * 根据VCBundle的sku走商店与通知的组合recovery流程。
     */
    private static void recover(Activity activity, List<VCBundle> recoveries) {
        // Collects the SKU of each bundle and starts store recovery; an empty list is only logged.
        LCMLog.d(TAG, "recovery()");

        if (null != recoveries && recoveries.size() != 0) {
            List<String> skuList = new ArrayList<String>();
            for (VCBundle recovery : recoveries) {
                skuList.add(recovery.getSku());
            }

            storeRecovery(activity, skuList);
        } else {
            LCMLog.e(TAG, "VCBundle list not specified");
        }
    }

    /**
     * A store error counts as an empty store result, so locally saved purchases are recovered
     * either way.
     */
    private static void storeRecovery(final Activity activity, List<String> skuList) {
        LCMLog.d(TAG, "storeRecovery()");

        if (storeProvider != null) {
            StoreProvider.OnStoreRecovery onStoreRecoverylisener = new StoreProvider.OnStoreRecovery() {
                @Override
                public void onError(int resultCode, String errorMsg) {
                    LCMLog.d(TAG, "storeRecovery onError(). errorMsg=" + errorMsg);

                    // 商店Recovery失败仍然执行，通知Recovery
                    combineStoreAndNotify(queryNotifyErrorPurchase(), null);
                }

                @Override
                public void onFinish(JSONObject recoveryJO) {
                    LCMLog.d(TAG, "storeRecovery onFinish(). response=" + recoveryJO);

                    // 同步SharedPreferences和商店Recovery的结果，调用Recovery接口
                    combineStoreAndNotify(queryNotifyErrorPurchase(), recoveryJO);
                }
            };
            storeProvider.storeRecovery(activity, skuList, onStoreRecoverylisener);
        }
    }

    /**
     * Returns the saved set or null; the caller treats null and empty alike.
     */
    private static Set<String> queryNotifyErrorPurchase() {
        LCMLog.d(TAG, "=======>Query notify-error purchases from SharedPreferences");

        ChangeEnvSpUtils spUtil = new ChangeEnvSpUtils(mActivity);
        Set<String> LCM_NOTIFY_ERROR_PURCHASES = spUtil
                .getCommonStringSet(SP_NAME_LCM_NOTIFY_ERROR_PURCHASES);

        if (null != LCM_NOTIFY_ERROR_PURCHASES && !LCM_NOTIFY_ERROR_PURCHASES.isEmpty()) {
            LCMLog.d(TAG, "====================== LOCAL_NOTIFY_ERROR_PURCHASES START ======================");
            outputStringSet(LCM_NOTIFY_ERROR_PURCHASES);
            LCMLog.d(TAG, "====================== LOCAL_NOTIFY_ERROR_PURCHASES END ======================");
        } else {
            LCMLog.d(TAG, "No local notify-error purchases need to be recovered");
        }

        return LCM_NOTIFY_ERROR_PURCHASES;
    }

    /**
     * 合并StoreRecovery的结果和SharedPreference中保存的NotifyError数据，然后发给Server，调用server的Recovery接口
     *
     * @param localNotifyError
     * @param recoveryJO
     */
    private static void combineStoreAndNotify(Set<String> localNotifyError, JSONObject recoveryJO) {
        // Sends the store entries followed by each locally saved purchase parsed as JSON. Example:
        // store [A] and local {B, C} give [A, B, C]; store null and local {B} give [B]; both empty
        // send nothing. A local entry that is not JSON aborts the whole recovery.
        LCMLog.d(TAG, "=======>Combine notify-error purchases and store-recovery purchases");

        try {
            // A missing or empty store result is replaced by an empty list so the checks below can
            // read its length safely.
            if (null == recoveryJO || null == recoveryJO.optJSONArray("recoveryList")
                    || recoveryJO.optJSONArray("recoveryList").length() == 0) {
                recoveryJO = new JSONObject();
                recoveryJO.put("recoveryList", new JSONArray());
            }

            JSONObject finalJO = new JSONObject();

            // 本地没有通知错误的购买
            if (null == localNotifyError || localNotifyError.size() == 0) {
                if (0 == recoveryJO.optJSONArray("recoveryList").length()) {
                    finalJO.put("recoveryList", new JSONArray());
                } else {
                    // 只有商店Recovery的结果
                    finalJO = recoveryJO;
                }
            } else {
                if (null == localNotifyError && 0 < recoveryJO.optJSONArray("recoveryList").length()) {
                    finalJO = recoveryJO;
                } else {
                    if (null != localNotifyError && localNotifyError.size() >= 0
                            && 0 == recoveryJO.optJSONArray("recoveryList").length()) {
                        JSONArray array = new JSONArray();
                        for (String purchase : localNotifyError) {
                            array.put(new JSONObject(purchase));
                        }
                        finalJO.put("recoveryList", array);
                    } else {
                        if (null != localNotifyError && localNotifyError.size() >= 0
                                && 0 < recoveryJO.optJSONArray("recoveryList").length()) {
                            // The store's own array is appended to in place.
                            JSONArray array = recoveryJO.optJSONArray("recoveryList");
                            for (String purchase : localNotifyError) {
                                array.put(new JSONObject(purchase));
                            }
                            finalJO.put("recoveryList", array);
                        } else {
                            finalJO.put("recoveryList", new JSONArray());
                        }
                    }
                }
            }

            LCMLog.d(TAG, "Purchases need to be recovered: " + finalJO.toString());

            if (null != finalJO && null != finalJO.optJSONArray("recoveryList")
                    && finalJO.optJSONArray("recoveryList").length() != 0) {
                LCMBankTask.getInstance(mActivity).recovery(finalJO,
                        new LCMBankTask.OnRecovery() {

                            @Override
                            public void onError(String error) {
                            }

                            @Override
                            public void onComplete(JSONObject response) {
                                // Status and message are not checked; any completed answer clears
                                // the local set.
                                String status = response.optString("status");
                                String message = response.optString("message");

                                // 不关心返回结果，将本地数据清空
                                deleteNotifyErrorPurchase();
                            }
                        });
            } else {
                LCMLog.d(TAG, "No purchase need to be recovered");
            }
        } catch (JSONException e) {
            LCMLog.e(TAG, "Error in recovery", e);
        }
    }

    private static void deleteNotifyErrorPurchase() {
        LCMLog.d(TAG, "=======>Delete notify-error purchases from SharedPreferences");

        ChangeEnvSpUtils spUtil = new ChangeEnvSpUtils(mActivity);
        // Writing null removes the saved set.
        spUtil.setCommonStringSet(SP_NAME_LCM_NOTIFY_ERROR_PURCHASES, null);
    }

    private static void checkGoogleOrder() {
        boolean isGoogle = storeType.equals("GOOGLE");

        try {
            // only google process google pay
            if (isGoogle) {
                final OrderUtils orderUtils = new OrderUtils(mActivity);
                String googleOrder = orderUtils.getOrders();
                LCMLog.d(TAG, "google purchase:" + googleOrder);
                if (!TextUtils.isEmpty(googleOrder)) {
                    JSONArray array = new JSONArray(googleOrder);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonObject = array.getJSONObject(i);
                        boolean isConsume = jsonObject.optBoolean("is_google_order_consume", false);

                        if (!isConsume) {
                            startConsume(jsonObject, new OnConsume() {

                                @Override
                                public void success(JSONObject msg) {
                                    try {
                                        orderUtils.modifyOrder(msg.optString("sku"));
                                    } catch (JSONException e) {
                                        LCMLog.d(TAG, "modify order exception");
                                    }
                                }

                                @Override
                                public void error(JSONObject msg) {

                                }
                            });

                        }
                    }

                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the env flag so the next login pass is counted, logs out, clears the guard and runs
     * init again with the handler kept from the first init.
     */
    public static void reInitApp(Activity activity){
        setEnvDialogShown(true);
        logout();
        resetIsSDKInit();
        init(activity, mEventHandler);
    }

    private static void resetIsSDKInit() {
        isSDKInited = false;
    }

    private static void startConsume(final JSONObject info, final OnConsume onConsume) {
        LCMLog.d(TAG, "startConsume : ");

        storeProvider.consume(mActivity, info, info.optString("transactionId"), new StoreProvider.OnConsume() {

            @Override
            public void onConsumeError() {
                LCMLog.d(TAG, "consume  error:" + info.toString());
                onConsume.error(info);
            }

            @Override
            public void onConsumeComplete() {
                LCMLog.d(TAG, "consume  success:" + info.toString());
                onConsume.success(info);
            }
        });
    }

    /**
     * 返回当前登录用户的AllUserIds列表
     */
    public static void getAllUserIds(Activity activity, final OnGetAllUserIdsComplete onGetAllUserIdsComplete) {
        // The callback gets exactly one of the id list or the error.
        LCMAuthorizationTask.getInstance(activity).getAllUserIds(new LCMAuthorizationTask.GetAllUserIdsListener() {
            @Override
            public void onError(VolleyError error) {
                LCMLog.e(TAG, "getAllUserIds error. errorMsg: " + Utils.getErrorMsgFromVolleyError(error));
                onGetAllUserIdsComplete.onComplete(null, new LCMError(error, LCMError.ErrorType.AUTH_GET_ALL_USER_IDS_ERROR));
            }

            @Override
            public void onSuccess(List<IdBean> idBeans) {
                LCMLog.d(TAG, "getAllUserIds success.");
                onGetAllUserIdsComplete.onComplete(idBeans, null);

            }
        });
    }

    /**
     * 获取所有用户id回调接口
     */
    public interface OnGetAllUserIdsComplete {
        void onComplete(List<IdBean> idBeans, LCMError error);
    }

    /**
     * 切换帐号，帐号切换成功，并获取新的登陆帐号的AccessToken和UserInfo。
     */
    public static void switchUser(Activity activity, String targetLid, final OnSwitchUserComplete onSwitchUserComplete) {
        // Both users get the same storeAccountInfo instance, and the application switches to the
        // new token and user before the host is told.
        LCMAuthorizationTask.getInstance(activity).switchUser(targetLid, new LCMAuthorizationTask.SwitchUserListener() {
            @Override
            public void onError(VolleyError error) {
                LCMLog.e(TAG, "switchUser error. errorMsg: " + Utils.getErrorMsgFromVolleyError(error));
                onSwitchUserComplete.onComplete(null, null, null, new LCMError(error, LCMError.ErrorType.AUTH_SWITCH_USER_ERROR));
            }

            @Override
            public void onSuccess(User oldUser, User newUser, String newAccessToken) {
                LCMLog.d(TAG, "switchUser success.");
                // 将StoreAccount分别添加到新旧用户中
                oldUser.setStoreAccount(storeAccountInfo);
                newUser.setStoreAccount(storeAccountInfo);

                if (application != null) {
                    application.setAccessToken(newAccessToken);
                    application.setUser(newUser);
                }

                onSwitchUserComplete.onComplete(oldUser, newUser, newAccessToken, null);
            }
        });
    }

    /**
     * 切换帐号时的回调接口
     */
    public interface OnSwitchUserComplete {
        void onComplete(User oldUser, User newUser, String newAccessToken, LCMError error);
    }

    /**
     * 重置用户帐号，重置成功后更新当前用户的AccessToken和UserInfo。
     */
    public static void resetUser(Activity activity, final OnResetUserComplete onResetUserComplete) {
        // Same pattern as switchUser: shared store account, new token and user stored, then the
        // host callback.
        LCMAuthorizationTask.getInstance(activity).resetUser(new LCMAuthorizationTask.ResetUserListener() {
            @Override
            public void onError(VolleyError error) {
                LCMLog.e(TAG, "resetUser error. errorMsg: " + Utils.getErrorMsgFromVolleyError(error));
                onResetUserComplete.onComplete(null, null, null, new LCMError(error, LCMError.ErrorType.AUTH_RESET_USER_ERROR));
            }

            @Override
            public void onSuccess(User oldUser, User newUser, String newAccessToken) {
                LCMLog.d(TAG, "resetUser success.");
                // 将StoreAccount分别添加到新旧用户中
                oldUser.setStoreAccount(storeAccountInfo);
                newUser.setStoreAccount(storeAccountInfo);

                if (application != null) {
                    application.setAccessToken(newAccessToken);
                    application.setUser(newUser);
                }

                onResetUserComplete.onComplete(oldUser, newUser, newAccessToken, null);

            }
        });
    }

    /**
     * 重置用户帐号完成回调
     */
    public interface OnResetUserComplete {
        void onComplete(User oldUser, User newUser, String newAccessToken, LCMError error);
    }

    /**
     * Success resets the failure count. 403 means the session is taken elsewhere and is reported
     * at once; 409 reports a freeze without changing the count. Other failures count up, and with
     * a limit of N the Nth consecutive one is reported and the count restarts at 0.
     */
    private static void updateSession(final String action) {
        LCMSessionTask.getInstance(mActivity).updateSession(action, new LCMSessionTask.OnSessionListener() {
            @Override
            public void onSuccess(JSONObject response) {
                LCMLog.d(TAG, "Update session success, reset sessionErrCount to 0!");
                sessionErrCount = 0;
                onUpdateSessionSuccess(response);
            }

            @Override
            public void onError(VolleyError error) {
                LCMLog.e(TAG, "updateSession error: " + Utils.getErrorMsgFromVolleyError(error));

                // No network response means the network error code, which normally lands in the
                // counting branch.
                int errorCode = 0;
                if (error.networkResponse == null) {
                    errorCode = LCMError.ErrorType.LCM_NETWORK_ERROR.getErrorCode();
                } else {
                    errorCode = error.networkResponse.statusCode;
                }
                if (errorCode == 403) {
                    LCMLog.d(TAG, "Update session error with \"AUTH_SESSION_OCCUPIED\", reset sessionErrCount to 0!");
                    sessionErrCount = 0;
                    mEventHandler.onSessionError(new LCMError(error, LCMError.ErrorType.AUTH_SESSION_OCCUPIED));
                } else if (errorCode == 409) {
                    LCMError lcmError = null;
                    if ("0".equals(Utils.getErrorMsgFromVolleyError(error))) {
                        lcmError = new LCMError(error, LCMError.ErrorType.AUTH_USER_FREEZE_TEMPORARY);
                    } else {
                        lcmError = new LCMError(error, LCMError.ErrorType.AUTH_USER_FREEZE_PERMANENT);
                    }
                    mEventHandler.onSessionError(lcmError);
                } else {
                    LCMLog.d(TAG, "Update session error, not \"AUTH_SESSION_OCCUPIED\", increase sessionErrCount!");
                    sessionErrCount++;
                    if (sessionErrCount == Const.SESSION_ERROR_LIMIT) {
                        mEventHandler.onSessionError(new LCMError(LCMError.ErrorType.AUTH_SESSION_ERROR));
                        LCMLog.d(TAG, "onSessionError invoked already, reset sessionErrCount to 0!");
                        sessionErrCount = 0;
                    }
                }
            }
        });
    }

    private static void updateSessionWithRetryMechanism(final String action) {
        LCMSessionTask.getInstance(mActivity).updateSession(action, new LCMSessionTask.OnSessionListener() {
            @Override
            public void onSuccess(JSONObject response) {
                onUpdateSessionSuccess(response);
            }

            @Override
            public void onError(VolleyError error) {
                LCMLog.e(TAG, action + "/updateSession error: " + Utils.getErrorMsgFromVolleyError(error));

                int errorCode = 0;
                if (error.networkResponse == null) {
                    errorCode = LCMError.ErrorType.LCM_NETWORK_ERROR.getErrorCode();
                } else {
                    errorCode = error.networkResponse.statusCode;
                }
                if (errorCode == 403) {
                    mEventHandler.onSessionError(new LCMError(error,
                            LCMError.ErrorType.AUTH_SESSION_OCCUPIED));
                } else {
                    LCMLog.d(TAG, "Update session error, not \"AUTH_SESSION_OCCUPIED\", increase sessionErrCount!");
                    try {
                        storeProvider = StoreProvider.getInstance(mActivity, storeInfoMap,
                                HostConfig.getInstance().getDomain());
                        if (storeProvider != null) {
                            login();
                        } else {
                            LCMLog.e(TAG, "storeProvider is null.");
                            mEventHandler.onSessionError(
                                    new LCMError(LCMError.ErrorType.AUTH_STORE_CREDENTIAL_ERROR));
                        }
                    } catch (Exception e) {
                        LCMLog.e(TAG, e.getMessage(), e);
                        mEventHandler.onSessionError(
                                new LCMError(LCMError.ErrorType.AUTH_STORE_CREDENTIAL_ERROR));
                    }
                }
            }
        });
    }

    /**
     * Replaces token and user, reattaches the shared store account, then calls onSessionUpdate;
     * the reply must contain userInfo.
     */
    private static void onUpdateSessionSuccess(JSONObject response) {
        LCMLog.d(TAG, "updateSession success");

        String accessToken = response.optString("accessToken");

        JSONObject userInfoJO = response.optJSONObject("userInfo");
        User user = User.parseFromJson(userInfoJO.toString());
        /* 将UID添加到storeAccount中 */
        storeAccountInfo.setStoreUserId(user.getStoreAccount().getStoreUserId());
        storeAccountInfo.setStoreType(user.getStoreAccount().getStoreType());
        user.setStoreAccount(storeAccountInfo);
        if (application != null) {
            application.setAccessToken(accessToken);
            application.setUser(user);
        }
        mEventHandler.onSessionUpdate(accessToken, user);
    }

    /**
     * Clears token, user, credential, activation code and capability, and stops push work; the
     * advertising id, device token and store type stay in storeAccountInfo for the next login.
     */
    private static void cleanLoginInfo(Activity activity) {
        if (application != null) {
            application.setAccessToken(null);
            application.setUser(null);
        }
        if (storeAccountInfo != null) {
            storeAccountInfo.setFrom(null);
            storeAccountInfo.setStoreCredential(null);
            storeAccountInfo.setStoreUserId(null);
        }
        credential = null;
        setAuthCode(null);
        capability = null;

        if (tm != null) {
            tm.closeTimer();
        }
        if (pushProvider != null) {
            pushProvider.stopWork(activity);
        }

    }

    /*
     * 如果第一次创建session时使用了激活码
     * 只有第一次有效，第一次后不论创建session成功还是失败，activeCodeM都置空。
     *
     */
    private static void clearActivationCode() {
        if (!Utils.isEmpty(activeCodeM)) {
            LCMLog.w(TAG, "Clear activate code!");
            setAuthCode(null);
        }
    }

    /**
     * Logs each entry on its own line; null or empty logs nothing.
     */
    private static void outputStringSet(Set<String> values) {
        if (null != values && !values.isEmpty()) {
            Iterator<String> iterator = values.iterator();
            while (iterator.hasNext()) {
                LCMLog.d(TAG, iterator.next());
            }
        }
    }

    /**
     * Removes the system notification with that id from the status bar.
     */
    private static void cancelNotification(Context context, int notifyId) {
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(ns);
        mNotificationManager.cancel(notifyId);
    }

    /**
     * 监听剪贴板，内容匹配时启动应用并弹出切换环境的dialog
     */
    private static void registerClipEvents() {
        // A repeated init (reInitApp) replaces the listener of the earlier one.
        if (mClipboardManager != null) {
            mClipboardManager.removePrimaryClipChangedListener(mClipChangedListener);
        }
        // When the first clip item's text matches the constant, the app is brought forward, the
        // env dialog opens and the clipboard is set to empty text; that change fires the listener
        // again but the empty text stops there.
        mClipboardManager = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        mClipChangedListener = new ClipboardManager.OnPrimaryClipChangedListener() {
            @Override
            public void onPrimaryClipChanged() {
                Log.i(TAG, "onPrimaryClipChanged\uff1a \u7c98\u8d34\u677f changeed");
                if (mClipboardManager.hasPrimaryClip()) {// 判断剪切板的内容做一些自己的逻辑
                    if (mClipboardManager.getPrimaryClip().getItemCount() > 0) {
                        CharSequence clipText = mClipboardManager.getPrimaryClip().getItemAt(0)
                                .getText();
                        // A non-text clip has null text and is treated as empty.
                        String clipContent = clipText == null ? "" : clipText.toString();
                        if (!TextUtils.isEmpty(clipContent) && isMatchClipboard(clipContent, CLIP_BOARD_MATCHS_STRING)) {
                            startAPP(mActivity.getPackageName());
                            showChangeEnvrionmentDialog();
                            mClipboardManager.setPrimaryClip(ClipData.newPlainText("Label", ""));
                        }
                    }
                }
            }
        };
        mClipboardManager.addPrimaryClipChangedListener(mClipChangedListener);
    }

    /**
     * Any failure is swallowed, including a package with no launch intent.
     */
    public static void startAPP(String packageName) {
        try {
            Intent newIntent = mActivity.getPackageManager().getLaunchIntentForPackage(
                    packageName);
            mActivity.startActivity(newIntent);
        } catch (Exception e) {
        }
    }

    /**
     * Needs init to have run; it only logs when the activity or handler is missing.
     */
    public static void showChangeEnvrionmentDialog() {
        if (mActivity == null || mEventHandler == null) {
            LCMLog.e(TAG, "mActivity is null or mEvent");
        } else {
            if (chanegSpUtils == null) {
                chanegSpUtils = new ChangeEnvSpUtils(mActivity);
            }
            showChangeEnvDialog2();
        }
    }

    /**
     * At least one of the three values must be non-empty; all three are then saved, empty ones
     * included, and the flow returns to the environment dialog.
     */
    private static void showAddMd5Dialog(Activity activity) {
        final AddTestMd5Dialog addTestMd5Dialog = AddTestMd5Dialog.create(activity);
        addTestMd5Dialog.setOnButtonClick(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String stageMD5 = addTestMd5Dialog.getStageMD5();
                String liveMD5 = addTestMd5Dialog.getLiveMD5();
                String sandMD5 = addTestMd5Dialog.getSandMD5();

                if (TextUtils.isEmpty(sandMD5) && TextUtils.isEmpty(liveMD5) && TextUtils.isEmpty(stageMD5)) {
                    Toast.makeText(mActivity.getApplicationContext(), "\u8bf7\u81f3\u5c11\u586b\u5199\u4e00\u4e2aMD5\uff01", Toast.LENGTH_SHORT).show();
                } else {
                    chanegSpUtils.setCommonString(AppInfoKeyEnum.TEST_STAGE_MD5, stageMD5);
                    chanegSpUtils.setCommonString(AppInfoKeyEnum.TEST_LIVE_MD5, liveMD5);
                    chanegSpUtils.setCommonString(AppInfoKeyEnum.TEST_SAND_MD5, sandMD5);
                    addTestMd5Dialog.dismiss();
                    showChangeEnvDialog();
                }
            }
        });

        addTestMd5Dialog.setCanceledOnTouchOutside(false);

        addTestMd5Dialog.show();
    }

    /**
     * A new dialog is created only when none is showing; its settings button leads to the MD5
     * dialog.
     */
    private static void showChangeEnvDialog() {
        if (mChangeEnvDialog == null || !mChangeEnvDialog.isShowing()) {
            mChangeEnvDialog = ChangeEnvDialog.create(mActivity);
            mChangeEnvDialog.setOnSettingClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mChangeEnvDialog != null) {
                        mChangeEnvDialog.dismiss();
                    }
                    showAddMd5Dialog(mActivity);
                }
            });
            mChangeEnvDialog.setCanceledOnTouchOutside(false);
            mChangeEnvDialog.show();
        }
    }

    /**
     * Same guard as showChangeEnvDialog.
     */
    private static void showChangeEnvDialog2() {
        if (mChangeEnvDialog2 == null || !mChangeEnvDialog2.isShowing()) {
            mChangeEnvDialog2 = ChangeEnvDialog2.create(mActivity);
            mChangeEnvDialog2.setCanceledOnTouchOutside(false);
            mChangeEnvDialog2.show();
        }
    }

    /**
     * The match string is used as a regex fragment, so its dots match any character and its last
     * character may repeat; with the constant, "LCMSDK9-4-66" anywhere in the text also matches.
     */
    public static boolean isMatchClipboard(String clipContent, String match) {
        return Pattern.compile(".*" + match + "+.*").matcher(clipContent).matches();
    }

    /**************************************************  闪屏　***************************************************/

    /**
     * 显示闪屏
     */
    private static boolean showSplashView(Activity activity) {
        // Returns true without adding anything when a splash view already exists from an earlier
        // init, so a repeated init still waits for the timer.
        boolean hasSplash = true;
        LCMLog.d(TAG, "lcm showSplashView");
        if (null == mSplashIv) {
            if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // The landscape drawable lcm_splash_l is scaled to the screen; a null result means
                // no splash.
                Drawable drawable = zoomSplash(R.getDrawable("lcm_splash_l"));
                if (null != drawable) {
                    mSplashIv = new ImageView(activity);
                    ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    mSplashIv.setLayoutParams(layoutParams);
                    mSplashIv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    mSplashIv.setImageDrawable(drawable);
                    // The view is added on top of the host's content with full size.
                    activity.addContentView(mSplashIv, layoutParams);
                } else {
                    hasSplash = false;
                }
            } else {
                Drawable drawable = zoomSplash(R.getDrawable("lcm_splash_p"));
                if (null != drawable) {
                    mSplashIv = new ImageView(activity);
                    ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    mSplashIv.setLayoutParams(layoutParams);
                    mSplashIv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    mSplashIv.setImageDrawable(drawable);
                    activity.addContentView(mSplashIv, layoutParams);
                } else {
                    hasSplash = false;
                }
            }
        }
        return hasSplash;
    }

    /**
     * Drawable转换成Bitmap
     *
     * @param drawable
     * @return
     */
    private static Bitmap drawableToBitmap(Drawable drawable) {
        // Anything other than a BitmapDrawable, null included, gives null and so no splash.
        return (drawable instanceof BitmapDrawable) ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    /**
     * Scales the bitmap by one factor so the aspect ratio is kept. Example on a 1080x1920 screen:
     * 720x1280 scales by 1.5; 800x600 takes the larger of 1.35 and 3.2; 2000x3000 takes the larger
     * of 0.54 and 0.64, giving 1280x1920, which still covers the screen.
     */
    private static Drawable zoomSplash(Drawable drawable) {
        LCMLog.d(TAG, "lcm zoomSplash");
        Bitmap bitmap = drawableToBitmap(drawable);
        Drawable newDrawable = null;
        if (null != bitmap) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();

            DisplayMetrics dm = new DisplayMetrics();
            // 取得窗口属性
            mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);

            int screenWidth = dm.widthPixels;
            int screenHeight = dm.heightPixels;

            Matrix matrix = new Matrix();
            float scaleWidth = 0;
            float scaleHeight = 0;
            // 两边放大
            if (width < screenWidth && height < screenHeight) {
                scaleWidth = ((float) screenWidth) / width;
                scaleHeight = ((float) screenHeight) / height;
                // 取缩放比例最大的值
                if (scaleHeight < scaleWidth) {
                    matrix.postScale(scaleWidth, scaleWidth);
                } else {
                    matrix.postScale(scaleHeight, scaleHeight);
                }
                Bitmap resizeBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
                newDrawable = new BitmapDrawable(mActivity.getResources(), resizeBitmap);
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                LCMLog.d(TAG, "lcm zoomSplash. width:" + width + ", height:" + height + ", scaleWidth:" + scaleWidth + ", scaleHeight:" + scaleHeight + ", screenWidth:" + screenWidth + ", screenHeight:" + screenHeight);
            } else if (width < screenWidth && height >= screenHeight) {
                // 宽度放大
                scaleWidth = ((float) screenWidth) / width;
                matrix.postScale(scaleWidth, scaleWidth);
                Bitmap resizeBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
                newDrawable = new BitmapDrawable(mActivity.getResources(), resizeBitmap);
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                LCMLog.d(TAG, "lcm zoomSplash. width:" + width + ", height:" + height + ", scaleWidth:" + scaleWidth + ", scaleHeight:" + scaleHeight + ", screenWidth:" + screenWidth + ", screenHeight:" + screenHeight);
            } else if (width >= screenWidth && height < screenHeight) {
                // 高度放大
                scaleHeight = ((float) screenHeight) / height;
                matrix.postScale(scaleHeight, scaleHeight);
                Bitmap resizeBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
                newDrawable = new BitmapDrawable(mActivity.getResources(), resizeBitmap);
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                LCMLog.d(TAG, "lcm zoomSplash. width:" + width + ", height:" + height + ", scaleWidth:" + scaleWidth + ", scaleHeight:" + scaleHeight + ", screenWidth:" + screenWidth + ", screenHeight:" + screenHeight);
            } else {
                // 缩放
                scaleWidth = ((float) screenWidth) / width;
                scaleHeight = ((float) screenHeight) / height;
                // 取缩放比例最大的值
                if (scaleHeight < scaleWidth) {
                    matrix.postScale(scaleWidth, scaleWidth);
                } else {
                    matrix.postScale(scaleHeight, scaleHeight);
                }
                Bitmap resizeBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
                newDrawable = new BitmapDrawable(mActivity.getResources(), resizeBitmap);
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                LCMLog.d(TAG, "lcm zoomSplash. width:" + width + ", height:" + height + ", scaleWidth:" + scaleWidth + ", scaleHeight:" + scaleHeight + ", screenWidth:" + screenWidth + ", screenHeight:" + screenHeight);
            }
        }
        return newDrawable;
    }

    /**
     * Reflects the init reply's linkLoadFront; needs init to have run.
     */
    public static boolean isFirstToLinkOrLoad() {
        return application.isFirstToLinkOrLoad();
    }

    /* 【后台推送】获取公告设置并展示 */
    public static void checkAnnouncement() {
        // A reply with announcementId 0 or above becomes a full announcement marked as not
        // before-login; a missing id gives ANNOUNCEMENT_NONE_ERROR and a failed request
        // ANNOUNCEMENT_ERROR, and the host always gets one callback.
        LCMLog.d(TAG, "checkAnnouncement()");
        LCMAnnouncementTask.getInstance(mActivity).checkAnnouncement(new LCMAnnouncementTask.CheckAnnouncementListener() {
            @Override
            public void onSuccess(JSONObject response) {
                LCMLog.d(TAG, "checkAnnouncement success. response: " + response);

                LCMAnnouncement lcmAnnouncement = null;

                if (null != response && response.optInt("announcementId", -1) >= 0) {
                    // 有公告则打印公告信息
                    LCMLog.w(TAG, "Has announcement!");
                    int announcementId = response.optInt("announcementId", -1);
                    String layoutJson = response.optString("layoutJson");
                    long startTime = response.optLong("startTime");
                    long endTime = response.optLong("endTime");
                    int canSkip = response.optInt("canSkip", -1);
                    String targetStoreType = response.optString("targetStoreType");
                    String targetCountry = response.optString("targetCountry");
                    String targetAffcode = response.optString("targetAffcode");
                    String targetLid = response.optString("targetLid");
                    String targetAppVersion = response.optString("targetAppVersion");
                    String targetSdkVersion = response.optString("targetSdkVersion");
                    lcmAnnouncement = new LCMAnnouncement(mActivity, announcementId, layoutJson,
                            startTime, endTime, canSkip, targetStoreType, targetCountry,
                            targetAffcode, targetLid, targetAppVersion, targetSdkVersion, false);
                } else {
                    // 无公告
                    LCMLog.w(TAG, "No announcement!");
                    lcmAnnouncement = new LCMAnnouncement(new LCMError(
                            LCMError.ErrorType.ANNOUNCEMENT_NONE_ERROR), false);
                }

                mEventHandler.onAnnouncement(lcmAnnouncement);
            }

            @Override
            public void onError(LCMError error) {
                LCMLog.e(TAG, "checkAnnouncement error. " + error.toString());

                LCMAnnouncement lcmAnnouncement = new LCMAnnouncement(new LCMError(
                        LCMError.ErrorType.ANNOUNCEMENT_ERROR), false);
                mEventHandler.onAnnouncement(lcmAnnouncement);
            }
        });
    }

    /* 【后台推送】获取推送通知并展示 */
    public static boolean checkPushNotification(Activity activity) {
        // Cancels every stored notification, delivers one message and deletes all rows. Example:
        // rows with ids 7 and 9 and an intent id of 7 deliver row 7; with no intent id the last
        // row, 9, is delivered; an intent id of 5 that matches no row delivers empty strings.
        LCMLog.w(TAG, "Check push notification!");

        boolean hasNotification = false;

        List<NotificationBean> all = mDBHelper.selectAll();
        if (all.size() > 0) {
            LCMLog.w(TAG, "Has push notification!");

            // -1 means the app was not opened from a notification.
            int extralNotificationId = -1;
            Bundle extras = activity.getIntent().getExtras();
            if (extras != null) {
                extralNotificationId = extras.getInt("notificationId", -1);
            }

            int[] dbIds = new int[all.size()];
            int dbNotificationId;
            String dbMessage = "";
            String dbExtras = "";
            String extralMessage = "";
            String extralExtras = "";
            for (int i = 0; i < all.size(); i++) {
                // 避免通知重复存在
                cancelNotification(activity, all.get(i).getNotificationId());
                dbIds[i] = all.get(i).getId();
                dbNotificationId = all.get(i).getNotificationId();
                dbMessage = all.get(i).getMessage();
                dbExtras = all.get(i).getExtras();
                if (dbNotificationId == extralNotificationId) {
                    extralMessage = dbMessage;
                    extralExtras = dbExtras;
                }
                LCMLog.d(TAG, "Notification exists! \n"
                        + "notificationId: " + dbNotificationId + "\n"
                        + "message: " + dbMessage + "\n"
                        + "extras: " + dbExtras);
            }

            // 若是被Notification启动则展示相应的通知
            String tMessage = dbMessage;
            String tExtras = dbExtras;
            // Launched from a notification, the matching row replaces the default of the last row.
            if (-1 != extralNotificationId) {
                tMessage = extralMessage;
                tExtras = extralExtras;
                LCMLog.i(TAG, "App is launched by notification. \n"
                        + "notificationId: " + extralNotificationId + "\n"
                        + "message: " + tMessage + "\n"
                        + "extras: " + tExtras);
            }
            mEventHandler.onRemoteMessage(tMessage, tExtras);

            // 删除数据库中的数据
            mDBHelper.delete(dbIds);

            hasNotification = true;
        } else {
            // 无通知
            LCMLog.w(TAG, "No push notification!");
            hasNotification = false;
        }

        return hasNotification;
    }

    /**
     * 检查强制更新并展示
     *
     * @return 是否有强制更新需求
     */
    public static boolean checkUpdate() {
        // Only the init reply fills mForceUpdate; missing fields take the opt defaults, such as
        // false for canSkip.
        LCMLog.w(TAG, "Check update!");
        boolean hasUpdate = false;

        if (null != mForceUpdate) {
            // 有强制更新
            LCMLog.w(TAG, "Has update!");
            String targetAppVersion = mForceUpdate.optString("targetAppVersion");
            String downloadUrl = mForceUpdate.optString("downloadUrl");
            boolean canSkip = mForceUpdate.optBoolean("canSkip");
            int urlType = mForceUpdate.optInt("urlType");
            String fileMd5 = mForceUpdate.optString("fileMd5");
            String description = mForceUpdate.optString("description");
            String patchUrl = mForceUpdate.optString("patchUrl");
            String patchMd5 = mForceUpdate.optString("patchMd5");

            LCMUpdater updater = new LCMUpdater(mActivity, targetAppVersion, downloadUrl, canSkip,
                    urlType, fileMd5, description, patchUrl, patchMd5);
            mEventHandler.onUpdate(updater);

            hasUpdate = true;
        } else {
            LCMLog.w(TAG, "No update!");
            hasUpdate = false;
        }

        return hasUpdate;
    }

    /**
     * 检查before login announcement
     */
    public static boolean checkBeforeLoginAnnouncement(JSONObject announcement) {
        // Unlike checkAnnouncement, any non-null object counts, even one without announcementId,
        // and the result is marked as before-login.
        LCMLog.w(TAG, "Check before login announcement!");

        boolean hasAnnouncement = false;

        if (null != announcement) {
            LCMLog.w(TAG, "Has before login announcement!");
            int announcementId = announcement.optInt("announcementId", -1);
            String layoutJson = announcement.optString("layoutJson");
            long startTime = announcement.optLong("startTime");
            long endTime = announcement.optLong("endTime");
            int canSkip = announcement.optInt("canSkip", -1);
            String targetStoreType = announcement.optString("targetStoreType");
            String targetCountry = announcement.optString("targetCountry");
            String targetAffcode = announcement.optString("targetAffcode");
            String targetLid = announcement.optString("targetLid");
            String targetAppVersion = announcement.optString("targetAppVersion");
            String targetSdkVersion = announcement.optString("targetSdkVersion");
            LCMAnnouncement lcmAnnouncement = new LCMAnnouncement(mActivity, announcementId,
                    layoutJson, startTime, endTime, canSkip, targetStoreType, targetCountry, targetAffcode,
                    targetLid, targetAppVersion, targetSdkVersion, true);
            mEventHandler.onAnnouncement(lcmAnnouncement);

            hasAnnouncement = true;
        } else {
            LCMLog.w(TAG, "No before login announcement!");

            hasAnnouncement = false;
        }

        return hasAnnouncement;
    }

    private static void resetCurrentEnvironmentMD5() {
        String env = appInfo.get(AppInfoKeyEnum.ENV);
        String sandbox = appInfo.get(AppInfoKeyEnum.SANDBOX);

        ChangeEnvSpUtils spUtils = new ChangeEnvSpUtils(mActivity);
        if ("true".equals(sandbox)) {
            spUtils.setCommonString(AppInfoKeyEnum.TEST_SAND_MD5, "");
            spUtils.setCommonString(AppInfoKeyEnum.TEST_MD5, "");
        } else if ("live".equals(env)) {
            spUtils.setCommonString(AppInfoKeyEnum.TEST_LIVE_MD5, "");
            spUtils.setCommonString(AppInfoKeyEnum.TEST_MD5, "");
        } else {
            spUtils.setCommonString(AppInfoKeyEnum.TEST_STAGE_MD5, "");
            spUtils.setCommonString(AppInfoKeyEnum.TEST_MD5, "");
        }
        LCMLog.e(TAG, "!!!!\u91cd\u542f\u540e\u624d\u80fd\u52a0\u8f7d\u9ed8\u8ba4\u7684\u6570\u636e!!!!");
    }

    /**
     * Stored test values replace env and sandbox only when both are non-empty; init writes them
     * back after normalizing.
     */
    private static void changeAppEnvironment() {
        ChangeEnvSpUtils spUtils = new ChangeEnvSpUtils(mActivity);
        String sp_env = spUtils.getCommonString(AppInfoKeyEnum.TEST_ENV);
        String sp_sandbox = spUtils.getCommonString(AppInfoKeyEnum.TEST_SANDBOX);
        LCMLog.e(TAG, "############################### change environment #######################");
        LCMLog.i(TAG, " change environment cccc sandbox===: " + sp_sandbox);
        LCMLog.i(TAG, " change environment cccc env===: " + sp_env);
        LCMLog.e(TAG, "############################### change environment #######################");


        if (!TextUtils.isEmpty(sp_env) && !TextUtils.isEmpty(sp_sandbox)) {
            appInfo.put(AppInfoKeyEnum.ENV, sp_env);
            appInfo.put(AppInfoKeyEnum.SANDBOX, sp_sandbox);
        }
    }

    /**
     * Returns false when there is no store provider.
     */
    public static boolean isUserNeedRealNameRegister(Activity activity) {
        LCMLog.i(TAG, "isUserNeedRealNameRegister");
        boolean result = false;

        if (storeProvider != null) {
            result = storeProvider.isUserNeedRealNameRegister(activity);
            LCMLog.i(TAG, "isUserNeedRealNameRegister:" + result);

        } else {
            LCMLog.e(TAG, "store provider is null, cannot get real name auth.");
        }

        return result;
    }


    /**
     * Maps the three known codes to a result with or without an LCMError; any other code, and a
     * missing store provider, never reach the callback.
     */
    public static void doRealNameAuth(Activity activity,
            final OnRealNameListener callback) {
        if (storeProvider != null) {
            storeProvider.doRealNameAuth(activity, new StoreProvider.OnRealNameListener() {

                @Override
                public void onComplete(String result, int errCode, String errMsg) {
                    LCMLog.i(TAG, "doRealNameAuth onComplete."
                            + "result:" + result
                            + ", errCode:" + errCode
                            + ", errMsg:" + errMsg);
                    switch (errCode) {
                        case Const.REAL_NAME_RESULT_SUCCESS:
                            // 提交数据成功
                            callback.onComplete(result, null);
                            break;
                        case Const.REAL_NAME_RESULT_CANCEL_AND_CAN_SKIP:
                            // 实名认证取消，本次信息未提交，用户可以跳过
                            callback.onComplete(result, new LCMError(
                                    LCMError.ErrorType.REAL_NAME_CANCEL_AND_CAN_SKIP));
                            break;
                        case Const.REAL_NAME_RESULT_CANCEL_AND_NOT_SKIP:
                            // 实名认证取消，本次信息未提交，用户不允许跳过
                            callback.onComplete(result, new LCMError(
                                    LCMError.ErrorType.REAL_NAME_CANCEL_AND_NOT_SKIP));
                            break;
                        default:
                            break;
                    }

                    return;
                }
            });

        } else {
            LCMLog.e(TAG, "store provider is null, cannot get real name auth.");
        }
    }

    /**
     * Error is null only on a successful submission.
     */
    public interface OnRealNameListener {
        void onComplete(String result, LCMError error);
    }

}
