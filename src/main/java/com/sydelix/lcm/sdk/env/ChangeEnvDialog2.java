/*
 * Lets a tester pick the backend environment (live, sand or stage) and toggle SDK debug logging
 * from a dialog built from a layout looked up by name through SPResource. The constructor builds
 * the view right away: it reads the stored TEST_ENV/TEST_SANDBOX pair from ChangeEnvSpUtils,
 * highlights the row for that pair and wires the click handlers. Picking a different row dismisses
 * the dialog, stores the new pair and calls LCMSDK.reInitApp. Sizing happens in onCreate and again
 * in onConfigChanged, which the host must forward itself; create() keeps the newest instance in a
 * static field for getInstance().
 */
package com.sydelix.lcm.sdk.env;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.sydelix.lcm.socialprovider.cellphone.SPResource;
import com.sydelix.lcm.common.Utils;
import com.sydelix.lcm.sdk.LCMLog;
import com.sydelix.lcm.sdk.LCMSDK;

public class ChangeEnvDialog2 extends AlertDialog {

    /**
     * Log tag used by onConfigChanged.
     */
    private static final String TAG = "ChangeEnvDialog2";

    /**
     * Replaced on every create(); getInstance() returns null until create() has been called once.
     */
    private static ChangeEnvDialog2 mInstance;

    /**
     * Resolves layouts and ids by string name at runtime, so the dialog does not depend on a
     * generated R class.
     */
    private SPResource R;
    
    private LinearLayout.LayoutParams params;
    
    /**
     * Both are overwritten in doConfig before they are used as layout sizes.
     */
    private int DIALOG_WIDTH;
    private int DIALOG_HEIGHT;

    private ChangeEnvSpUtils mChangeEnvSpUtils;
    
    /**
     * Static, so each new dialog overwrites the view that earlier instances point to.
     */
    public static View dialogView;
    
    private LinearLayout live;
    private LinearLayout sand;
    private LinearLayout stage;
    private Switch logSwitch;
    
    private TextView closeDialog;
    
    private Activity mActivity;
    
    public ChangeEnvDialog2(Activity activity) {
        super(activity);
        R = SPResource.getInstance(activity);
        mActivity = activity;
        setCanceledOnTouchOutside(false);
        mChangeEnvSpUtils =  new ChangeEnvSpUtils(activity);
        // Must run after mChangeEnvSpUtils is assigned, because initView reads the stored
        // environment from it.
        initView();
    }

    private ChangeEnvDialog2(Activity activity, int width, int height) {
        this(activity);
        DIALOG_WIDTH = width;
        DIALOG_HEIGHT = height;
    }
    
    public static ChangeEnvDialog2 create(Activity activity) {
        mInstance = new ChangeEnvDialog2(activity);
        return mInstance;
    }

    public static ChangeEnvDialog2 getInstance() {
        return mInstance;
    }

    private void initView() {
    	dialogView = R.getLayoutForView("lcm_change_env_dialog2");
        sand = (LinearLayout) dialogView.findViewById(R.getId("lcm_env2_sand"));
        live = (LinearLayout) dialogView.findViewById(R.getId("lcm_env2_live"));
        stage= (LinearLayout) dialogView.findViewById(R.getId("lcm_env2_stage"));
        logSwitch = (Switch) dialogView.findViewById(R.getId("logSwitch2"));
        closeDialog = (TextView) dialogView.findViewById(R.getId("lcm_env2_close"));
        
       // Only three pairs are recognised: stage+false is stage, live+false is live, live+true is
       // sand. A missing value (null) or any other pair highlights no row.
       String lastEnv = mChangeEnvSpUtils.getCommonString(LCMSDK.AppInfoKeyEnum.TEST_ENV);
       String lastSandbox = mChangeEnvSpUtils.getCommonString(LCMSDK.AppInfoKeyEnum.TEST_SANDBOX);
       
       if("stage".equalsIgnoreCase(lastEnv) && "false".equalsIgnoreCase(lastSandbox)){
    	   // Only the matching row is set visible here; the other rows keep whatever visibility
    	   // the layout gives them.
    	   stage.setVisibility(View.VISIBLE);
    	   // The cast fails if the row's first child is not a TextView, and getChildAt returns
    	   // null for an empty row; either way the recolour is skipped silently.
    	   try{
    	    TextView t = (TextView)stage.getChildAt(0);
    	    t.setTextColor(Color.parseColor("#9400D3"));
    	   }catch(Exception ex){}
    	   
       }else if("live".equalsIgnoreCase(lastEnv) && "false".equalsIgnoreCase(lastSandbox)){
    	   live.setVisibility(View.VISIBLE);
    	   try{
    	    TextView t = (TextView)live.getChildAt(0);
    	    t.setTextColor(Color.parseColor("#9400D3"));
    	   }catch(Exception ex){}
       }else if("live".equalsIgnoreCase(lastEnv) && "true".equalsIgnoreCase(lastSandbox)){
    	   sand.setVisibility(View.VISIBLE);
    	   try{
    	    TextView t = (TextView)sand.getChildAt(0);
    	    t.setTextColor(Color.parseColor("#9400D3"));
    	   }catch(Exception ex){}
       }
       
        setListener();
    }

    private void setListener() {
        logSwitch.setChecked(LCMSDK.getDebugMode());
        logSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LCMSDK.setDebugMode(isChecked);
                Toast.makeText(mActivity.getApplicationContext(), "Debug设置将在下次登录时生效！", Toast.LENGTH_SHORT).show();
            }
            
        });
        
        // Captured once when the dialog is built, so the click checks below compare against the
        // environment at build time, not at click time.
        final String env = mChangeEnvSpUtils.getCommonString(LCMSDK.AppInfoKeyEnum.TEST_ENV);
        final String sandbox = mChangeEnvSpUtils.getCommonString(LCMSDK.AppInfoKeyEnum.TEST_SANDBOX);
        
    	setOnLiveClick(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Clicking the environment already in use only shows a toast and leaves the dialog
				// open.
				if("live".equalsIgnoreCase(env)
						&& "false".equalsIgnoreCase(sandbox)){
					Toast.makeText(mActivity.getApplicationContext(), "当前为live环境无需更换", Toast.LENGTH_SHORT).show();
				}else{
					// Order matters: both keys are written before reInitApp so that
					// re-initialisation reads the new pair. For example, from stage+false a sand
					// click stores live+true.
					dismiss();
					mChangeEnvSpUtils.setCommonString(LCMSDK.AppInfoKeyEnum.TEST_ENV, "live");
					mChangeEnvSpUtils.setCommonString(LCMSDK.AppInfoKeyEnum.TEST_SANDBOX, "false");
					LCMSDK.reInitApp(mActivity);
				}
			}
    		
    	});
    	
    	setOnSandClick(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if("live".equalsIgnoreCase(env)
						&& "true".equalsIgnoreCase(sandbox)){
					Toast.makeText(mActivity.getApplicationContext(), "当前为sand环境无需更换", Toast.LENGTH_SHORT).show();
				}else{
					dismiss();
					mChangeEnvSpUtils.setCommonString(LCMSDK.AppInfoKeyEnum.TEST_ENV, "live");
					mChangeEnvSpUtils.setCommonString(LCMSDK.AppInfoKeyEnum.TEST_SANDBOX, "true");
					LCMSDK.reInitApp(mActivity);
				}
			}
    		
    	});
    	
    	setOnStageClick(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if("stage".equalsIgnoreCase(env)
						&&"false".equalsIgnoreCase(sandbox)){
					Toast.makeText(mActivity.getApplicationContext(), "当前为stage环境无需更换", Toast.LENGTH_SHORT).show();
				}else{
					dismiss();
					mChangeEnvSpUtils.setCommonString(LCMSDK.AppInfoKeyEnum.TEST_ENV, "stage");
					mChangeEnvSpUtils.setCommonString(LCMSDK.AppInfoKeyEnum.TEST_SANDBOX, "false");
					LCMSDK.reInitApp(mActivity);
				}
			}
    		
    	});
    	
    	setCloseClick(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				dismiss();
			}
    	});
    }

    public void doConfig(int orientation) {
    	// For example, a 1080-pixel-wide device gives a 864-pixel-wide dialog; the height wraps
    	// its content.
    	DIALOG_WIDTH = (int) (Utils.getDeviceWidth(mActivity) * 0.8);
    	DIALOG_HEIGHT = LinearLayout.LayoutParams.WRAP_CONTENT;

        params = new LinearLayout.LayoutParams(DIALOG_WIDTH, DIALOG_HEIGHT);
        // Calling this again replaces the content view with new params, which is how an
        // orientation change resizes the dialog.
        setContentView(dialogView, params);
    }
    
    /**
     * Not called by Android; the hosting Activity has to pass its configuration changes here.
     */
    public void onConfigChanged(Configuration newConfig) {
        LCMLog.d(TAG, "onConfigurationChanged()");
        LCMLog.i(TAG, "orientation:" + newConfig.orientation);
        doConfig(newConfig.orientation);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        // Sizing is done in onCreate because it has to run after super.onCreate and before the
        // view's parents are adjusted below.
        int deviceOrientation = Utils.getDeviceOrientation(mActivity);
        doConfig(deviceOrientation);
        // 内容居中，并将外层容器背景设为透明
        View parent =(View)dialogView.getParent(); 
        FrameLayout.LayoutParams l = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
        l.gravity = Gravity.CENTER;
        // Walks up from the content: the direct parent gets the centred wrap-content params, and
        // the view two levels above that parent gets the transparent background. Any missing level
        // ends the walk.
        if(parent != null){
        	parent.setLayoutParams(l);
        	parent = (View)parent.getParent();
        }
        if(parent != null){
        	parent = (View)parent.getParent();
        	if(parent != null){
            	parent.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }

    /**
     * The four setters below replace the listeners set in setListener, so calling one after
     * construction overrides the built-in behaviour.
     */
    public void setCloseClick(View.OnClickListener clickListener){
    	closeDialog.setOnClickListener(clickListener);
    }

	public void setOnLiveClick(View.OnClickListener clickListener){
		live.setOnClickListener(clickListener);
	}

	public void setOnSandClick(View.OnClickListener clickListener){
		sand.setOnClickListener(clickListener);
	}

	public void setOnStageClick(View.OnClickListener clickListener){
		stage.setOnClickListener(clickListener);
	}
}
