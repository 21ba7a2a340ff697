/*
 * Connects a Unity game to the LCMSDK account, payment and announcement services. Static methods
 * such as SDKinit, login, startPayment and link forward to the single live activity in
 * mainActivity, and most of them post their SDK call to the UI thread. Results come back through
 * the LCMSDK.EventHandler built in onCreate and through per-call callbacks, which turn them into
 * strings or Gson JSON and hand them to Unity with UnitySendMessage. Account events go to the
 * object named by lcmListernerName and payment events to payListernerName, so both names must be
 * set first. SDKinit must succeed before login, and login fills the social link list and bundle
 * list that the link, load and payment methods read.
 */
package com.sydelix.g33002001.android;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Window;

import com.sydelix.lcm.LCMApplication;
import com.sydelix.lcm.sdk.LCMError;
import com.sydelix.lcm.sdk.LCMInitializer;
import com.sydelix.lcm.sdk.LCMSDK;
import com.sydelix.lcm.sdk.activation.LCMActivation;
import com.sydelix.lcm.sdk.announcement.LCMAnnouncement;
import com.sydelix.lcm.sdk.bank.VCBundle;
import com.sydelix.lcm.sdk.bank.Wallet;
import com.sydelix.lcm.socialprovider.cellphone.SPResource;
import com.sydelix.lcm.sdk.social.SocialInfo;
import com.sydelix.lcm.sdk.update.LCMUpdater;
import com.sydelix.lcm.sdk.user.IdBean;
import com.sydelix.lcm.sdk.user.User;
import com.google.gson.Gson;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import ru.lenovo.banner_2;

/**
 * Exactly one instance is expected to be live; onCreate publishes it in mainActivity, and every
 * static entry point below dereferences that field.
 */
public class AppActivity extends jp.co.gu3.activity.UnityPlayerNativeActivity {
    public static final String TAG = "SampleActivity";
    private LCMApplication application;
    /**
     * Last known SDK user, written by login, session updates and every getUserJson call with a
     * non-null user; getSDKLoginInfo and the link, unlink and load methods read it.
     */
    public static User mUser = null;
    /**
     * Written only by onSessionUpdate and by a successful linkOrLoadAccount; onLoginComplete does
     * not store its token here, so getSDKLoginInfo has nothing to resend until a session update
     * arrives.
     */
    public static String accessToken = "";
    /**
     * Created once in onCreate and passed to every LCMSDK.init call, including the silent and
     * dialog-driven retries, so all SDK events reach the same handler.
     */
    private LCMSDK.EventHandler eventHandler;
    /**
     * Social link entries returned by getLinkInfo after login; it is assigned only in that
     * callback, and LCMLink, LCMLinkOrLoad, LCMload and LCMunLink all search or index it.
     */
    private List<SocialInfo> mLinkInfo;
    /**
     * Purchasable bundles from VCBundle.getAsList after login; the indices returned by
     * getPaymentIndex and passed to payItem and statrPayItem point into this list.
     */
    private List<VCBundle> vcBundleList;
    public static String myEnv ;
    /**
     * Replaced by updateIdBean only when the SDK query succeeds, and set to null on logout.
     */
    private List<IdBean> mIdBeanList;

    /**
     * Inside this class, R.getString(...) resolves to this SDK resource lookup and not to a
     * generated resources class, because Java gives a variable name precedence over a type name in
     * that position.
     */
    private SPResource R;
    /**
     * Holds the login string sent to Unity, in the form
     * token#user#json#decodedAccessToken#value#storetype#type; a session error clears it on the UI
     * thread.
     */
    private String lastOnSessionUpdate;
    private String lastOnSessionError;
    /**
     * The retry dialog that is currently up for an init or session failure;
     * dissmissOnSessionErrorDialog closes it before activation handling and before a new session
     * error is processed.
     */
    private Dialog onSessionErrorDialog;
    private boolean hasBundleList;
    private static final int WRITE_PERMISSION = 0x01;

    /**
     * Set in onCreate; getInstance and all static entry points use it, so they must not run before
     * the activity has been created.
     */
    public static AppActivity mainActivity;

    /**
     * Unity object names used as the UnitySendMessage target; both stay empty until
     * setEventListenerName and setLcmListener are called.
     */
    public static String payListernerName = "";
    public static String lcmListernerName = "";
    private String lastOnRemoteMessage;

    /**
     * Gson serializes this as {"userId":"...","storeType":"..."}; getUserJson fills it.
     */
    public static class MyUser {
        public String userId;
        public String storeType;
    }
    /**
     * Payload for the __PaymentKit__OnPurchaseSucceeded message; getPayInfoJson fills and
     * serializes it.
     */
    public static class verifyPayInfo {
        public String payType;
        public String productId;
        public String orderId;
    }

    public static class LCMExtraObj {
        public String roleId;
        public String roleName;
        public String roleLevel;
        public String zoneName;
        public String partyName;
        public String vip;
        public String balance;
        public String zoneId;
        public String createRoleTime;
    }

    /**
     * Serialized as {"msg":...,"extra":...} for the remoteMessage message to Unity.
     */
    public static class remoteInfo {
        public String msg;
        public String extra;
    }

    /**
     * Wrapper serialized as {"products":[...]} for __PaymentKit__OnUpdateProductDetails.
     */
    public static class payItemList {
        public ArrayList<payItemInfo> products;
    }

    /**
     * One product entry built from a VCBundle; currency is never assigned in this class, so Gson's
     * default of skipping null fields leaves it out of the JSON.
     */
    public static class payItemInfo {
        public String id;
        public String localizedTitle;
        public String localizedPrice;
        public String localizedDescription;
        public String currency;
        public double price;
    }

    /**
     * Dialog texts for the init, session-error, account and permission dialogs; they are plain
     * instance fields read whenever a dialog is built.
     */
    public String csNetWorkRetry = "네트워크가 불안정합니다. 다시 시도하시겠습니까?";
    public String csYes = "네";
    public String csInfo = "알림";
    public String csNo = "아니요";
    public String csOK = "확인";
    public String csOtherLogin = "기타 기기에서 계정 로그인. 확정 버튼을 누른 후 게임에서 로그아웃";
    public String csError = "오류";
    public String csAccountError = "계정 오류";
    public String csNoGoogleAccountAndReLogin = "구글 계정이 없을 경우, 구글 계정을 등록해주세요.";
    public String csPermissionTitle = "접근 권한";
    public String csPermissionDesc = "기기, 사진, 미디어, 파일 엑세스 - 추가 리소스를 외장 메모리에 다운로드 받는 용도로 사용됩니다.\n오디오 녹음 - 네이버 플러그 동영상 녹화 기능에 사용됩니다.\n전화 걸기 및 관리 - 기기 호환성 최적화에 사용됩니다.";


    /**
     * Returns null until onCreate has run.
     */
    public static AppActivity getInstance() {
        return mainActivity;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    // Returns true when any of the required permissions is not granted yet
    private boolean CheckPermission()
    {
        int sd = ActivityCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int photo_video = ActivityCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        int audio = ActivityCompat.checkSelfPermission(this,
                Manifest.permission.RECORD_AUDIO);
        int phone = ActivityCompat.checkSelfPermission(this,
                Manifest.permission.READ_PHONE_STATE);

        // Any single missing permission is enough for LCMinit to show the explanation dialog
        // before initializing.
        if (sd != PackageManager.PERMISSION_GRANTED
                || photo_video != PackageManager.PERMISSION_GRANTED
                || audio != PackageManager.PERMISSION_GRANTED
                || phone != PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        else
        {
            return false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        banner_2.lenovo(AppActivity.this);

        // Android requires window features to be requested before any content is set, so this call
        // stays ahead of the superclass setup.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().takeSurface(null);
        // RGBX_8888 gives the window a 32-bit surface with no alpha channel.
        getWindow().setFormat(PixelFormat.RGBX_8888);
        R = SPResource.getInstance(this);

        // Published before the handler is built, because the handler and the static entry points
        // reach the activity through getInstance.
        mainActivity = this;
        // Per-creation reset: linkindex -1 means no facebook link has been found yet, and isReTry
        // true allows one silent login retry before the retry dialog appears.
        lmoney = 0;
        linkindex = -1;
        isLogin = false;
        isReTry = true;

        application = (LCMApplication) getApplication();

        eventHandler = new LCMSDK.EventHandler() {
            @Override
            public void onActivation(LCMActivation activation) {
                Log.d(TAG, "onActivation. activation:" + activation);
                dissmissOnSessionErrorDialog();
                activation.showDefaultUI();
            }

            @Override
            public void onAnnouncement(LCMAnnouncement announcement) {
                Log.d(TAG, "onAnnouncement. announcement:" + announcement);
                // Before-login announcements are always shown; later ones are shown only when the
                // announcement carries no error, and error cases are only logged.
                if (announcement.isBeforeLoginAnnouncement()) {
                    announcement.showDefaultUI(new LCMAnnouncement.AnnouncementCallback() {
                        @Override
                        public void onDismiss() {

                        }
                    });
                } else {
                    if (announcement.getLCMError() != null) {//ANNOUNCEMENT_NONE_ERROR: nothing to show.
                        //ANNOUNCEMENT_ERROR: only logged.
                        if (announcement.getLCMError().getErrorType() == LCMError.ErrorType.ANNOUNCEMENT_NONE_ERROR) {
                            Log.d(TAG, "No announcement");
                        } else if (announcement.getLCMError().getErrorType() == LCMError.ErrorType.ANNOUNCEMENT_ERROR) {
                            Log.d(TAG, "Check announcement error");
                        }
                    } else {
                        announcement.showDefaultUI(new LCMAnnouncement.AnnouncementCallback() {
                            @Override
                            public void onDismiss() {

                            }
                        });
                    }
                }
            }

            @Override
            public void onInitComplete(LCMInitializer initializer) //sdk初始化完成
            {
                LCMError error = initializer.getLcmError();
                if (error == null) {
                    isLcmInit = true;
                    initializer.continueProcessing();
                } else {
                    runOnUiThread(new Runnable(){
                                      @Override
                                      public void run() {

                                          String errorMessage = csNetWorkRetry;
                                          // A store account error swaps the network wording for an
                                          // authentication retry prompt; every other error keeps
                                          // csNetWorkRetry.
                                          if(error.getErrorType() == LCMError.ErrorType.AUTH_STORE_ACCOUNT_ERROR) {
                                              errorMessage = "Auth error. Retry?";
                                          }
                                          try {
                                              if (isReInit) {
                                                  isReInit = false;
                                                  // The outer runnable is already on the UI thread,
                                                  // and runOnUiThread runs an action immediately when
                                                  // called from that thread, so init restarts right
                                                  // away.
                                                  runOnUiThread(new Runnable() {
                                                      @Override
                                                      public void run() {
                                                          LCMSDK.init(AppActivity.this, eventHandler);
                                                      }
                                                  });
                                              } else {
                                                  onSessionErrorDialog = new AlertDialog.Builder(AppActivity.this)
                                                          .setTitle(csInfo)
                                                          .setMessage(errorMessage)
                                                          .setPositiveButton(csOK, new DialogInterface.OnClickListener() {
                                                              @Override
                                                              public void onClick(
                                                                      DialogInterface dialog,
                                                                      int which) {
                                                                  isReInit = true;
                                                                  LCMSDK.init(AppActivity.this, eventHandler);
                                                                  dialog.dismiss();
                                                              }
                                                          })
                                                          .setNegativeButton(csNo, new DialogInterface.OnClickListener() {
                                                              @Override
                                                              public void onClick(
                                                                      DialogInterface dialog,
                                                                      int which) {
                                                                  dialog.dismiss();
                                                                  finish();
                                                              }
                                                          })
                                                          .create();
                                                  // Not cancelable, so the back key cannot close the
                                                  // dialog; the user must pick retry or quit.
                                                  onSessionErrorDialog.setCancelable(false);
                                                  onSessionErrorDialog.show();
                                              }
                                          } catch (Exception e) {
                                              e.printStackTrace();
                                          }
                                      }

                                  }

                    );
                }
            }

            @Override
            public void onLoginComplete(String atoken, User mUser) {// 登陆成功
                LCMSDK.hideMenubar(AppActivity.getInstance());

                AppActivity.mUser = mUser;
                String usrjson = getUserJson(mUser);

                String decodedAccessToken = getDeCodeAccessToken(atoken);
                Log.e(TAG, "usrjson:" + usrjson);
                Log.e(TAG, "decodedAccessToken:" + decodedAccessToken);

                String storetype = mUser.getStoreAccount().getStoreType();//平台

                // With userId 42 and store type S this yields
                // tok#user#{"userId":"42","storeType":"S"}#decodedAccessToken##storetype#S,
                // because getDeCodeAccessToken returns an empty string.
                lastOnSessionUpdate = atoken + "#user#" + usrjson + "#decodedAccessToken#" + decodedAccessToken + "#storetype#" + storetype;

                LCMSDK.checkAnnouncement();


                // Loads vcBundleList and triggers recovery of unfinished purchases; payment
                // requests need this list.
                initPayItem();
                setBalanceVisible();
                UnityPlayer.UnitySendMessage(lcmListernerName, "LCMLoginComplete", lastOnSessionUpdate);

                // On failure isLogin stays false, so a later session error takes the silent-retry
                // path instead of calling login directly.
                mUser.getLinkInfo(AppActivity.this, new User.GetLinkInfoCallback() {
                    @Override
                    public void onComplete(List<SocialInfo> result, LCMError error) {
                        if (error != null) {
                            Log.e(TAG, "getLinkInfo failed.\nerrorCode:" + error.getErrorCode() + "\nerrorMsg:" + error.getErrorMsg());
                        } else {
                            Log.d(TAG, "getLinkInfo success");
                            mLinkInfo = result;
                            int len = mLinkInfo.size();
                            for (int i = 0; i < len; i++) {
                                SocialInfo obj = mLinkInfo.get(i);
                                Log.d(TAG, "linkType:" + obj.getSocialType());
                                // linkindex keeps the last facebook entry even when its account is
                                // empty, which is what LCMunLink later unlinks; HasLink is sent
                                // only when an account is actually bound.
                                if (obj.getSocialType().equals("facebook")) {
                                    linkindex = i;
                                    Log.d(TAG, "linkAccount" + obj.getSocialAccount());
                                    if (obj.getSocialAccount() != null && !obj.getSocialAccount().isEmpty())//绑定facebook后，才推送通知
                                    {
                                        UnityPlayer.UnitySendMessage(lcmListernerName, "HasLink", "true");
                                    }
                                }
                            }
                            updateBalance();// 修改余额

                            isLogin = true;
                        }
                    }
                });

                getInstance().runOnUiThread(new Runnable()
                {
                            @Override
                            public void run() {
                            }
                        }
                );
            }

            @Override
            public void onLogoutComplete(String s) {
                Log.d(TAG, "onLogoutComplete:" + s);
                mIdBeanList = null;

                finish();
                System.exit(0);
            }

            @Override
            public void onQuitComplete(String s) {

            }

            @Override
            public void onRemoteMessage(String msg, String extra) {
                remoteInfo obj = new remoteInfo();
                obj.msg = msg;
                obj.extra = extra;
                Gson gson = new Gson();
                // The message is stored as JSON {"msg":...,"extra":...}; the UI thread sends this
                // message's own copy, which a later message cannot overwrite.
                final String message = gson.toJson(obj);
                lastOnRemoteMessage = message;
                Log.d(TAG, lastOnRemoteMessage);
                getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UnityPlayer.UnitySendMessage(lcmListernerName, "remoteMessage", message);
                    }
                });
            }

            @Override
            public void onSessionError(LCMError error) {
                dissmissOnSessionErrorDialog();
                lastOnSessionError = "errorCode: " + error.getErrorCode() + "\nerrorMsg: " + error.getErrorMsg() + "\nerrorType: " + error.getErrorType();
                Log.e(TAG, lastOnSessionError);
                LCMError.ErrorType errorType = error.getErrorType();
                if (errorType == LCMError.ErrorType.AUTH_SESSION_OCCUPIED) {
                    // session occupied: nothing to do
                } else if (errorType == LCMError.ErrorType.AUTH_USER_FREEZE_TEMPORARY || errorType == LCMError.ErrorType.AUTH_USER_FREEZE_PERMANENT)//AUTH_USER_FREEZE_TEMPORARY：登录的账号被临时冻结。AUTH_USER_FREEZE_PERMANENT:登录的账号被永久冻结。
                {
                    String status = "";
                    switch (errorType) {
                        case AUTH_USER_FREEZE_TEMPORARY:
                            status = R.getString("freezing_temporary");
                            break;
                        case AUTH_USER_FREEZE_PERMANENT:
                            status = R.getString("freezing_permanent");
                            break;
                        default:
                            status = R.getString("freezing_temporary");
                            break;
                    }
                    AlertDialog.Builder exitAlert = new AlertDialog.Builder(AppActivity.this);
                    exitAlert.setCancelable(false);
                    //i18n 多语言支持
                    exitAlert.setTitle(R.getString("freezing_message"));
                    // The body is the freezing_txt text followed by the temporary or permanent
                    // status text chosen above.
                    exitAlert.setMessage(R.getString("freezing_txt") + status);
                    exitAlert.setIcon(R.getDrawableForId("ic_launcher"));

                    exitAlert.setPositiveButton(R.getString("freezing_close"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                    //弹窗
                    exitAlert.create().show();
                } else {
                    if (errorType == LCMError.ErrorType.AUTH_CREDENTIAL_NO_GOOGLE_ACCOUNT)//提醒用户添加账号
                    {
                        AlertDialog.Builder builder = new AlertDialog.Builder(AppActivity.this);
                        builder.setTitle(csAccountError);
                        builder.setMessage(csNoGoogleAccountAndReLogin);
                        builder.setPositiveButton(csOK, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                finish();
                            }
                        });
                        builder.show();
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() { //结束登录
                            lastOnSessionUpdate = "";
                        }
                    });

                    //公共错误 Retry
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A store credential error gets the authentication prompt instead of
                            // the network one.
                            String errorMessage = csNetWorkRetry;
                            if (error.getErrorType() == LCMError.ErrorType.AUTH_STORE_CREDENTIAL_ERROR) {
                                errorMessage = "Auth error. Retry?";
                            }

                            try {
                                // After a completed login (isLogin), every error re-logs in at
                                // once. Before that, the first error uses the one-shot isReTry
                                // silent retry and the next shows the dialog, whose Yes re-arms
                                // the flag. Trace: error, silent login, error, dialog, Yes, error,
                                // silent login.
                                if(isLogin){
                                    LCMSDK.login();
                                }else if (isReTry) {
                                    isReTry = false;
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            LCMSDK.login();
                                        }
                                    });
                                } else {
                                    onSessionErrorDialog = new AlertDialog.Builder(AppActivity.this)
                                            .setTitle(csInfo)
                                            .setMessage(errorMessage)
                                            .setPositiveButton(csYes, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {
                                                    isReTry = true;
                                                    LCMSDK.login();
                                                    dialog.dismiss();
                                                }
                                            })
                                            .setNegativeButton(csNo, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {
                                                    dialog.dismiss();
                                                    finish();
                                                }
                                            })
                                            .create();
                                    onSessionErrorDialog.setCancelable(false);
                                    onSessionErrorDialog.show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }

            @Override
            public void onSessionUpdate(String atoken, User mUser) {

                AppActivity.mUser = mUser;
                String usrjson = getUserJson(mUser);
                accessToken = atoken;

                String decodedAccessToken = getDeCodeAccessToken(accessToken);

                Log.e(TAG, "usrjson:" + usrjson);
                Log.e(TAG, "decodedAccessToken:" + decodedAccessToken);

                String storetype = mUser.getStoreAccount().getStoreType();

                lastOnSessionUpdate = accessToken + "#user#" + usrjson + "#decodedAccessToken#" + decodedAccessToken + "#storetype#" + storetype;

                UnityPlayer.UnitySendMessage(lcmListernerName, "LCMLoginComplete", lastOnSessionUpdate);

                updateBalance();// 修改余额
            }

            @Override
            public void onUpdate(LCMUpdater updater) {
                Log.d(TAG, "onUpdate. updater:" + updater.toString());
                updater.showDefaultUI();
            }
        };
    }

    private boolean isFirstOnSessionUpdateComplete = true;

    /**
     * Returns an empty string for a null user. For a real user it also stores that user in the
     * static mUser, so LCMload's call with the new user replaces the current one; userId is
     * converted with String.valueOf, e.g. 42 becomes "42".
     */
    public String getUserJson(User mUser) {
        String userJsonString = "";

        if (mUser != null) {
            Gson gson = new Gson();
            AppActivity.mUser = mUser;
            MyUser myuser = new MyUser();

            myuser.userId = String.valueOf(mUser.getUserId());
            myuser.storeType = mUser.getStoreAccount().getStoreType();
            userJsonString = gson.toJson(myuser);
        }
        return userJsonString;
    }

    private void updateIdBean() {
        Log.d(TAG, "Update IdBeanList because status in IdBean has changed");
        // On error the previous list is kept unchanged.
        LCMSDK.getAllUserIds(this, new LCMSDK.OnGetAllUserIdsComplete() {
            @Override
            public void onComplete(List<IdBean> idBeans, LCMError error) {
                if (error == null) {
                    mIdBeanList = idBeans;
                }
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The SDK is told about destruction only when init succeeded, so a failed or never-run
        // init skips the call.
        if(isLcmInit)
        {
            LCMSDK.onDestroy(AppActivity.this);
        }
    }


    @Override
    protected void onRestart() {

        super.onRestart();
        if(isLcmInit) {
            LCMSDK.onRestart(this);
        }
    }

    @Override
    protected void onActivityResult(int request, int response, Intent data) {
        super.onActivityResult(request, response, data);
        // also before init: SDKinit's permission requests come back here from the settings page
        LCMSDK.onActivityResult(this, request, response, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Permission results go only to the SDK; the superclass handler is not called here.
        LCMSDK.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    @Override
    public void onPause() {
        super.onPause();
        if(isLcmInit)
        {
            LCMSDK.pause(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(isLcmInit) {
            LCMSDK.resume(this);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Static entry points return 1 whatever happens; the real outcome arrives later as
     * UnitySendMessage calls.
     */
    public static int SDKinit() {
        mainActivity.LCMinit();
        return 1;
    }

    public static int login() {
        mainActivity.LCMlogin();
        return 1;
    }
    public static int logout() {
        Log.d(TAG,"logout");
        mainActivity.LCMlogout();
        return 1;
    }
    public static int exitSDK() {
        mainActivity.LCMExit();
        return 1;
    }
    public static int CreateRole(String roleid, String rolename, String zoneId) {
        mainActivity.roleEvent(roleid,rolename,zoneId);
        return 1;
    }
    public static int updateMoney() {
        mainActivity.updateBalance();
        return 1;
    }

    public static int onlyPurchase() {
        mainActivity.payOnlyPurchase();
        return 1;
    }

    /**
     * Posted to the UI thread, unlike linkFacebook, which runs LCMLink on the caller's thread.
     */
    public static int link(String linkType) {
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mainActivity.LCMLinkOrLoad(linkType);
            }
        });
        return 1;
    }
    public  static  int linkFacebook() {
        mainActivity.LCMLink("facebook");
        return 1;
    }
    public static int unlink() {
        mainActivity.LCMunLink();
        return 1;
    }

    /**
     * Resends the stored login data without the #storetype# segment that onLoginComplete adds;
     * when no token is stored, nothing is sent and only a log line is written.
     */
    public static int getSDKLoginInfo() {
        if(accessToken!="")
        {
            String decodedAccessToken = mainActivity.getDeCodeAccessToken(accessToken);
            String userJsonString =mainActivity.getUserJson(mUser);
            String loginInfo =accessToken + "#user#" + userJsonString + "#decodedAccessToken#" + decodedAccessToken;
            UnityPlayer.UnitySendMessage(lcmListernerName, "LCMLoginComplete", loginInfo);
        }else{
            Log.d(TAG,"getSDKLoginInfo is null");
        }
        return 1;
    }
    public static int setLcmListener(String listenerName) {
        lcmListernerName = listenerName;
        return 1;
    }
    public static int setEventListenerName(String listenerName) {
        payListernerName = listenerName;
        return 1;
    }
    public static int loadaccount(String linkType,String oneKeyStr) {
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.e(TAG,"loadaccount");
                mainActivity.LCMload(linkType,oneKeyStr);
            }
        });
        return 1;
    }
    public static int getPayItemList(String payIdlists,int count) {
        mainActivity.initPayItemLstToJson(payIdlists, count);
        return 1;
    }
    /**
     * An unknown sku fails at once with __PaymentKit__OnPurchaseFailed; a known one goes through
     * the balance check in statrPayItem with an empty server order.
     */
    public static int startPayment(String skuStr) {
        int mclIndex = mainActivity.getPaymentIndex(skuStr);
        if(mclIndex == -1)
            UnityPlayer.UnitySendMessage(payListernerName,"__PaymentKit__OnPurchaseFailed","PurchaseFailed");
        else
            mainActivity.statrPayItem(mclIndex,"");
        return 1;
    }
    /**
     * money 0 buys through the store; any other value skips payment and only sends LCMItemSpend
     * with an empty argument.
     */
    public static  int payItemOrder(int payIndex, String payJsonStr,int money) {

        Log.d(TAG,"payItemOrder: Index:"+String.valueOf(payIndex));
        Log.d(TAG,"payItemOrder: serOrder:"+payJsonStr);

        mainActivity.checkAndPay(payIndex,payJsonStr,money);
        return 1;
    }

    public static int openCSView(){
        LCMSDK.showCS(AppActivity.getInstance());
        return 1;
    }

    public static int openPlayerCenter() {
        return 1;
    }

    /**
     * Linear search that returns the first matching index or -1; for skus [a, b, c] and "b" it
     * returns 1.
     */
    public int getPaymentIndex(String skuStr)
    {
        int len = vcBundleList.size();
        int itemIndex = -1;
        for (int j = 0; j < len; j++) {
            if (vcBundleList.get(j).getSku().equals(skuStr))
            {
                itemIndex = j;
                break;
            }
        }
        return  itemIndex;
    }

    /**
     * finish alone would leave the process running; System.exit ends it right away.
     */
    public void LCMExit() {
        finish();
        System.exit(0);
    }

    /**
     * With all four permissions granted, init starts directly. Otherwise a non-cancelable
     * explanation dialog with only an OK button is shown, and OK registers the five permissions in
     * the map with the SDK; init runs only in that registration callback, so nothing starts before
     * the user presses OK.
     */
    public void LCMinit() {
        Log.d(TAG, "will LCMinit");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if(CheckPermission()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(AppActivity.this);
                    builder.setCancelable(false);
                    builder.setTitle(csPermissionTitle);
                    builder.setMessage(csPermissionDesc);
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Map<String, Boolean> chanelPermissionMap = new HashMap<String, Boolean>();
                            chanelPermissionMap.put(Manifest.permission.INTERNET, true);
                            chanelPermissionMap.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
                            chanelPermissionMap.put(Manifest.permission.READ_EXTERNAL_STORAGE, true);
                            chanelPermissionMap.put(Manifest.permission.RECORD_AUDIO, true);
                            chanelPermissionMap.put(Manifest.permission.READ_PHONE_STATE, true);
                            LCMSDK.registerPermissions(AppActivity.getInstance(), chanelPermissionMap, new LCMSDK.OnRegisterPermissionListener() {
                                @Override
                                public void onRegisterPermissionsComplete(String... strings) {
                                    if (strings != null) {
                                        for (String str : strings) {
                                            Log.i(TAG, "str:" + str);
                                        }
                                    }
                                    LCMSDK.init(AppActivity.getInstance(), eventHandler);
                                }
                            });
                        }
                    });
                    builder.show();
                }
                else
                {

                    LCMSDK.init(AppActivity.getInstance(), eventHandler);
                }
            }
        });

    }

    /**
     * True only after a login whose link info loaded successfully; it chooses the immediate
     * re-login branch in onSessionError.
     */
    private boolean isLogin;
    private boolean isGameLogout = false;
    /**
     * One-shot silent-retry flags: isReInit for init failures and isReTry for session errors, each
     * cleared when used and set again by the dialog's confirm button.
     */
    private boolean isReInit = true;
    private boolean isReTry = true;
    /**
     * Gates the lifecycle forwarding in onPause, onResume, onRestart and onDestroy; set only in
     * onInitComplete without error.
     */
    private boolean isLcmInit =false;
    public void LCMlogin() {
        Log.d(TAG, "will LCMlogout");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "LCMlogout");
                LCMSDK.login();//调用登录接口
            }
        });
    }
    public void LCMlogout() {
        Log.d(TAG, "will LCMlogout");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "LCMlogout");
                isGameLogout =true;
                LCMSDK.logout();//调用登出接口
            }
        });
    }

    /**
     * Index in mLinkInfo of the last facebook entry, or -1 when none was seen; LCMunLink uses it.
     */
    private int linkindex=-1;

    /**
     * Links every entry whose social type equals linkType; Unity receives "true" or the error code
     * per call, or "linktype is not exists" when no entry matched.
     */
    public void LCMLink(String linkType){
        boolean flag = false;

        int len = mLinkInfo.size();
        for (int i = 0; i < len; i++) {
            SocialInfo obj = mLinkInfo.get(i);
            if(obj.getSocialType().equals(linkType)){

                flag = true;
                mUser.linkAccount(AppActivity.this, obj, new User.LinkAccountCallback() {
                    @Override
                    public void onComplete(String socialType, String socialAccount, LCMError error) {
                        if (error == null) {
                            Log.d(TAG, "linkAccount success.\nsocialType: " + socialType + "\nsocialAccount: " + socialAccount);
                            UnityPlayer.UnitySendMessage(lcmListernerName, "LCMLink", "true");
                        } else {
                            Log.e(TAG, "linkOrLoadAccount error.\nuserId: " + mUser.getUserId() + "\nerrorCode: " + error.getErrorCode() + "\nerrorMsg: " + error.getErrorMsg() + "\nerrorType: " + error.getErrorType());
                            UnityPlayer.UnitySendMessage(lcmListernerName, "LCMLink", String.valueOf(error.getErrorCode()));
                        }
                    }
                });
            }
        }
        if (!flag){
            UnityPlayer.UnitySendMessage(lcmListernerName, "LCMLink", "linktype is not exists");
        }

    }
/**
 * Same search as LCMLink, but a successful load-or-link replaces the static accessToken with the
 * one returned; mUser itself is left as it was.
 */
public  void LCMLinkOrLoad(String linktype){
    boolean flag = false;
    int len = mLinkInfo.size();
    for (int i = 0; i < len; i++) {
        SocialInfo obj = mLinkInfo.get(i);
        if(obj.getSocialType().equals(linktype)){

            flag = true;
            mUser.linkOrLoadAccount(AppActivity.this, obj, new User.LinkOrLoadAccountCallback() {
                @Override
                public void onComplete(String socialType, String socialAccount, User newUser, User oldUser, String accessToken, LCMError error) {
                    if (error == null) {
                        Log.d(TAG, "linkOrLoadAccount success.\nsocialType: " + socialType + "\nsocialAccount: " + socialAccount + "\nnewUser: " + newUser + "\noldUser: " + oldUser);
                        AppActivity.accessToken = accessToken;
                        UnityPlayer.UnitySendMessage(lcmListernerName, "LCMLink","true");
                    } else {
                        Log.e(TAG, "linkOrLoadAccount error.\nuserId: " + mUser.getUserId() + "\nerrorCode: " + error.getErrorCode() + "\nerrorMsg: " + error.getErrorMsg() + "\nerrorType: " + error.getErrorType());
                        UnityPlayer.UnitySendMessage(lcmListernerName, "LCMLink",String.valueOf(error.getErrorCode()));
                    }
                }
            });
        }
    }
    if (!flag){
        UnityPlayer.UnitySendMessage(lcmListernerName, "LCMLink", "linktype is not exists");
    }


}

    /**
     * Unlinks the facebook entry recorded during login; Unity gets LCMUnlink with "true" or the
     * error code.
     */
    public void LCMunLink(){
        mUser.unlinkAccount(AppActivity.this, mLinkInfo.get(linkindex), new User.UnlinkAccountCallback() {
            @Override
            public void onComplete(boolean isSuccess, LCMError error) {
                 if(isSuccess) {
                     UnityPlayer.UnitySendMessage(lcmListernerName, "LCMUnlink","true");
                 }else {
                     Log.e(TAG, "LCMunLink: \nerrorCode: " + error.getErrorCode() + "\nerrorMsg: " + error.getErrorMsg() + "\nerrorType: " + error.getErrorType());

                     UnityPlayer.UnitySendMessage(lcmListernerName, "LCMUnlink",String.valueOf(error.getErrorCode()));
                 }
            }
        });
    }

    public void LCMload(String linkType,String oneKeyStr)
    {

        boolean flag = false;
        int len = mLinkInfo.size();
        for (int i = 0; i < len; i++) {
            SocialInfo obj = mLinkInfo.get(i);
            if(obj.getSocialType().equals(linkType)){

                flag = true;
                // For a one-time code, the entry's account field is overwritten with the supplied
                // code before loading, and the overwritten value stays in mLinkInfo.
                if("oneTimeCode".equals(linkType))
                {
                    obj.setSocialAccount(oneKeyStr);
                }
                mUser.loadAccount(AppActivity.this, obj, new User.LoadAccountCallback() {

                    @Override
                    public void onComplete(User newUser, User oldUser, String accessToken, LCMError error) {
                         // On success the SDK is resumed, and the new user's login string is sent
                         // as LCMLoad; getUserJson also makes newUser the static mUser, while the
                         // static accessToken is not changed because the callback parameter
                         // shadows it.
                         if(error==null) {
                             LCMSDK.resume(AppActivity.this);
                             String userjsonStr = getUserJson(newUser);
                             String decodedAccessToken = getDeCodeAccessToken(accessToken);
                             String storetype = newUser.getStoreAccount().getStoreType();//平台
                             lastOnSessionUpdate = accessToken + "#user#" + userjsonStr + "#decodedAccessToken#" + decodedAccessToken + "#storetype#" + storetype;
                             UnityPlayer.UnitySendMessage(lcmListernerName, "LCMLoad", lastOnSessionUpdate);
                         }else{
                             Log.e(TAG, "LCMload: \nerrorCode: " + error.getErrorCode() + "\nerrorMsg: " + error.getErrorMsg()+ "\nerrorType: " + error.getErrorType());
                             UnityPlayer.UnitySendMessage(lcmListernerName, "LCMLoad","false");
                         }
                    }
                });
            }
        }
        if (!flag){
            UnityPlayer.UnitySendMessage(lcmListernerName, "LCMLoad", "linktype is not exists");
        }
    }

    /**
     * Exact string match; for ["a","c"] and "c" it returns true, and an empty array gives false.
     */
    public boolean hasContains(String[] str, String substr)
    {
        boolean result = false;
        for (int j = 0; j < str.length; j++) {
            if(str[j].equals(substr))
            {
                result = true;
                break;
            }
        }
        return result;
    }


    /**
     * payCount only gates the work: at 0 or below nothing is sent. Ids are split on '#', and
     * bundles whose sku is listed are kept in vcBundleList order, so "a#c" against bundles a, b, c
     * gives a and c. Before the bundle list has loaded, an empty products array is sent.
     */
    public void initPayItemLstToJson(String payidlst,int payCount)
    {


        if(payCount>0) {
            payItemList obj = new payItemList();


            String[] str = payidlst.split("#");
            obj.products = new ArrayList<payItemInfo>();
            int len = vcBundleList == null ? 0 : vcBundleList.size();

            if (len > 0 ) {
                for (int j = 0; j < len; j++){
                    VCBundle vcb = vcBundleList.get(j);
                    payItemInfo objtemp = new payItemInfo();
                    objtemp.id = vcb.getSku();
                    objtemp.localizedTitle = vcb.getItemName();
                    objtemp.localizedDescription = vcb.getBundleDesc();
                    // The price is truncated to an int after the won sign: 1100.0 gives "₩1100"
                    // and 1099.9 gives "₩1099".
                    objtemp.localizedPrice = "₩" + (int) vcb.getPrice();
                    objtemp.price = vcb.getPrice();


                    if(hasContains(str,vcb.getSku()))
                    {
                        obj.products.add(objtemp);
                    }
                }
            }

            Gson gson = new Gson();
            String tempjson = gson.toJson(obj);

            if(tempjson==null) {
                tempjson = "";
            };
            Log.d(TAG, "tempjson:" + tempjson);

            UnityPlayer.UnitySendMessage(payListernerName,"__PaymentKit__OnUpdateProductDetails",tempjson);
        }
    }
    /**
     * On error vcBundleList keeps its previous value. On success the fresh list is handed to
     * LCMSDK.recover, whose repay results are only logged and never forwarded to Unity.
     */
    void initPayItem() {



        VCBundle.getAsList(this, new VCBundle.VCBundleCallback() {
            @Override
            public void onComplete(List<VCBundle> result, LCMError error) {
                if (error == null) {
                    vcBundleList = result;
                    Log.d(TAG, "init vcBundleList");

                    LCMSDK.recover(AppActivity.this, vcBundleList, new LCMSDK.OnRepayListener() {

                        @Override
                        public void onComplete(String transactionId, JSONObject result) {
                            Log.i(TAG, "storeRepay success");
                            Log.i(TAG, "transactionId:" + transactionId);
                            Log.i(TAG, "orderId:" + result.optString("orderId"));
                            Log.i(TAG, "developerPayload:" + result.optString("developerPayload"));
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            Log.i(TAG, "repay--errorCode:" + errorCode + ",errorMsg:" + errorMsg);

                        }
                    });
                }
            }
        });
    }

    /**
     * Buys the bundle at the given index without any balance check; it returns false at once,
     * before the purchase completes, and the outcome reaches Unity only through the callback.
     */
    public boolean payItem(final int bundleIndexNum,String serOrder) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                VCBundle vcBundle = vcBundleList.get(bundleIndexNum);

                vcBundle.purchase(AppActivity.this, serOrder, new VCBundle.PurchaseCallback() {
                    @Override
                    public void onComplete(Wallet wallet, JSONObject result, String transactionId, LCMError error) {
                        if (error != null) {
                            Log.e(TAG, "Purchase error. \nerror: " + error);
                            // Without a Google account the failure is reported to Unity only after
                            // the user presses OK in the account dialog.
                            if(error.getErrorType() == LCMError.ErrorType.BANK_PURCHASE_NO_GOOGLE_ACCOUNT)
                            {
                                AlertDialog.Builder builder = new AlertDialog.Builder(AppActivity.getInstance());
                                builder.setTitle(csAccountError);
                                builder.setMessage(csNoGoogleAccountAndReLogin);
                                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        purchasError(error);

                                    }
                                });
                                builder.show();
                            }
                            else {
                                purchasError(error);
                            }

                        } else {

                            String lastBundleName = "";
                            String orderId = "";
                            // If the SDK returns no result object, payType stays null and
                            // getPayInfoJson returns an empty string, so Unity then gets an empty
                            // success payload.
                            String payType = null;
                            lastBundleName = vcBundle.getSku();

                            if (result != null) {
                                orderId = result.optString("orderId");
                                payType = result.optString("payType");
                            }

                            Log.d(TAG, "Purchase success. \npaidBalance: " + wallet.getPaidBalance() + "\nfreeBalance: " + wallet.getFreeBalance() + "\ncurrency: " + wallet.getCurrency() + "\norderId: " + orderId + "\npayType: " + payType);

                            String payInfoJson =getPayInfoJson(lastBundleName, orderId, payType);
                            UnityPlayer.UnitySendMessage(payListernerName,"__PaymentKit__OnPurchaseSucceeded",payInfoJson);
                        }
                    }
                });
            }
        });

        return false;
    }



    /**
     * An empty payType becomes "android_sand"; a null in any argument yields "". Example:
     * ("gem1","o9","") gives {"payType":"android_sand","productId":"gem1","orderId":"o9"}.
     */
    public String getPayInfoJson(String payIdStr,String payOrderID,String payType)
    {
        String jsonStr = "";
        if(payType != null && payType.isEmpty())
        {
            payType = "android_sand";
        }
        if (payIdStr!=null&&payOrderID!=null&&payType!=null){
            Gson gson = new Gson();

            verifyPayInfo payInfo = new verifyPayInfo();
            payInfo.productId=payIdStr;
            payInfo.orderId=payOrderID;
            payInfo.payType=payType;
            jsonStr = gson.toJson(payInfo);
        }
        return  jsonStr;
    }

    public void checkAndPay(final int bundleIndexNum,String serOrder,final int money)
    {
        if (money == 0) {
            payItem(bundleIndexNum,serOrder);
        } else {
            Log.d(TAG, "L money is enough");
            UnityPlayer.UnitySendMessage(lcmListernerName, "LCMItemSpend", "");
        }
    }


    /**
     * Always buys the first bundle with an empty server order; on success a dialog is shown, and
     * the balance is refreshed only when its button is pressed.
     */
    public void payOnlyPurchase() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                VCBundle vcBundle = vcBundleList.get(0);

                vcBundle.purchase(AppActivity.this, "", new VCBundle.PurchaseCallback() {
                    @Override
                    public void onComplete(Wallet wallet, JSONObject result, String transactionId, LCMError error) {
                        if (error != null) {
                            Log.e(TAG, "Purchase error. \nerror: " + error);
                        } else {
                            new AlertDialog.Builder(AppActivity.this)
                                    .setTitle("测试")
                                    .setMessage("充值成功")
                                    .setPositiveButton(csOK, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            updateBalance();
                                        }
                                    })
                                    .create().show();
                        }
                    }
                });
            }
        });
    }

    /**
     * Sends paid plus free balance to Unity as setLMoney, e.g. 300 paid and 50 free give "350"; on
     * error only a log line is written.
     */
    public void updateBalance() {

        Wallet.getCurrentBalance(this, new Wallet.WalletCallback() {
            @Override
            public void onComplete(Wallet wallet, LCMError error) {
                Log.d(TAG, "getCurrentBalance complete");
                if (error == null) {
                    lmoney = wallet.getPaidBalance() + wallet.getFreeBalance();
                    String moneystr = String.valueOf(lmoney);
                    Log.d(TAG, "L money:" + moneystr);

                    UnityPlayer.UnitySendMessage(lcmListernerName,"setLMoney",moneystr);
                } else {
                    Log.e(TAG, "LCMError: " + error);
                }
            }
        });
    }

    private int lmoney = 0;
    private final int L_COIN_SWITCHER = 1;
    /**
     * Unity gets "1" to show the balance and an empty string to hide it; on error nothing is sent.
     */
    public void setBalanceVisible() {
            Log.i(TAG,"setBalanceVisible");
            Wallet.isShowBalance(this, new Wallet.OnShowBalanceCallback() {
                @Override
                public void onComplete(Wallet wallet, boolean isShow, LCMError error) {
                    Log.i(TAG,"setBalanceVisible onComplete.");
                    if (error != null) {
                        Log.i(TAG, "setBalanceVisible failed.");
                    } else {
                        Log.i(TAG, "setBalanceVisible success.");
                        if (isShow) {
                            UnityPlayer.UnitySendMessage(lcmListernerName,"LCMIsShowMoney","1");
                        } else {
                            UnityPlayer.UnitySendMessage(lcmListernerName,"LCMIsShowMoney","");
                        }

                    }
                }
            });
        }


    /**
     * Dismissing only a showing dialog keeps repeated calls harmless when none is open.
     */
    private void dissmissOnSessionErrorDialog() {
        if (onSessionErrorDialog != null && onSessionErrorDialog.isShowing()) {
            onSessionErrorDialog.dismiss();
        }
    }

    // Always returns an empty string; the token is only checked for three parts
    public String getDeCodeAccessToken(String accessToken)
    {
        String decodeutf8string = "";

        if(accessToken!=null&&accessToken.length()>0) {
            String[] doublestrs = accessToken.split("\\.");
            if (doublestrs != null && doublestrs.length == 3) {
            }
        }
        return decodeutf8string;
    }

    /**
     * Builds the CreateRole extra on the UI thread with fixed level, vip and balance values and
     * the current time in milliseconds.
     */
    public void roleEvent(final String roleid,final String rolename,final String zoneId) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Map<String,String> mapResult = new HashMap<String,String>();
                mapResult.put("roleId",roleid);
                mapResult.put("roleLevel","1");
                mapResult.put("zoneId","1");
                mapResult.put("vip","0");
                mapResult.put("balance","0");
                mapResult.put("roleName",rolename);
                String zoneCode = zoneId;
                // A null zone becomes "defaunt"; a longer zone id keeps only its last 28
                // characters, so a 30-character id drops its first 2. Because this is the second
                // put for "zoneId", this value replaces the "1" written above.
                if (zoneCode == null) {
                    zoneCode = "defaunt";
                } else if (zoneCode.length() > 28) {
                    zoneCode = zoneCode.substring(zoneCode.length() - 28, zoneCode.length());
                }
                mapResult.put("zoneId",zoneCode);
                mapResult.put("createRoleTime",String.valueOf(System.currentTimeMillis()));
                LCMSDK.setExtra("CreateRole", new JSONObject(mapResult).toString());
                Log.d(TAG, "roleEvent finish");
            }
        });
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // A null intent is replaced by an empty one, and any exception from launching is caught
        // and dropped, so the caller neither crashes nor receives a result.
        if (intent == null) {
            intent = new Intent();
        }

        try {
            super.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
        }
    }

    public void spendSer(String spendOrder)
    {
        Log.d(TAG,"spendSer sdkOrder:"+spendOrder);
        UnityPlayer.UnitySendMessage(lcmListernerName,"LCMItemSpend", spendOrder);
    }


    /**
     * Checks the wallet first. When free plus paid balance is below the bundle's value, the store
     * purchase runs; otherwise success is reported with no store purchase. Example: 20 free plus
     * 80 paid is 100, so a value of 120 buys through the store and a value of 100 does not.
     */
    public boolean statrPayItem(final int bundleIndexNum,String serOrder)
    {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final VCBundle vcBundle = vcBundleList.get(bundleIndexNum);
                Wallet.getCurrentBalance(AppActivity.this, new Wallet.WalletCallback() {
                    @Override
                    public void onComplete(Wallet wallet, LCMError error) {
                        // A failed balance query has no wallet: it is reported as the purchase's error.
                        if (error != null) {
                            purchasError(error);
                            return;
                        }
                        int totalBalance = wallet.getFreeBalance() +wallet.getPaidBalance();
                        Log.i(TAG,"totalBalance: "+totalBalance);
                        if(totalBalance < vcBundle.getValue()) {
                            vcBundle.purchase(AppActivity.this, serOrder, new VCBundle.PurchaseCallback() {
                                @Override
                                public void onComplete(Wallet wallet, JSONObject result, String transactionId, LCMError error) {
                                    if (error != null) {
                                        Log.e(TAG, "Purchase error. \nerror: " + error);
                                        if(error.getErrorType() == LCMError.ErrorType.BANK_PURCHASE_NO_GOOGLE_ACCOUNT)
                                        {
                                            AlertDialog.Builder builder = new AlertDialog.Builder(AppActivity.getInstance());
                                            builder.setTitle(csAccountError);
                                            builder.setMessage(csNoGoogleAccountAndReLogin);
                                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    purchasError(error);

                                                }
                                            });
                                            builder.show();
                                        }
                                        else {
                                            purchasError(error);
                                        }
                                    } else {

                                        String lastBundleName = "";
                                        String orderId = "";
                                        String payType = null;
                                        lastBundleName = vcBundle.getSku();

                                        if (result != null) {
                                            orderId = result.optString("orderId");
                                            payType = result.optString("payType");
                                        }

                                        Log.d(TAG, "Purchase success. \npaidBalance: " + wallet.getPaidBalance() + "\nfreeBalance: " + wallet.getFreeBalance() + "\ncurrency: " + wallet.getCurrency() + "\norderId: " + orderId + "\npayType: " + payType);

                                        String payInfoJson =getPayInfoJson(lastBundleName, orderId, payType);


                                        UnityPlayer.UnitySendMessage(payListernerName, "__PaymentKit__OnPurchaseSucceeded", payInfoJson);
                                    }
                                }
                            });
                        }
                        else
                        {
                            // Balance covers the bundle: report success with pay type "L"
                            String payInfoJson =getPayInfoJson(vcBundle.getSku(),"","L");
                            UnityPlayer.UnitySendMessage(payListernerName, "__PaymentKit__OnPurchaseSucceeded", payInfoJson);
                        }

                    }
                });
            }
        });

        return false;
    }


    /**
     * Error code 2202 is sent as __PaymentKit__OnPurchaseCanceled and every other code as
     * __PaymentKit__OnPurchaseFailed, both with the error's text; the return value is always
     * false.
     */
    public boolean purchasError(LCMError error)
    {

        String errorStr = "Purchase error. \nerror: " + error;

        if(error.getErrorCode() == 2202)
        {
            UnityPlayer.UnitySendMessage(payListernerName,"__PaymentKit__OnPurchaseCanceled",errorStr);
        }
        else {
            UnityPlayer.UnitySendMessage(payListernerName,"__PaymentKit__OnPurchaseFailed",errorStr);
        }
        return false;
    }


}
