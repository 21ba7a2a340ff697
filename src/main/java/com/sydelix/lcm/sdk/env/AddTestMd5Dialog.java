/*
 * Shows a dialog for viewing and editing the stored MD5 strings of the three test environments
 * (stage, live, sand), plus a switch for the SDK debug mode. The constructor builds the view once
 * from the stored values. onCreate sizes the dialog and centers it. The caller supplies the OK
 * action through setOnButtonClick and reads the edited, trimmed values back through the three
 * getters. Clear icons empty their field, and Cancel dismisses.
 */
package com.sydelix.lcm.sdk.env;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.sydelix.lcm.socialprovider.cellphone.SPResource;
import com.sydelix.lcm.common.Utils;
import com.sydelix.lcm.sdk.LCMLog;
import com.sydelix.lcm.sdk.LCMSDK;

public class AddTestMd5Dialog extends Dialog {

    private static final String TAG = "ChangeEnvDialog";
    private SPResource R;
    /**
     * Holds the instance made by the most recent create call; getInstance returns null until
     * create has run once.
     */
    private static AddTestMd5Dialog mInstance;

    private Activity mActivity;
    /**
     * Static and public, so each new instance's initView overwrites it; doConfig and onCreate
     * always use whatever the latest instance inflated.
     */
    public static View dialogView;

    private ChangeEnvSpUtils mChangeEnvSpUtils;

    private TextView okBtn;
    private TextView cancelBtn;

    private Switch logSwitch;

    private LinearLayout.LayoutParams params;

    private EditText sand, live, stage;
    private ImageView clearSandMd5, clearLiveMd5, clearStageMd5;

    private int DIALOG_WIDTH;
    private int DIALOG_HEIGHT;

    public AddTestMd5Dialog(Activity activity) {
        super(activity);
        // Must run before any content is set; content is only attached later, in doConfig from
        // onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        R = SPResource.getInstance(activity);
        mChangeEnvSpUtils = new ChangeEnvSpUtils(activity);
        mActivity = activity;
        // Runs last because it reads stored values through R and mChangeEnvSpUtils, which are
        // assigned just above.
        initView();
    }

    private AddTestMd5Dialog(Activity context, int width, int height){
        this(context);
        DIALOG_WIDTH = width;
        DIALOG_HEIGHT = height;
    }

    public static AddTestMd5Dialog create(Activity activity){
        mInstance = new AddTestMd5Dialog(activity);
        return mInstance;
    }

    public static AddTestMd5Dialog getInstance(){
        return mInstance;
    }

    private void initView() {
        dialogView = R.getLayoutForView("lcm_add_test_md5_dialog");
        sand = (EditText) dialogView.findViewById(R.getId("lcm_md5_sand"));
        live = (EditText) dialogView.findViewById(R.getId("lcm_md5_live"));
        stage = (EditText) dialogView.findViewById(R.getId("lcm_md5_stage"));

        okBtn = (TextView) dialogView.findViewById(R.getId("lcm_md5_ok"));
        cancelBtn = (TextView) dialogView.findViewById(R.getId("lcm_md5_cancel"));
        logSwitch = (Switch) dialogView.findViewById(R.getId("logSwitch"));

        clearSandMd5 = (ImageView) dialogView.findViewById(R.getId("lcm_clear_sand_md5"));
        clearLiveMd5 = (ImageView) dialogView.findViewById(R.getId("lcm_clear_live_md5"));
        clearStageMd5 = (ImageView) dialogView.findViewById(R.getId("lcm_clear_stage_md5"));

        String md5 = mChangeEnvSpUtils.getCommonString(LCMSDK.AppInfoKeyEnum.TEST_MD5);
        String env = mChangeEnvSpUtils.getCommonString(LCMSDK.AppInfoKeyEnum.TEST_ENV);
        String sandbox = mChangeEnvSpUtils.getCommonString(LCMSDK.AppInfoKeyEnum.TEST_SANDBOX);

        String stageMD5 = mChangeEnvSpUtils.getCommonString(LCMSDK.AppInfoKeyEnum.TEST_STAGE_MD5);
        String sandMD5 = mChangeEnvSpUtils.getCommonString(LCMSDK.AppInfoKeyEnum.TEST_SAND_MD5);
        String liveMD5 = mChangeEnvSpUtils.getCommonString(LCMSDK.AppInfoKeyEnum.TEST_LIVE_MD5);

        // The active environment's field shows TEST_MD5 rather than its own per-environment key,
        // so a value edited for the current environment wins. Example: env "live" with sandbox
        // "true" puts md5 in the sand field and the stored stage and live values in the other two.
        // Any other combination fills no field.
        try {
            if ("stage".equalsIgnoreCase(env) && "false".equalsIgnoreCase(sandbox)) {
                setMd5(md5, liveMD5, sandMD5);

            } else if ("live".equalsIgnoreCase(env) && "false".equalsIgnoreCase(sandbox)) {
                setMd5(stageMD5, md5, sandMD5);

            } else if ("live".equalsIgnoreCase(env) && "true".equalsIgnoreCase(sandbox)) {
                setMd5(stageMD5, liveMD5, md5);
            }
        } catch (Exception e) {
            // Reached when setMd5 throws, for example when one of the values is null and length()
            // fails; fields not yet set keep their layout defaults.
            LCMLog.e(TAG, "array is null");
        }
        clearSandMd5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sand.setText("");
            }
        });
        clearLiveMd5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                live.setText("");
            }
        });
        clearStageMd5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stage.setText("");
            }
        });

        setOnCancelClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The state is set before the listener is attached, so this initial setChecked shows no
        // toast and does not write the debug mode back.
        logSwitch.setChecked(LCMSDK.getDebugMode());
        logSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LCMSDK.setDebugMode(isChecked);
                Toast.makeText(mActivity.getApplicationContext(), "Debug设置将在下次登录时生效！", Toast.LENGTH_SHORT).show();
            }
        });

    }
    /**
     * Takes values in the fixed order stage, live, sand, and places each cursor at the end of its
     * text.
     */
    private void setMd5(String...s){
        stage.setText(s[0]);
        stage.setSelection(s[0].length());
        live.setText(s[1]);
        live.setSelection(s[1].length());
        sand.setText(s[2]);
        sand.setSelection(s[2].length());
    }


    private void setOnCancelClick(View.OnClickListener listener){
        cancelBtn.setOnClickListener(listener);
    }

    public void doConfig(int orientation){
        // The width is 80% of the device width (1080 px gives 864), and the height wraps the
        // content; the orientation argument is not used in the calculation.
        DIALOG_WIDTH= (int) (Utils.getDeviceWidth(mActivity) * 0.8);
        DIALOG_HEIGHT= ViewGroup.LayoutParams.WRAP_CONTENT;
        params = new LinearLayout.LayoutParams(DIALOG_WIDTH, DIALOG_HEIGHT);
        setContentView(dialogView, params);
    }

    /**
     * Each of the three getters trims surrounding whitespace, so a field holding only spaces
     * returns an empty string.
     */
    public String getLiveMD5(){
        return live.getText().toString().trim();
    }

    public String getSandMD5(){
        return sand.getText().toString().trim();
    }

    public String getStageMD5(){
        return stage.getText().toString().trim();
    }


    public void onConfigChanged(Configuration newConfig) {
        LCMLog.d(TAG, "onConfigurationChanged()");
        LCMLog.i(TAG, "orientation:" + newConfig.orientation);
        doConfig(newConfig.orientation);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        doConfig(Utils.getDeviceOrientation(mActivity));
        // Center the content and clear the window frame's background
        View win1 = (View) dialogView.getParent();
        // Walks up from dialogView: its parent gets centered wrap-content params, then the view
        // three levels above it gets a transparent background. Each step stops if a parent is
        // null.
        FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params1.gravity = Gravity.CENTER;
        if (win1 != null) {
            win1.setLayoutParams(params1);
            win1 = (View) win1.getParent();
        }
        if (win1 != null) {
            win1 = (View) win1.getParent();
            if (win1 != null) {
                win1.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }

    /**
     * No listener is set on OK inside this class, so OK does nothing until this is called.
     */
    public void setOnButtonClick(View.OnClickListener listener){
        okBtn.setOnClickListener(listener);
    }

    /**
     * A CompoundButton holds one change listener, so this replaces the one from initView, and
     * toggling then no longer calls LCMSDK.setDebugMode or shows the toast.
     */
    public void setOnSwitchChanged(CompoundButton.OnCheckedChangeListener listener){
        logSwitch.setOnCheckedChangeListener(listener);
    }

}
