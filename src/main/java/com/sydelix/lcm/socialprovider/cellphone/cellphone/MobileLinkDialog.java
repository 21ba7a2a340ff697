/*
 * Shows a dialog where the user enters a phone number, picks an area code, requests a verification
 * code and submits both. showDialog must run first, because it assigns the static R that the
 * constructor reads for dimensions, layouts and strings. The constructor asks for SMS read
 * permission, builds the countdown timer and inflates the views. onCreate later attaches those
 * views at DIALOG_WIDTH by DIALOG_HEIGHT. The get-code button posts the area code and number to a
 * server and starts the countdown, while the login button hands the number and code to the
 * OnGetSocialAccount callback and dismisses.
 */
package com.sydelix.lcm.socialprovider.cellphone.cellphone;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sydelix.lcm.net.http.LCMJsonObjectRequest;
import com.sydelix.lcm.permission.PermissionUtils;
import com.sydelix.lcm.permission.async.Callback;
import com.sydelix.lcm.socialprovider.cellphone.CellphoneSocialProvider;
import com.sydelix.lcm.socialprovider.cellphone.MobileUtil;
import com.sydelix.lcm.socialprovider.cellphone.OnGetSocialAccount;
import com.sydelix.lcm.socialprovider.facebook.SPLog;
import com.sydelix.lcm.socialprovider.cellphone.SPResource;
import com.sydelix.lcm.socialprovider.cellphone.http.VolleyManager;
import com.sydelix.lcm.common.NetworkUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MobileLinkDialog extends Dialog {
    private static final String TAG = MobileLinkDialog.class.getSimpleName();
    /**
     * Assigned in showDialog, and every resource lookup in this class goes through it, so it must
     * be set before any dialog is constructed.
     */
    private static SPResource R;
    private static final String REGION_AP = "AP";
    /**
     * Length of the resend countdown: the timer is built with it, and the resend label shows
     * MAX_TIMES minus the current tick count.
     */
    private static final int MAX_TIMES = 60;

    private LinearLayout backIv;
    private TextView getCodeTv;
    /**
     * Static so that setCode can reach it. Each new dialog overwrites it with its own field, and
     * dismissing the dialog whose field it is clears it.
     */
    private static EditText codeEt;
    private EditText mobileEt;
    private Spinner areaSp;
    private TextView loginTv;
    private View dialogView;

    /**
     * Passed to setCanceledOnTouchOutside in the constructor, so a touch outside the dialog does
     * not close it.
     */
    private boolean caceledOnTouchOutside = false;
    /**
     * Replaced by getApplicationRegion with the map parsed from the raw app info JSON.
     */
    private Map<String, String> appInfo = new HashMap<>();
    private SmsContent smsContent;
    /**
     * Set by dismiss. The permission callback reads it, so no SMS observer is registered for a
     * dialog that is already dismissed.
     */
    private boolean dismissed = false;
    private Activity mActivity;
    private CellphoneTimerManager timer;
    private RelativeLayout.LayoutParams params;
    private OnGetSocialAccount mOnGetSocialAccount;
    /**
     * Read only in onCreate, so values set by the second constructor after the chained one returns
     * still take effect when the dialog is shown.
     */
    private int DIALOG_WIDTH;
    private int DIALOG_HEIGHT;
    /**
     * Updated by the spinner listener and by the get-code button; the login button calls
     * getAreaCode directly instead of reading this field.
     */
    private int areaCode;

    public MobileLinkDialog(Activity activity, OnGetSocialAccount account, int themeResId) {
        super(activity, themeResId);
        mActivity = activity;
        this.mOnGetSocialAccount = account;
        this.DIALOG_WIDTH = getContext().getResources()
                .getDimensionPixelSize(R.getDimenId("socials_mobile_bind_dialog_width"));
        this.DIALOG_HEIGHT = getContext().getResources()
                .getDimensionPixelSize(R.getDimenId("socials_mobile_bind_dialog_height"));
        setCanceledOnTouchOutside(caceledOnTouchOutside);

        // The permission result can arrive after the constructor returns, even after dismiss, which
        // then has no observer to unregister, so none is registered. Without the permission,
        // smsContent stays null, and dismiss checks for that.
        PermissionUtils.hasReadSMSPermission(mActivity)
                .start(new Callback<Boolean>() {
                    @Override
                    public void onError(Exception e) {
                        SPLog.i(TAG, e.getMessage(), e);
                        smsContent = null;
                    }

                    @Override
                    public void onResult(Boolean granted) {
                        SPLog.d(TAG, "has READ_SMS permission:" + granted);
                        if (granted && !dismissed) {
                            smsContent = new SmsContent(new Handler(), mActivity);
                            smsContent.register();
                        }
                    }
                });

        // The timer must exist before any get-code click, and initView must fill dialogView before
        // onCreate attaches it.
        insTimer();
        initView();
    }

    /**
     * The themes argument is not read. The chained constructor has already inflated the views, so
     * only the size later applied in onCreate changes.
     */
    public MobileLinkDialog(Activity activity, String themes, OnGetSocialAccount account, int dialogWidth, int dialogHeight, int themeResId) {
        this(activity, account, themeResId);
        this.DIALOG_WIDTH = dialogWidth;
        this.DIALOG_HEIGHT = dialogHeight;
    }

    /**
     * Get application region.
     *
     * @return empty string if can't find any info of region
     */
    private String getApplicationRegion() {
        String  appInfoJSON = MobileUtil.getAppInfoFromRaw(mActivity);
        SPLog.d(TAG, "appInfo: " + appInfoJSON);

        // Malformed JSON leaves the map empty, so the region comes back as the empty string.
        appInfo = jsonString2HashMap(appInfoJSON);
        String region = appInfo.get("region");
        return region == null ? "" : region;
    }

    private int getAreaCode() {
        String areaCodeStr = areaSp.getSelectedItem().toString().trim();

        SPLog.d(TAG, "areaCodeStr: " + areaCodeStr);
        // Keeps only the digits of the selected item's text, so an item reading "+86" yields 86.
        return Integer.valueOf(areaCodeStr != null ? areaCodeStr.replaceAll("[^0-9]", "").trim() : "");
    }

    private List<AreaBean> getAreaData() {
        List<AreaBean> datas = new ArrayList<AreaBean>();
        // If either resource array is missing, an empty list is returned.
        int[] codes = R.getIntArray("social_provider_cellphone_area_code");
        String[] texts = R.getStringArray("social_provider_cellPhone_area_text");

        if (codes == null || texts == null)
            return datas;

        int count = codes.length;
        // In the "AP" region, the first code/text pair is left out. texts must be at least as long
        // as codes.
        if (REGION_AP.equals(getApplicationRegion())) {
            for (int i = 1; i < count; i++) {
                datas.add(new AreaBean(codes[i], texts[i]));
            }
        } else {
            for (int i = 0; i < count; i++) {
                datas.add(new AreaBean(codes[i], texts[i]));
            }
        }

        return datas;
    }

    private void initAreaSpinner() {
        // getAreaData reads the region and both arrays afresh on each call.
        AreaAdapter adapter = new AreaAdapter(mActivity,
                R.getLayoutForId("social_provider_cellphone_area_spinner"), getAreaData());
        areaSp.setAdapter(adapter);

        SPLog.d(TAG, "setAdapter success" + getAreaData().get(0).getCode());
        areaSp.setSelection(0, true);
        // On each selection, the listener copies the chosen entry's code into areaCode.
        areaSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                AreaBean selectedItem = (AreaBean) parent.getItemAtPosition(position);
                SPLog.d(TAG, "Position:" + position + "\nItem selected:" + selectedItem);

                areaCode = selectedItem.getCode();
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void initView() {
        // Inflated in the constructor rather than in onCreate, so the fields below are ready for
        // setClickListener and the static setCode as soon as construction ends.
        dialogView = R.getLayoutForView("social_provider_cellphone_mobile_bind_layout");

        backIv = (LinearLayout) dialogView.findViewById(R.getId("dena_store_cn_auth_mobile_id_back_iv"));
        getCodeTv = (TextView) dialogView.findViewById(R.getId("dena_store_cn_auth_mobile_id_verification_obtain_tv"));
        loginTv = (TextView) dialogView.findViewById(R.getId("dena_store_cn_auth_mobile_id_login_tv"));
        mobileEt = (EditText) dialogView.findViewById(R.getId("dena_store_cn_auth_mobile_id_mobile_et"));
        // Assigning here replaces, in the static, the field of any dialog built earlier.
        codeEt = (EditText) dialogView.findViewById(R.getId("dena_store_cn_auth_mobile_id_verification_et"));
        areaSp = (Spinner) dialogView.findViewById(R.getId("dena_store_cn_auth_mobile_id_area_sp"));

        initAreaSpinner();
        setClickListener();
    }

    private void insTimer() {
        // LOAD_PROGRESS disables the get-code label and shows MAX_TIMES minus arg1, so an arg1 of
        // 15 shows 45. CLOSE_PROGRESS re-enables the label with the obtain text.
        Handler mHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case CellphoneTimerManager.LOAD_PROGRESS: {
                        int times = msg.arg1;
                        SPLog.d(TAG, "Timer in processing. timerId: " + times);
                        if (getCodeTv != null) {
                            getCodeTv.setEnabled(false);
                            String str = R.getString("social_provider_cellphone_text_verification_resend", MAX_TIMES - times);
                            getCodeTv.setText(str);
                        }
                        break;
                    }
                    case CellphoneTimerManager.CLOSE_PROGRESS:
                        SPLog.d(TAG, "Timer closed.");
                        if (getCodeTv != null) {
                            getCodeTv.setEnabled(true);
                            String str = R.getString("social_provider_cellphone_text_verification_obtain");
                            getCodeTv.setText(str);
                        }
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        };
        timer = new CellphoneTimerManager(mHandler, 0, 1000, MAX_TIMES);
    }

    /**
     * Parses a flat JSON object into a string map. Malformed input is logged and yields an empty
     * map. Each value is cast to String, so the object is expected to hold only string values.
     */
    public static HashMap<String, String> jsonString2HashMap(String data) {
        HashMap<String, String> results = new HashMap<String, String>();
        try {
            JSONObject obj = new JSONObject(data);
            Iterator<String> i = obj.keys();
            String k;
            while (i.hasNext()) {
                k = String.valueOf(i.next());
                results.put(k, (String) obj.get(k));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return results;
    }

    private void setClickListener() {
        // dismiss also unregisters the SMS observer and closes the timer, so going back releases
        // both.
        backIv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MobileLinkDialog.this.dismiss();
                SPLog.d(TAG, "Back to LoginMethodPickerDialog");
            }
        });

        // One listener class serves both fields: it sets the field's parent to the focus or the
        // normal background.
        codeEt.setOnFocusChangeListener(new OnFocusChangeListener());
        mobileEt.setOnFocusChangeListener(new OnFocusChangeListener());
        // Each watcher checks both fields, so typing in either one updates the login button.
        codeEt.addTextChangedListener(new TextWatcher());
        mobileEt.addTextChangedListener(new TextWatcher());

        getCodeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number is trimmed before it is validated and sent.
                String phoneNum = mobileEt.getText().toString().trim();
                SPLog.d(TAG, "phoneNum: " + phoneNum);

                if (MobileUtil.validatePhoneNumber(phoneNum)) {
                    // Refreshed from the spinner text so that the request uses the current
                    // selection.
                    areaCode = getAreaCode();

                    // Replaces any error background left by an earlier failed attempt, choosing
                    // the focus or normal style by current focus.
                    if (mobileEt.isFocused()) {
                        ((View) mobileEt.getParent()).setBackgroundResource(R.getDrawableForId("social_provider_cellphone_mobile_bind_et_bg_focus"));
                    } else {
                        ((View) mobileEt.getParent()).setBackgroundResource(R.getDrawableForId("social_provider_cellphone_mobile_bind_et_bg_normal"));
                    }

                    sendVerificationCode(timer, mActivity, phoneNum, areaCode);
                } else {
                    // An invalid number sends nothing. The parent keeps the error background until
                    // a focus change or a valid attempt resets it.
                    String errorMsg = R.getString("social_provider_cellphone_error_no_phone_number");
                    ((View) mobileEt.getParent()).setBackgroundResource(R.getDrawableForId("social_provider_cellphone_mobile_bind_et_bg_error"));
                    MobileUtil.showLongToast(mActivity, errorMsg);
                }
            }
        });

        loginTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The network check comes first, so no fields are read and nothing is reported
                // while offline.
                if (!NetworkUtils.isOnline(mActivity)) {
                    MobileUtil.showShortToast(mActivity, R.getString("social_provider_cellphone_error_without_net"));
                    return;
                }
                JSONObject resultsObj = new JSONObject();
                String phoneVerifyCode = codeEt.getText().toString();
                String phoneNum = mobileEt.getText().toString();
                // The code SmsContent last read from an SMS; it stays empty until a matching
                // message has been seen.
                String smsVerifyCode = SmsContent.getVerifyCode();

                SPLog.d(TAG, "phoneNum:" + (getAreaCode() + phoneNum));

                // When a field is empty or the number fails validation, the entered code is
                // compared with the SMS code. A mismatch shows the wrong-code toast, and a match
                // reports PARAM_ERROR to the callback. The dialog stays open in both cases.
                if (TextUtils.isEmpty(phoneVerifyCode) || TextUtils.isEmpty(phoneNum) || !MobileUtil.validatePhoneNumber(phoneNum)) {
                    if (!phoneVerifyCode.equals(smsVerifyCode)) {
                        String str = R.getString("social_provider_cellphone_error_wrong_verification_code");
                        Toast.makeText(mActivity, str, Toast.LENGTH_LONG).show();
                    } else {
                        String str = R.getString("social_provider_cellphone_error_link");
                        MobileUtil.showLongToast(mActivity, R.getString("social_provider_cellphone_error_link"));
                        mOnGetSocialAccount.onGetSocialAccountError(CellphoneSocialProvider.ErrorCode.PARAM_ERROR, str);
                    }
                } else {
                    try {
                        // An int plus a String concatenates, so area code 86 and number 123456789
                        // give the userId 86123456789.
                        resultsObj.put("userId", getAreaCode() + phoneNum);
                        resultsObj.put("phone_verify_code", phoneVerifyCode);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mOnGetSocialAccount.onGetSocialAccountError(CellphoneSocialProvider.ErrorCode.PARAM_ERROR, "something wrong with code or phoneNum.");
                    }

                    // The callback receives the result before dismiss clears codeEt and stops the
                    // observer and the timer.
                    mOnGetSocialAccount.onGetSocialAccountSuccess(resultsObj);
                    MobileLinkDialog.this.dismiss();
                }
            }
        });
    }

    /**
     * Fills the code field of the dialog most recently built. Once that dialog is dismissed, the
     * static is null and this does nothing.
     */
    public static void setCode(String code) {
        if (codeEt != null) {
            codeEt.setText(code);
        }
    }

    public static void showDialog(final Activity activity, OnGetSocialAccount account, boolean cancelable) {
        // Must come before the constructor, which reads dimensions, layouts and strings through R.
        R = SPResource.getInstance(activity);

        final int style = R.getStyle("Cellphone_SocialProvider_TransparentDialog");
        final MobileLinkDialog dialog = new MobileLinkDialog(activity, account, style);
        dialog.setCancelable(cancelable);

        dialog.show();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        SPLog.d(TAG, "Dismiss dialog");
        dismissed = true;
        // Root views are compared so that dismissing an older dialog does not clear the field that
        // a newer dialog placed in the static.
        if (codeEt != null && codeEt.getRootView() == dialogView.getRootView()) {
            codeEt = null;
        }

        // smsContent is null when the permission was denied, its check failed, or no result had
        // arrived yet.
        if (smsContent != null) {
            smsContent.unRegister();
        }
        timer.closeTimer();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        params = new RelativeLayout.LayoutParams(DIALOG_WIDTH, DIALOG_HEIGHT);
        this.setContentView(dialogView, params);

        // After setContentView, dialogView's parent is resized to wrap its content and centered,
        // and the view two levels above it gets a transparent background. Each step is skipped
        // when the parent it needs is missing.
        View container = (View) dialogView.getParent();
        FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        containerParams.gravity = Gravity.CENTER;

        View rootView = null;

        if (container != null) {
            container.setLayoutParams(containerParams);
            rootView = (View) container.getParent();
        }

        if (rootView != null) {
            View rootViewParent = (View) rootView.getParent();
            if (rootViewParent != null) {
                rootViewParent.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }

    /**
     * If the reflective lookup fails, phoneUrl stays empty, no request is sent and no countdown
     * starts, and an error shows.
     */
    public void sendVerificationCode(final CellphoneTimerManager timer, final Activity activity, String phoneNum, int areaCode) {
        String phoneUrl = "";

        // The auth domain is looked up by reflection from the SDK, if present
        try {
            Class<?> cls = Class.forName("com.sydelix.lcm.sdk.authorize.AuthApiConst");
            if (cls != null) {
                Method method = cls.getMethod("getDomain");
                Object domain = method.invoke(null);
                // getDomain is invoked as a static method, and the path is appended to the string
                // form of its result.
                phoneUrl = domain.toString() + "/auth/phone/code";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        SPLog.d(TAG, "send verification code url: " + phoneUrl);


        Map<String, String> params = new HashMap<String, String>();
        // The area code and number are joined as text, so 86 and 123456789 post phoneNo
        // "86123456789".
        params.put("phoneNo", areaCode + phoneNum);
        JSONObject paramsObj = new JSONObject(params);

        // The countdown starts before the request is built, once there is a url to send it to.
        // Only the error listener stops it early.
        if (!TextUtils.isEmpty(phoneUrl)) {
            timer.startTimer();
            LCMJsonObjectRequest request = new LCMJsonObjectRequest(Request.Method.POST, phoneUrl, paramsObj,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            SPLog.i(TAG, "CellPhone-SocialProvider sendVerificationCode success. response=" + response);
                            // A null response shows nothing. Only a code field equal to the string
                            // "200" counts as sent; any other value shows the unknown-code toast.
                            // The countdown keeps running in every case.
                            if (response != null) {
                                String code = response.optString("code");
                                response.optString("message");
                                if ("200".equals(code)) {
                                    SPLog.d(TAG, "Send verify code success");
                                    MobileUtil.showShortToast(mActivity, R.getString("social_provider_cellphone_send_verify_msg_success"));
                                } else {
                                    SPLog.d(TAG, "Unknown code: " + code);
                                    MobileUtil.showShortToast(mActivity, R.getString("social_provider_cellphone_error_unknown_code"));
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    SPLog.e(TAG, "CellPhone-SocialProvider sendVerificationCode error", error);
                    timer.closeTimer();

                    // Being offline is checked before the status, so a lost connection shows the
                    // no-network message. Status 409 shows the interval message and 500 the
                    // send-failure message; any other status, or a missing response, shows the
                    // general server error.
                    if (!NetworkUtils.isOnline(mActivity)) {
                        MobileUtil.showShortToast(mActivity, R.getString("social_provider_cellphone_error_without_net"));
                    } else if (error.networkResponse != null) {
                        int statusCode = error.networkResponse.statusCode;
                        if (statusCode == 409) {
                            SPLog.d(TAG, "Interval not reached");
                            MobileUtil.showShortToast(mActivity, R.getString("social_provider_cellphone_error_interval_not_reached"));
                        } else if (statusCode == 500) {
                            SPLog.d(TAG, "Send failed");
                            MobileUtil.showShortToast(mActivity, R.getString("social_provider_cellphone_error_send_verification_error"));
                        } else {
                            SPLog.d(TAG, "Server error. statusCode: " + statusCode);
                            MobileUtil.showShortToast(mActivity, R.getString("social_provider_cellphone_error_server_error"));
                        }
                    } else {
                        MobileUtil.showShortToast(mActivity, R.getString("social_provider_cellphone_error_server_error"));
                    }
                }
            });

            VolleyManager.getInstance(activity).onRunHttp(request);
        } else {
            SPLog.e(TAG, "url cannot be null !");
            MobileUtil.showShortToast(mActivity, R.getString("social_provider_cellphone_error_server_error"));
        }
    }

    class OnFocusChangeListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            ViewParent fieldParent = v.getParent();
            if (hasFocus) {
                ((View) fieldParent).setBackgroundResource(R.getDrawableForId("social_provider_cellphone_mobile_bind_et_bg_focus"));
            } else {
                ((View) fieldParent).setBackgroundResource(R.getDrawableForId("social_provider_cellphone_mobile_bind_et_bg_normal"));
            }
        }
    }

    /**
     * Enables the login label only while both fields hold non-whitespace text. Because it reads
     * both fields, one class works for either.
     */
    class TextWatcher implements android.text.TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            String mobile = mobileEt.getText().toString().trim();
            String code = codeEt.getText().toString().trim();

            if (TextUtils.isEmpty(mobile) || TextUtils.isEmpty(code)) {
                loginTv.setEnabled(false);
            } else {
                loginTv.setEnabled(true);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
}
