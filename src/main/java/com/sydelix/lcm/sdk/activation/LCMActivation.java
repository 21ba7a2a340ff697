package com.sydelix.lcm.sdk.activation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.sydelix.lcm.sdk.LCMLog;
import com.sydelix.lcm.sdk.LCMSDK;
import com.sydelix.lcm.socialprovider.cellphone.SPResource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activation that a 410 answer to the login asks for. layoutJson is the JSON text the server
 * sends with it; its "content" is the text shown above the code field.
 */
public class LCMActivation {
    private static final String TAG = LCMActivation.class.getSimpleName();

    private Activity mActivity;
    private String layoutJson;

    public LCMActivation(Activity activity, String layoutJson) {
        this.mActivity = activity;
        this.layoutJson = layoutJson;
    }

    /**
     * Asks for the activation code. OK hands it to LCMSDK.setAuthCode and logs in again, so the
     * code travels with the new session; a refused code brings another 410, on which LCMSDK shows
     * lcm_activate_error and asks again.
     */
    public void showDefaultUI() {
        LCMLog.d(TAG, "showDefaultUI()");
        SPResource R = SPResource.getInstance(mActivity);
        String content = layoutJson;
        try {
            content = new JSONObject(layoutJson).optString("content");
        } catch (JSONException e) {
            LCMLog.e(TAG, "layoutJson is not JSON, shown as it is. " + e.getMessage());
        }
        final EditText codeEt = (EditText) R.getLayoutForView("lcm_activation_dialog");
        new AlertDialog.Builder(mActivity)
                .setTitle(R.getString("lcm_activate_title"))
                .setMessage(content)
                .setView(codeEt)
                .setCancelable(false)
                .setPositiveButton(R.getString("lcm_activate_ok"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LCMSDK.setAuthCode(codeEt.getText().toString().trim());
                        LCMSDK.login();
                    }
                })
                .show();
    }
}
