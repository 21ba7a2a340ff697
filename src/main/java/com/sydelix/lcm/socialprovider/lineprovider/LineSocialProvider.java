/*
 * Entry point for a LINE login that checks its arguments and hands the work to the shared LineUtil
 * instance. getSocialAccount validates the activity and listener, then stores the channel id and
 * starts authorization. The host activity must forward onActivityResult here, so that LineUtil can
 * read the login result and call the listener.
 */
package com.sydelix.lcm.socialprovider.lineprovider;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sydelix.lcm.socialprovider.cellphone.SPResource;

public class LineSocialProvider {
    private static final String TAG = LineSocialProvider.class.getSimpleName();
    private static SPResource R;
    private OnGetSocialAccount onGetSocialAccount;

    /**
     * Codes 701 to 704 match the Facebook provider; LineUtil reports 705 when reading a successful
     * result or delivering it throws.
     */
    public static class ErrorCode{
        public static int PARAM_ERROR = 701; // 参数错误
        public static int LOGIN_FAILED = 702; // 登录发生错误
        public static int FETCH_USER_INFO_FAILED = 703; // 获取用户信息失败
        public static int LOGIN_CANCELED = 704; //　用户取消
        public static int CALLBACK_ERROR = 705; // 回调错误
    }

    public LineSocialProvider(Activity activity) {
        SPLog.init(activity);
        R = SPResource.getInstance(activity);
    }


    /**
     * The channel id must be stored before authorization, because authorization builds the login
     * intent from it.
     */
    private void doLink(final Activity activity, String channelId, OnGetSocialAccount onGetSocialAccount) {
        SPLog.d(TAG, "do link to line");
        LineUtil.getInstance(activity).setLineId(channelId);
        LineUtil.getInstance(activity).authorization(onGetSocialAccount);
    }

    public void getSocialAccount(final Activity activity, final String channelId, final OnGetSocialAccount onGetSocialAccount) {
        SPLog.d(TAG, "invoke getSocialAccount()");
        this.onGetSocialAccount = onGetSocialAccount;
        // Four cases: only the listener present reports PARAM_ERROR through it; only the activity
        // present shows a toast; both missing only logs; both present start the login.
        if(activity == null && onGetSocialAccount != null){
            this.onGetSocialAccount.onGetSocialAccountError(ErrorCode.PARAM_ERROR,"activity could not be null.");
        } else if(activity != null && onGetSocialAccount == null){
            LineUtil.showLongToast(activity, "onGetSocialAccount could not be null.");
        } else if(activity == null && onGetSocialAccount == null){
            SPLog.e(TAG,"both activity and onGetSocialAccount counld not be null.");
        } else {
            doLink(activity, channelId, onGetSocialAccount);
        }
    }

    /**
     * Call this from the host activity's onActivityResult; getInstance also swaps in this
     * activity, and results with other request codes are only logged.
     */
    public void onActivityResult(final Activity activity, final int requestCode, final int resultCode, final Intent data) {
        SPLog.d(TAG, "onActivityResult");
        LineUtil.getInstance(activity).doLinkResult(requestCode, data);
    }

    public void onPause(final Activity activity) {
        SPLog.d(TAG, "onPause");
    }


    public void onResume(final Activity activity) {
        SPLog.d(TAG, "onResume");

    }

    public void onSaveInstanceState(final Activity activity, final Bundle outState) {
        SPLog.d(TAG, "onSaveInstanceState");
    }
}
