/*
 * Shows a permission tip in a dialog built from a layout that SPResource looks up by name, instead
 * of from AlertDialog's own views. The constructor inflates the layout and makes the button
 * dismiss the dialog. create then fills in the title, message and button text, blocks back-key
 * cancelling and keeps the dialog for getInstance. The content view is attached only in onCreate,
 * through doConfig, which sizes it to 80% of the device width. The owner must call onConfigChanged
 * to resize it after a rotation.
 */
package com.sydelix.lcm.sdk.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydelix.lcm.socialprovider.cellphone.SPResource;
import com.sydelix.lcm.common.Utils;
import com.sydelix.lcm.sdk.LCMLog;

/**
 * A non-cancelable dialog for permission tips.
 */
public class PermissionDefaultDialog extends AlertDialog {
    private static final String TAG = PermissionDefaultDialog.class.getSimpleName();

    /**
     * Each dialog's own freshly inflated layout.
     */
    public View dialogView;

    private TextView message;
    private TextView title;
    private TextView button;

    private int DIALOG_WIDTH;
    private int DIALOG_HEIGHT;

    /**
     * Holds the last dialog built through create. The public constructor does not set it, so
     * getInstance returns null until create has run once.
     */
    private static PermissionDefaultDialog mInstance = null;
    private LinearLayout.LayoutParams params;

    private Activity mActivity;
    private SPResource R;

    public PermissionDefaultDialog(Activity context) {
        super(context);
        R = SPResource.getInstance(context);
        mActivity = context;
        setCanceledOnTouchOutside(false);
        initView();
    }

    private PermissionDefaultDialog(Activity context, int width, int height) {
        this(context);
        DIALOG_WIDTH = width;
        DIALOG_HEIGHT = height;
    }

    /**
     * Create a new dialog for permission tips.
     *
     * @param context The activity context.
     * @param _title The title of dialog.
     * @param _message   The content of dialog.
     * @param _button The button text.
     * @return Dialog UI.
     */
    public static PermissionDefaultDialog create(Activity context, String _title,
                                                 String _message, String _button) {
        PermissionDefaultDialog _dialog = new PermissionDefaultDialog(context);

        _dialog.setCancelable(false);
        _dialog.setTitle(_title);
        _dialog.setMessage(_message);
        _dialog.setButtonText(_button);
        mInstance = _dialog;
        return _dialog;
    }

    public static PermissionDefaultDialog getInstance() {
        return mInstance;
    }

    private void initView() {
        // The layout must be inflated inside the constructor because create calls the setters
        // right after construction, and those setters write into these TextViews.
        dialogView = R.getLayoutForView("lcm_permission_default_dialog");
        message = (TextView)dialogView.findViewById(R.getId("permission_dialog_message"));
        title = (TextView)dialogView.findViewById(R.getId("permission_dialog_title"));
        button = (TextView) dialogView.findViewById(R.getId("permission_dialog_btn"));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses the dialog whose button was tapped.
                dismiss();
            }
        });

    }

    public void doConfig(int orientation) {
        // Example: a device width of 1080 gives a dialog width of 864, and the cast drops any
        // fraction. The height follows the content, and the orientation argument plays no part in
        // the size.
        DIALOG_WIDTH = (int) (Utils.getDeviceWidth(mActivity) * 0.8);
        DIALOG_HEIGHT = LinearLayout.LayoutParams.WRAP_CONTENT;
        params = new LinearLayout.LayoutParams(DIALOG_WIDTH, DIALOG_HEIGHT);
        // Each call hands the same dialogView to the window with new params, which is how
        // onConfigChanged resizes the dialog.
        setContentView(dialogView, params);
    }

    public void onConfigChanged(Configuration newConfig) {
        LCMLog.d(TAG, "onConfigurationChanged()");
        LCMLog.i(TAG, "orientation:" + newConfig.orientation);
        doConfig(newConfig.orientation);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This must run first because dialogView has no parent until setContentView attaches it,
        // and the next line reads that parent.
        doConfig(Utils.getDeviceOrientation(mActivity));
        // Walks up from the layout to its wrapper and two levels above it, checking each level for
        // null so that a shallower hierarchy skips the rest. The wrapper is centered at
        // wrap-content size, and the highest view reached gets a transparent background.
        View viewWrapper = (View) dialogView.getParent();
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        View viewparent = null;
        if (viewWrapper != null) {
            viewWrapper.setLayoutParams(layoutParams);
            viewparent = (View) viewWrapper.getParent();
        }
        if (viewparent != null) {
            View viewrootparent = (View) viewparent.getParent();
            if (viewrootparent != null) {
                viewrootparent.setBackgroundColor(Color.TRANSPARENT);
            }
        }

    }

    public void setButtonText(CharSequence _buttonText) {
        button.setText(_buttonText);
    }

    @Override
    public void setMessage(CharSequence message) {
        this.message.setText(message);
    }

    @Override
    public void setTitle(CharSequence _title) {
        // A null or empty title leaves the title view at the layout's own visibility. The platform
        // title is never set, because super is not called.
        if (_title != null && !"".equals(_title)) {
            title.setVisibility(View.VISIBLE);
            title.setText(_title);
        }

    }

}
