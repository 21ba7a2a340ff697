/*
 * Shows an announcement dialog through the static showDialog, which builds a new instance on each
 * call and keeps it for getInstance. onCreate attaches the inflated view and sizes the window.
 * onConfigurationChanged is not an override, so it resizes the window only when a caller passes
 * the change on.
 */
package com.sydelix.lcm.sdk.announcement;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.sydelix.lcm.common.Utils;
import com.sydelix.lcm.sdk.LCMLog;
import com.sydelix.lcm.socialprovider.cellphone.SPResource;

/**
 * The announcement dialog (layout lcm_announcement_dialog): the text and, when the announcement
 * can be skipped, a close button. One that cannot be skipped stays until the app ends.
 */
public class LCMAnnouncementDialog extends Dialog {
    private static final String TAG = LCMAnnouncementDialog.class.getSimpleName();

    /**
     * The dialog shown last.
     */
    private static LCMAnnouncementDialog mInstance = null;

    private Activity mActivity;
    private View dialogView;

    private LCMAnnouncementDialog(Activity activity, String content, boolean canSkip) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mActivity = activity;
        SPResource R = SPResource.getInstance(activity);
        dialogView = R.getLayoutForView("lcm_announcement_dialog");
        ((TextView) dialogView.findViewById(R.getId("lcm_announcement_dialog_content"))).setText(content);
        View closeBtn = dialogView.findViewById(R.getId("lcm_announcement_dialog_btn_close"));
        // The click listener below is set either way; a GONE button takes no clicks.
        closeBtn.setVisibility(canSkip ? View.VISIBLE : View.GONE);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Back closes only a skippable dialog; a cancel also dismisses it, so the dismiss listener
        // still fires.
        setCancelable(canSkip);
        // Touches outside never close it, even when it can be skipped.
        setCanceledOnTouchOutside(false);
    }

    public static LCMAnnouncementDialog getInstance() {
        return mInstance;
    }

    public static void showDialog(Activity activity, String content, boolean canSkip,
                                  DialogInterface.OnDismissListener dismissListener) {
        // An earlier dialog is not dismissed here; only the stored reference is replaced.
        mInstance = new LCMAnnouncementDialog(activity, content, canSkip);
        // Called once the dialog goes, whether by the close button or by back.
        mInstance.setOnDismissListener(dismissListener);
        mInstance.show();
    }

    /**
     * Width is 80% of the device width; height wraps the content.
     */
    private void doConfig() {
        // For example, a device width of 720 gives 576.
        getWindow().setLayout((int) (Utils.getDeviceWidth(mActivity) * 0.8),
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        LCMLog.d(TAG, "onConfigurationChanged() orientation:" + newConfig.orientation);
        if (isShowing()) {
            doConfig();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(dialogView);
        doConfig();
    }
}
