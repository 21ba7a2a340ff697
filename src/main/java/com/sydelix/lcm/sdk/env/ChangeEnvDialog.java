/*
 * Lets a tester switch the SDK between three test environments, each encoded as a TEST_ENV and
 * TEST_SANDBOX pair: stage/false, live/false and live/true (sand). At construction it hides
 * environments that have no stored MD5 and highlights the current one. It also copies the active
 * TEST_MD5 into that environment's own key, so the value is kept for a later switch back. Tapping
 * another row writes the new pair and that environment's MD5 into the common keys, then calls
 * LCMSDK.reInitApp.
 */
package com.sydelix.lcm.sdk.env;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sydelix.lcm.socialprovider.cellphone.SPResource;
import com.sydelix.lcm.common.Utils;
import com.sydelix.lcm.sdk.LCMLog;
import com.sydelix.lcm.sdk.LCMSDK;

public class ChangeEnvDialog extends AlertDialog {

    private static final String TAG = "ChangeEnvDialog";
    private SPResource R;
    private static ChangeEnvDialog mInstance;

    private Activity mActivity;
    /**
     * Static and shared, so constructing a second dialog replaces the view that doConfig and
     * onCreate of every instance use.
     */
    public static View dialogView;

    private ChangeEnvSpUtils mChangeEnvSpUtils;

    private LinearLayout live;
    private LinearLayout stage;
    private LinearLayout sand;

    private TextView settingMD5;

    private LinearLayout.LayoutParams params;

    private int DIALOG_WIDTH;
    private int DIALOG_HEIGHT;

    public ChangeEnvDialog(Activity activity) {
        super(activity);
        R = SPResource.getInstance(activity);
        mActivity = activity;
        // A touch outside the dialog does not close it; the dialog still stays cancelable by other
        // means, since setCancelable is not changed here.
        setCanceledOnTouchOutside(false);
        mChangeEnvSpUtils = new ChangeEnvSpUtils(activity);
        initView();
    }

    private ChangeEnvDialog(Activity context, int width, int height){
        this(context);
        DIALOG_WIDTH = width;
        DIALOG_HEIGHT = height;
    }

    /**
     * Each call builds a new dialog and replaces the instance that getInstance returns.
     */
    public static ChangeEnvDialog create(Activity activity){
        mInstance = new ChangeEnvDialog(activity);
        return mInstance;
    }

    public static ChangeEnvDialog getInstance(){
        return mInstance;
    }

    private void initView() {
        dialogView = R.getLayoutForView("lcm_change_env_dialog");
        sand = (LinearLayout) dialogView.findViewById(R.getId("lcm_env_sand"));
        live = (LinearLayout) dialogView.findViewById(R.getId("lcm_env_live"));
        stage = (LinearLayout) dialogView.findViewById(R.getId("lcm_env_stage"));
        settingMD5 = (TextView) dialogView.findViewById(R.getId("setting_md5"));

        String stageMD5 = mChangeEnvSpUtils.getCommonString(LCMSDK.AppInfoKeyEnum.TEST_STAGE_MD5);
        String sandMD5 = mChangeEnvSpUtils.getCommonString(LCMSDK.AppInfoKeyEnum.TEST_SAND_MD5);
        String liveMD5 = mChangeEnvSpUtils.getCommonString(LCMSDK.AppInfoKeyEnum.TEST_LIVE_MD5);
        // A row is hidden when its per-environment MD5 is null or empty, so only environments with
        // a saved MD5 are offered.
        if (TextUtils.isEmpty(stageMD5)) {
            stage.setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(sandMD5)) {
            sand.setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(liveMD5)) {
            live.setVisibility(View.GONE);
        }

        // Highlight the current environment and remember its MD5
        String md5 = mChangeEnvSpUtils.getCommonString(LCMSDK.AppInfoKeyEnum.TEST_MD5);
        String env = mChangeEnvSpUtils.getCommonString(LCMSDK.AppInfoKeyEnum.TEST_ENV);
        String sandbox = mChangeEnvSpUtils.getCommonString(LCMSDK.AppInfoKeyEnum.TEST_SANDBOX);
        // The current environment's row is forced visible even if its MD5 key was empty above,
        // because TEST_MD5 is saved into that key next. If the pair matches none of the three
        // branches, nothing is highlighted or saved.
        if ("stage".equalsIgnoreCase(env)&&"false".equalsIgnoreCase(sandbox)) {
            stage.setVisibility(View.VISIBLE);
            // Assumes the row's first child is a TextView; if it is missing or of another type,
            // the exception is swallowed and only the tint is skipped, while the MD5 save below
            // still runs.
            try {
                TextView textView = (TextView) stage.getChildAt(0);
                textView.setTextColor(Color.parseColor("#9400D3"));
            } catch (Exception e) {
            }
            mChangeEnvSpUtils.setCommonString(LCMSDK.AppInfoKeyEnum.TEST_STAGE_MD5, md5);

        }else if("live".equalsIgnoreCase(env)&&"false".equalsIgnoreCase(sandbox)) {
            live.setVisibility(View.VISIBLE);
            try {
                TextView textView = (TextView) live.getChildAt(0);
                textView.setTextColor(Color.parseColor("#9400D3"));
            } catch (Exception e) {
            }
            mChangeEnvSpUtils.setCommonString(LCMSDK.AppInfoKeyEnum.TEST_LIVE_MD5, md5);

        }else if("live".equalsIgnoreCase(env)&&"true".equalsIgnoreCase(sandbox)) {
            sand.setVisibility(View.VISIBLE);
            try {
                TextView textView = (TextView) sand.getChildAt(0);
                textView.setTextColor(Color.parseColor("#9400D3"));
            } catch (Exception e) {
            }
            mChangeEnvSpUtils.setCommonString(LCMSDK.AppInfoKeyEnum.TEST_SAND_MD5, md5);

        }
        setListener();
    }


    /**
     * Each of the three handlers reads the current pair again at click time instead of using the
     * values read in initView, so it reflects any change made since construction.
     */
    private void setListener(){
        setOnLiveClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String env = mChangeEnvSpUtils.getCommonString(LCMSDK.AppInfoKeyEnum.TEST_ENV);
                String sandbox = mChangeEnvSpUtils.getCommonString(LCMSDK.AppInfoKeyEnum.TEST_SANDBOX);
                // Only the exact live/false pair counts as live, so being in sand (live/true)
                // still allows a switch to live.
                if ("live".equalsIgnoreCase(env)&&"false".equalsIgnoreCase(sandbox)) {
                    Toast.makeText(mActivity.getApplicationContext(), "当前为live环境无需更换", Toast.LENGTH_SHORT).show();
                }else {
                    // The dialog is dismissed first, and all three keys are written before
                    // LCMSDK.reInitApp is called. TEST_MD5 takes the target environment's saved
                    // MD5, which initView saved earlier for the environment that was current then.
                    ChangeEnvDialog.this.dismiss();
                    mChangeEnvSpUtils.setCommonString(LCMSDK.AppInfoKeyEnum.TEST_ENV, "live");
                    mChangeEnvSpUtils.setCommonString(LCMSDK.AppInfoKeyEnum.TEST_SANDBOX, "false");
                    mChangeEnvSpUtils.setCommonString(LCMSDK.AppInfoKeyEnum.TEST_MD5, mChangeEnvSpUtils.getCommonString(LCMSDK.AppInfoKeyEnum.TEST_LIVE_MD5));
                    LCMSDK.reInitApp(mActivity);
                }
            }
        });
        setOnSandClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String env = mChangeEnvSpUtils.getCommonString(LCMSDK.AppInfoKeyEnum.TEST_ENV);
                String sandbox = mChangeEnvSpUtils.getCommonString(LCMSDK.AppInfoKeyEnum.TEST_SANDBOX);
                // Sand is the live/true pair; only that exact pair shows the toast instead of
                // switching.
                if ("live".equalsIgnoreCase(env)&&"true".equalsIgnoreCase(sandbox)) {
                    Toast.makeText(mActivity.getApplicationContext(), "当前为sand环境无需更换", Toast.LENGTH_SHORT).show();
                }else {
                    ChangeEnvDialog.this.dismiss();
                    mChangeEnvSpUtils.setCommonString(LCMSDK.AppInfoKeyEnum.TEST_ENV, "live");
                    mChangeEnvSpUtils.setCommonString(LCMSDK.AppInfoKeyEnum.TEST_SANDBOX, "true");
                    mChangeEnvSpUtils.setCommonString(LCMSDK.AppInfoKeyEnum.TEST_MD5, mChangeEnvSpUtils.getCommonString(LCMSDK.AppInfoKeyEnum.TEST_SAND_MD5));
                    LCMSDK.reInitApp(mActivity);
                }
            }
        });
        setOnStageClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String env = mChangeEnvSpUtils.getCommonString(LCMSDK.AppInfoKeyEnum.TEST_ENV);
                String sandbox = mChangeEnvSpUtils.getCommonString(LCMSDK.AppInfoKeyEnum.TEST_SANDBOX);
                // Stage is only stage/false; any other sandbox value with env "stage" still lets
                // the switch go ahead.
                if ("stage".equalsIgnoreCase(env)&&"false".equalsIgnoreCase(sandbox)) {
                    Toast.makeText(mActivity.getApplicationContext(), "当前为stage环境无需更换", Toast.LENGTH_SHORT).show();
                }else {
                    ChangeEnvDialog.this.dismiss();
                    mChangeEnvSpUtils.setCommonString(LCMSDK.AppInfoKeyEnum.TEST_ENV, "stage");
                    mChangeEnvSpUtils.setCommonString(LCMSDK.AppInfoKeyEnum.TEST_SANDBOX, "false");
                    mChangeEnvSpUtils.setCommonString(LCMSDK.AppInfoKeyEnum.TEST_MD5, mChangeEnvSpUtils.getCommonString(LCMSDK.AppInfoKeyEnum.TEST_STAGE_MD5));
                    LCMSDK.reInitApp(mActivity);
                }
            }
        });
    }

    public void doConfig(int orientation){
        // The dialog width is 80% of the device width, for example 720 px gives 576, and the
        // height wraps the content; the orientation argument is not used in the calculation.
        DIALOG_WIDTH= (int) (Utils.getDeviceWidth(mActivity) * 0.8);
        DIALOG_HEIGHT= ViewGroup.LayoutParams.WRAP_CONTENT;
        params = new LinearLayout.LayoutParams(DIALOG_WIDTH, DIALOG_HEIGHT);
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
        doConfig(Utils.getDeviceOrientation(mActivity));
        // Center the content and clear the window frame's background
        View win1 = (View) dialogView.getParent();
        // From dialogView, its parent is centered with wrap-content params, then the view three
        // levels up gets a transparent background; the walk stops at the first null parent.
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
     * These setters are public, and a View keeps only one click listener, so calling one replaces
     * the switching handler that setListener installed for that row.
     */
    public void setOnLiveClick(View.OnClickListener listener){
        live.setOnClickListener(listener);
    }

    public void setOnSandClick(View.OnClickListener listener){
        sand.setOnClickListener(listener);
    }

    /**
     * Nothing inside this class sets a listener on the setting_md5 view, so tapping it does
     * nothing until a caller supplies one here.
     */
    public void setOnSettingClick(View.OnClickListener listener){
        settingMD5.setOnClickListener(listener);
    }

    public void setOnStageClick(View.OnClickListener listener){
        stage.setOnClickListener(listener);
    }

}
