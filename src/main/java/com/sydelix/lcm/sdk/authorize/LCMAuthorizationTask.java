package com.sydelix.lcm.sdk.authorize;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.sydelix.lcm.common.ApiConst;
import com.sydelix.lcm.common.Const;
import com.sydelix.lcm.common.Utils;
import com.sydelix.lcm.exception.LCMException;
import com.sydelix.lcm.http.VolleyManager;
import com.sydelix.lcm.net.http.LCMJsonObjectRequest;
import com.sydelix.lcm.sdk.LCMLog;
import com.sydelix.lcm.sdk.LCMSDK;
import com.sydelix.lcm.sdk.social.SocialInfo;
import com.sydelix.lcm.sdk.user.IdBean;
import com.sydelix.lcm.sdk.user.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The /auth calls other than the session: the app's init, the social links of the current user
 * (a SocialInfo travels as its JSON: socialType, socialAppId, socialAccount, socialInfo) and the
 * user ids (lids) of the store account. Requests carry the session's token through the SDK's
 * VolleyManager; every failure reaches onError as the VolleyError.
 */
public class LCMAuthorizationTask {
    private static final String TAG = LCMAuthorizationTask.class.getSimpleName();

    private Context mContext;

    private LCMAuthorizationTask(Context context) {
        mContext = context;
    }

    public static LCMAuthorizationTask getInstance(Context context) {
        return new LCMAuthorizationTask(context);
    }

    /**
     * /auth/init with the SDK version, package, app version and appinfo. The answer (as JSON text)
     * names productId, storeType and apiProvider, and may hold advs, forceUpdate,
     * agreementVersion, announcement, linkLoadFront, isMigration and repayFlag.
     */
    public void getStoreType(final GetStoreTypeListener listener) {
        Map<String, String> appInfo = Utils.loadAppInfo(mContext);
        String appVersion = appInfo.get(LCMSDK.AppInfoKeyEnum.APPVERSION);
        Map<String, Object> body = new HashMap<String, Object>();
        body.put(Const.BGT_SDKVERSION, LCMSDK.getSDKVersion());
        body.put(Const.BGT_PACKAGENAME, Utils.getPackageName(mContext));
        body.put(Const.BGT_APPVERSION, TextUtils.isEmpty(appVersion) ? Utils.getVersionName(mContext) : appVersion);
        body.put(Const.BGT_APPINFO, new JSONObject(appInfo));
        send(mContext, ApiConst.API_GET_STORE_TYPE, new JSONObject(body), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                listener.onSuccess(response.toString());
            }
        }, listener);
    }

    /**
     * The answer's socialList (as JSON text) has one SocialInfo per social type of the user.
     */
    public void getLinkInfo(final GetLinkInfoListener listener) {
        send(mContext, ApiConst.API_GET_LINK_INFO, new JSONObject(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                listener.onSuccess(response.toString());
            }
        }, listener);
    }

    /**
     * The answer's code is 200 when linked; message is the social account.
     */
    public void linkAccount(SocialInfo socialInfo, LinkAccountListener listener) {
        sendSocial(ApiConst.API_LINK_ACCOUNT, socialInfo, listener);
    }

    /**
     * Links the social account, or loads the user it is linked to: code 0 with accessToken,
     * userInfoBefore and userInfoAfter for a load, code 200 for a link.
     */
    public void linkOrLoadAccount(SocialInfo socialInfo, LinkOrLoadAccountListener listener) {
        sendSocial(ApiConst.API_LINK_OR_LOAD_ACCOUNT, socialInfo, listener);
    }

    /**
     * Loads the user the social account is linked to: accessToken, userInfoBefore, userInfoAfter.
     */
    public void loadAccount(SocialInfo socialInfo, LoadAccountListener listener) {
        sendSocial(ApiConst.API_LOAD_ACCOUNT, socialInfo, listener);
    }

    public void unlinkAccount(SocialInfo socialInfo, final UnlinkAccountListener listener) {
        sendSocial(ApiConst.API_UNLINK_ACCOUNT, socialInfo, new SocialListener() {
            @Override
            public void onSuccess(JSONObject response) {
                listener.onSuccess();
            }

            @Override
            public void onError(VolleyError error) {
                listener.onError(error);
            }
        });
    }

    /**
     * The lids of the store account, the current one with status 1.
     */
    public void getAllUserIds(final GetAllUserIdsListener listener) {
        send(mContext, ApiConst.API_GET_ALL_USER_IDS, new JSONObject(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                List<IdBean> idBeans = new ArrayList<IdBean>();
                JSONArray lids = response.optJSONArray("lids");
                for (int i = 0; lids != null && i < lids.length(); i++) {
                    idBeans.add(IdBean.parseFromJson(lids.optString(i)));
                }
                listener.onSuccess(idBeans);
            }
        }, listener);
    }

    /**
     * Makes targetLid, one of the store account's lids, its current user.
     */
    public void switchUser(String targetLid, SwitchUserListener listener) {
        changeUser(ApiConst.API_SWITCH_USER, new JSONObject(Collections.singletonMap("targetLid", targetLid)), listener);
    }

    /**
     * Gives the store account a new lid and makes it its current user.
     */
    public void resetUser(ResetUserListener listener) {
        changeUser(ApiConst.API_RESET_USER, new JSONObject(), listener);
    }

    private void changeUser(String path, JSONObject body, final ChangeUserListener listener) {
        send(mContext, path, body, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                listener.onSuccess(User.parseFromJson(response.optString("userInfoBefore")),
                        User.parseFromJson(response.optString("userInfoAfter")),
                        response.optString("accessToken"));
            }
        }, listener);
    }

    private void sendSocial(String path, SocialInfo socialInfo, final SocialListener listener) {
        JSONObject body;
        try {
            body = new JSONObject(new Gson().toJson(socialInfo));
        } catch (JSONException e) {
            LCMLog.e(TAG, e.getMessage(), e);
            listener.onError(new VolleyError(e));
            return;
        }
        send(mContext, path, body, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                listener.onSuccess(response);
            }
        }, listener);
    }

    /**
     * POSTs body to the domain plus path; a missing HostConfig fails at once.
     */
    static void send(Context context, String path, JSONObject body,
                     Response.Listener<JSONObject> onAnswer, final ErrorListener listener) {
        String url;
        try {
            url = AuthApiConst.getDomain() + path;
        } catch (LCMException e) {
            LCMLog.e(TAG, e.getMessage(), e);
            listener.onError(new VolleyError(e));
            return;
        }
        LCMLog.d(TAG, "url: " + url + "\nrequestBody: " + body);
        LCMJsonObjectRequest request = new LCMJsonObjectRequest(Request.Method.POST, url, body, onAnswer,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onError(error);
                    }
                });
        VolleyManager.getInstance(context).onRunHttp(request);
    }

    public interface ErrorListener {
        void onError(VolleyError error);
    }

    public interface GetStoreTypeListener extends ErrorListener {
        void onSuccess(String response);
    }

    public interface GetLinkInfoListener extends ErrorListener {
        void onSuccess(String linkData);
    }

    public interface SocialListener extends ErrorListener {
        void onSuccess(JSONObject response);
    }

    public interface LinkAccountListener extends SocialListener {
    }

    public interface LinkOrLoadAccountListener extends SocialListener {
    }

    public interface LoadAccountListener extends SocialListener {
    }

    public interface UnlinkAccountListener extends ErrorListener {
        void onSuccess();
    }

    public interface GetAllUserIdsListener extends ErrorListener {
        void onSuccess(List<IdBean> idBeans);
    }

    /**
     * The users before and after the change, and the new user's access token.
     */
    public interface ChangeUserListener extends ErrorListener {
        void onSuccess(User oldUser, User newUser, String newAccessToken);
    }

    public interface SwitchUserListener extends ChangeUserListener {
    }

    public interface ResetUserListener extends ChangeUserListener {
    }
}
