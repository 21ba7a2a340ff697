/*
 * Builds and shows the agreement dialog through the static showDialog, which makes a new instance
 * on each call and keeps it for getInstance. The constructor inflates the layout and wires the
 * buttons; onCreate attaches that view and sizes the window with doConfig, which
 * onConfigurationChanged repeats while the dialog shows. onConfigurationChanged is not an
 * override, so it runs only when a caller passes the change on.
 */
package com.sydelix.lcm.sdk.agreement;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.sydelix.lcm.common.Utils;
import com.sydelix.lcm.sdk.LCMLog;
import com.sydelix.lcm.socialprovider.cellphone.SPResource;

/**
 * The agreement dialog (layout lcm_agreement_dialog): title, agreement text, the agree button on
 * the right and, when a left listener is given, the disagree button on the left. A button closes
 * the dialog and then calls its listener. Back does not close it.
 */
public class LCMAgreementDialog extends Dialog {
    private static final String TAG = LCMAgreementDialog.class.getSimpleName();

    /**
     * The dialog shown last.
     */
    private static LCMAgreementDialog mInstance = null;

    private Activity mActivity;
    /**
     * Inflated in the constructor so that its views can be filled in before onCreate sets it as
     * the content.
     */
    private View dialogView;

    private LCMAgreementDialog(Activity activity, String title, String content, String rightText,
                               final DialogInterface.OnClickListener rightListener,
                               final DialogInterface.OnClickListener leftListener) {
        super(activity);
        // Requested before any content is set, as Android requires; the content comes later, in
        // onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mActivity = activity;
        SPResource R = SPResource.getInstance(activity);
        dialogView = R.getLayoutForView("lcm_agreement_dialog");
        ((TextView) dialogView.findViewById(R.getId("lcm_agreement_dialog_title")))
                .setText(title != null ? title : R.getString("lcm_agreement_title"));
        ((TextView) dialogView.findViewById(R.getId("lcm_agreement_dialog_content"))).setText(content);
        Button rightBtn = (Button) dialogView.findViewById(R.getId("lcm_agreement_dialog_btn_right"));
        rightBtn.setText(rightText != null ? rightText : R.getString("lcm_agreement_btn_agree"));
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // rightListener is called without a null check, so callers must pass one; it
                // receives this dialog and BUTTON_POSITIVE.
                rightListener.onClick(LCMAgreementDialog.this, DialogInterface.BUTTON_POSITIVE);
            }
        });
        View leftBtn = dialogView.findViewById(R.getId("lcm_agreement_dialog_btn_left"));
        if (leftListener != null) {
            leftBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    leftListener.onClick(LCMAgreementDialog.this, DialogInterface.BUTTON_NEGATIVE);
                }
            });
        } else {
            // Without a listener, the left button is removed from the layout rather than left
            // doing nothing.
            leftBtn.setVisibility(View.GONE);
        }
    }

    public static LCMAgreementDialog getInstance() {
        return mInstance;
    }

    /**
     * A null title or right text takes the default string.
     */
    public static void showDialog(Activity activity, String title, String content, String rightText,
                                  DialogInterface.OnClickListener rightListener,
                                  DialogInterface.OnClickListener leftListener,
                                  DialogInterface.OnDismissListener dismissListener,
                                  boolean canceledOnTouchOutside) {
        // An earlier dialog is not dismissed here; only the stored reference moves to the new one.
        mInstance = new LCMAgreementDialog(activity, title, content, rightText, rightListener, leftListener);
        mInstance.setCancelable(false);
        // true makes the dialog cancelable again, by touches outside and by back.
        mInstance.setCanceledOnTouchOutside(canceledOnTouchOutside);
        // Runs on every dismissal: after either button, since each one calls dismiss, and after a
        // cancel when canceledOnTouchOutside is true.
        mInstance.setOnDismissListener(dismissListener);
        mInstance.show();
    }

    /**
     * Width is 80% of the device width; height wraps the content.
     */
    private void doConfig() {
        // For example, a device width of 1080 gives 864; the cast drops fractions, so 1081 gives
        // 864 too.
        getWindow().setLayout((int) (Utils.getDeviceWidth(mActivity) * 0.8),
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        LCMLog.d(TAG, "onConfigurationChanged() orientation:" + newConfig.orientation);
        // Only a dialog that is showing is resized.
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
