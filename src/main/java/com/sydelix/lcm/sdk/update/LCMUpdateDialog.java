/*
 * Builds and reuses the forced-update dialog for an Activity, looking up its layout, view ids and
 * strings by name through SPResource. getInstance returns the cached dialog while the Activity
 * stays the same and builds a new one otherwise. showDialog fills in the texts and listeners and
 * resets the dialog to its button state. LCMUpdater reaches the three sections, the progress bar
 * and the percent text through the getters and switches their visibility itself. The window is
 * sized in onCreate, and again through the static onConfigurationChanged, which the host must call
 * for a showing dialog to be resized.
 */
package com.sydelix.lcm.sdk.update;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sydelix.lcm.common.Utils;
import com.sydelix.lcm.sdk.LCMLog;
import com.sydelix.lcm.socialprovider.cellphone.SPResource;

/**
 * The forced update dialog (layout lcm_update_dialog). It first shows the description with the
 * update and skip buttons; LCMUpdater then swaps the buttons for the download progress, and the
 * progress for the install button when the file is complete.
 */
public class LCMUpdateDialog extends Dialog {
    private static final String TAG = LCMUpdateDialog.class.getSimpleName();

    /**
     * One dialog per Activity; a new Activity gets a new one.
     */
    private static LCMUpdateDialog mInstance = null;

    private Activity mActivity;
    /**
     * Every R.getLayoutForView, R.getId and R.getString call in this class goes to this SPResource
     * field, which resolves resources by name at run time.
     */
    private SPResource R;
    private View dialogView;
    private TextView titleTv;
    private TextView messageTv;
    private Button positiveBtn;
    private Button negativeBtn;
    private Button installBtn;
    private View buttonParent;
    private View progressBarParent;
    private View installParent;
    private ProgressBar processbar;
    private TextView percentTv;

    private LCMUpdateDialog(Activity activity) {
        super(activity);
        // The no-title feature is requested here because it must come before onCreate sets the
        // content view.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mActivity = activity;
        R = SPResource.getInstance(activity);
        setCanceledOnTouchOutside(false);

        // The view tree is inflated and searched only once, so showDialog and the getters work on
        // the same views each time a cached instance is shown again.
        dialogView = R.getLayoutForView("lcm_update_dialog");
        titleTv = (TextView) dialogView.findViewById(R.getId("lcm_update_dialog_title"));
        messageTv = (TextView) dialogView.findViewById(R.getId("lcm_update_dialog_message"));
        buttonParent = dialogView.findViewById(R.getId("lcm_update_dialog_btn_parent"));
        positiveBtn = (Button) dialogView.findViewById(R.getId("lcm_update_dialog_btn_positive"));
        negativeBtn = (Button) dialogView.findViewById(R.getId("lcm_update_dialog_btn_negative"));
        progressBarParent = dialogView.findViewById(R.getId("lcm_update_dialog_progress_parent"));
        processbar = (ProgressBar) dialogView.findViewById(R.getId("lcm_update_dialog_pb"));
        percentTv = (TextView) dialogView.findViewById(R.getId("lcm_update_dialog_percent"));
        installParent = dialogView.findViewById(R.getId("lcm_update_dialog_install_parent"));
        installBtn = (Button) dialogView.findViewById(R.getId("lcm_update_dialog_btn_install"));
    }

    public static LCMUpdateDialog getInstance(Activity activity) {
        // The Activity is compared by identity, so a new Activity object gets a fresh dialog bound
        // to its own window instead of one built for the old Activity.
        if (mInstance == null || mInstance.mActivity != activity) {
            mInstance = new LCMUpdateDialog(activity);
        }
        return mInstance;
    }

    /**
     * Shows the dialog in its first state. A null title or button text takes the default string;
     * a null negative listener hides the skip button.
     */
    public void showDialog(String title, String message, String positiveText,
                           final DialogInterface.OnClickListener positiveListener, String negativeText,
                           final DialogInterface.OnClickListener negativeListener, boolean cancelable) {
        titleTv.setText(title != null ? title : R.getString("lcm_update_dialog_title"));
        messageTv.setText(message);
        positiveBtn.setText(positiveText != null ? positiveText : R.getString("lcm_update_btn_update"));
        positiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller's listener receives this dialog and BUTTON_POSITIVE. The dialog does
                // not dismiss itself here, so the listener decides what happens next.
                positiveListener.onClick(LCMUpdateDialog.this, DialogInterface.BUTTON_POSITIVE);
            }
        });
        if (negativeListener != null) {
            negativeBtn.setVisibility(View.VISIBLE);
            negativeBtn.setText(negativeText != null ? negativeText : R.getString("lcm_update_btn_skip"));
            negativeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    negativeListener.onClick(LCMUpdateDialog.this, DialogInterface.BUTTON_NEGATIVE);
                }
            });
        } else {
            negativeBtn.setVisibility(View.GONE);
        }
        // Resetting all three sections lets a cached instance that was left in its progress or
        // install state open again in its first state.
        buttonParent.setVisibility(View.VISIBLE);
        progressBarParent.setVisibility(View.GONE);
        installParent.setVisibility(View.GONE);
        // cancelable controls whether the back key may close the dialog. Taps outside never close
        // it, because the constructor turned that off.
        setCancelable(cancelable);
        show();
    }

    public void setInstallBtnOnClick(View.OnClickListener listener) {
        installBtn.setOnClickListener(listener);
    }

    public View getButtonParent() {
        return buttonParent;
    }

    public View getProgressBarParent() {
        return progressBarParent;
    }

    public View getInstallParent() {
        return installParent;
    }

    public ProgressBar getProcessbar() {
        return processbar;
    }

    public TextView getPercentTextView() {
        return percentTv;
    }

    /**
     * Width is 80% of the device width; height wraps the content.
     */
    private void doConfig() {
        // For example, a device 1080 pixels wide gives a dialog 864 pixels wide; the int cast
        // drops any fraction.
        getWindow().setLayout((int) (Utils.getDeviceWidth(mActivity) * 0.8),
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public static void onConfigurationChanged(Configuration newConfig) {
        LCMLog.d(TAG, "onConfigurationChanged() orientation:" + newConfig.orientation);
        // A dialog that is not showing is left alone, so its width is set only here and in
        // onCreate.
        if (mInstance != null && mInstance.isShowing()) {
            mInstance.doConfig();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The prebuilt view becomes the content, and only then is the window sized, the first time
        // show() creates the dialog.
        setContentView(dialogView);
        doConfig();
    }
}
