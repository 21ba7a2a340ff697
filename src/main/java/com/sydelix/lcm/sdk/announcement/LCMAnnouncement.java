package com.sydelix.lcm.sdk.announcement;

import android.app.Activity;
import android.content.DialogInterface;

import com.sydelix.lcm.sdk.LCMError;
import com.sydelix.lcm.sdk.LCMLog;
import com.sydelix.lcm.sdk.LCMSDK;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An announcement from the server, or the error of a check that found none. A before-login
 * announcement comes from /auth/init, the others from LCMAnnouncementTask. layoutJson is a JSON
 * text whose "content" is the text shown; canSkip 0 means the announcement cannot be closed.
 */
public class LCMAnnouncement {
    private static final String TAG = LCMAnnouncement.class.getSimpleName();

    private Activity mActivity;
    private int announcementId;
    private String layoutJson;
    private long startTime;
    private long endTime;
    private int canSkip;
    private String targetStoreType;
    private String targetCountry;
    private String targetAffcode;
    private String targetLid;
    private String targetAppVersion;
    private String targetSdkVersion;
    private boolean isBeforeLogin;
    private LCMError lcmError;

    public LCMAnnouncement(Activity activity, int announcementId, String layoutJson, long startTime,
                           long endTime, int canSkip, String targetStoreType, String targetCountry,
                           String targetAffcode, String targetLid, String targetAppVersion,
                           String targetSdkVersion, boolean isBeforeLogin) {
        this.mActivity = activity;
        this.announcementId = announcementId;
        this.layoutJson = layoutJson;
        this.startTime = startTime;
        this.endTime = endTime;
        this.canSkip = canSkip;
        this.targetStoreType = targetStoreType;
        this.targetCountry = targetCountry;
        this.targetAffcode = targetAffcode;
        this.targetLid = targetLid;
        this.targetAppVersion = targetAppVersion;
        this.targetSdkVersion = targetSdkVersion;
        this.isBeforeLogin = isBeforeLogin;
    }

    /**
     * No announcement: ANNOUNCEMENT_NONE_ERROR when there is none, ANNOUNCEMENT_ERROR when the
     * check failed.
     */
    public LCMAnnouncement(LCMError error, boolean isBeforeLogin) {
        this.lcmError = error;
        this.isBeforeLogin = isBeforeLogin;
    }

    public boolean isBeforeLoginAnnouncement() {
        return isBeforeLogin;
    }

    public LCMError getLCMError() {
        return lcmError;
    }

    /**
     * Shows the announcement dialog. Its dismissal calls callback.onDismiss; after a before-login
     * announcement the SDK then goes on as LCMInitializer does: the update check, then agreement
     * and login.
     */
    public void showDefaultUI(final AnnouncementCallback callback) {
        LCMLog.d(TAG, "showDefaultUI()");
        String content = layoutJson;
        try {
            content = new JSONObject(layoutJson).optString("content");
        } catch (JSONException e) {
            LCMLog.e(TAG, "layoutJson is not JSON, shown as it is. " + e.getMessage());
        }
        final String finalContent = content;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LCMAnnouncementDialog.showDialog(mActivity, finalContent, canSkip != 0,
                        new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                callback.onDismiss();
                                if (isBeforeLogin && !LCMSDK.checkUpdate()) {
                                    LCMSDK.checkAgreementAndLogin();
                                }
                            }
                        });
            }
        });
    }

    @Override
    public String toString() {
        return "{announcementId:" + announcementId + ", layoutJson:" + layoutJson
                + ", startTime:" + startTime + ", endTime:" + endTime + ", canSkip:" + canSkip
                + ", targetStoreType:" + targetStoreType + ", targetCountry:" + targetCountry
                + ", targetAffcode:" + targetAffcode + ", targetLid:" + targetLid
                + ", targetAppVersion:" + targetAppVersion + ", targetSdkVersion:" + targetSdkVersion
                + ", isBeforeLogin:" + isBeforeLogin + ", lcmError:" + lcmError + "}";
    }

    public interface AnnouncementCallback {
        void onDismiss();
    }
}
