package com.sydelix.lcm.socialprovider.cellphone;

import android.app.Activity;

import com.sydelix.lcm.socialprovider.cellphone.cellphone.MobileLinkDialog;
import com.sydelix.lcm.socialprovider.facebook.SPLog;

/**
 * Links a phone number: MobileLinkDialog asks for the number and the SMS code and hands them to
 * the listener.
 */
public class CellphoneSocialProvider {
    private static final String TAG = CellphoneSocialProvider.class.getSimpleName();

    public static class ErrorCode {
        public static int PARAM_ERROR = 701; // 参数错误
    }

    public CellphoneSocialProvider(Activity activity) {
        SPLog.init(activity);
    }

    /**
     * Opens the phone link dialog. channelId is not used by this provider.
     */
    public void getSocialAccount(final Activity activity, final String channelId, final OnGetSocialAccount onGetSocialAccount) {
        SPLog.d(TAG, "invoke getSocialAccount()");
        MobileLinkDialog.showDialog(activity, onGetSocialAccount, true);
    }
}
