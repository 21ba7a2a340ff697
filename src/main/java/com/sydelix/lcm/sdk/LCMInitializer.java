package com.sydelix.lcm.sdk;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.json.JSONObject;

public class LCMInitializer {

    private static final String TAG = LCMInitializer.class.getSimpleName();

    private ImageView mSplashIv;
    private Activity mActivity;
    private LCMError lcmError;
    private JSONObject beforeLoginAnnouncement;

    public LCMInitializer(Activity activity, LCMError error, JSONObject announcement, ImageView splashIv) {
        this.lcmError = error;
        this.beforeLoginAnnouncement = announcement;
        this.mSplashIv = splashIv;
        this.mActivity = activity;
    }

    /**
     * Activity, splash view and announcement stay null. hideSplash then does nothing, and
     * continueProcessing passes a null announcement.
     */
    public LCMInitializer(LCMError error) {
        this.lcmError = error;
    }

    /**
     * Continue the procedure of LCM SDK initialization.
     */
    public void continueProcessing() {
        LCMLog.w(TAG, "continueProcessing");
        // The steps run in order: announcement, then update, then agreement and login. A check
        // that returns true stops the chain here.
        if (!LCMSDK.checkBeforeLoginAnnouncement(beforeLoginAnnouncement)) { // Not to show the before login announcement
            if (!LCMSDK.checkUpdate()) { // Not to show the update dialog
                LCMSDK.checkAgreementAndLogin();
            }
        }
    }

    /**
     * Get LCMError.
     */
    public LCMError getLcmError() {
        return lcmError;
    }

    /**
     * Hide the LCMSDK splash view.
     */
    public void hideSplash() {
        LCMLog.w(TAG, "hideSplash");
        // These checks run on the calling thread. Only the removal is posted to the UI thread,
        // where a removal posted by an earlier call may already have run.
        if (mSplashIv != null && mSplashIv.getParent() != null && mSplashIv.isShown()) {
            try {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mSplashIv != null && mSplashIv.getParent() != null) {
                            ((ViewGroup) mSplashIv.getParent()).removeView(mSplashIv);
                        }
                        // Clearing the reference makes any later call a no-op once the removal has
                        // run.
                        mSplashIv = null;
                    }
                });
            } catch (Exception e) {
                LCMLog.e(TAG, "mSplashIv.getParent() failed. " + e.toString());
            }
        }
    }

}
