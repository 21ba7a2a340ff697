/*
 * Models a user's location, numeric id and store account, and runs the account link, link-or-load,
 * load, unlink and link-info requests against the authorization service. The link, link-or-load
 * and load methods first check their arguments. They then find a social provider, either reused
 * from the application's per-type cache or created and cached there, and ask it for the social
 * account. Its userId and raw JSON are copied into the given SocialInfo before a private step
 * calls LCMAuthorizationTask; a social type of "oneTimeCode" skips the provider and goes straight
 * to that step. Successful loads write the access token and the resulting user into the
 * LCMApplication, and each outcome reaches the caller through one of the nested single-method
 * callbacks. Users returned by the server are built from their JSON by parseFromJson with Gson.
 */
package com.sydelix.lcm.sdk.user;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.VolleyError;
import com.sydelix.lcm.LCMApplication;
import com.sydelix.lcm.sdk.LCMError;
import com.sydelix.lcm.sdk.LCMLog;
import com.sydelix.lcm.sdk.authorize.LCMAuthorizationTask;
import com.sydelix.lcm.sdk.social.SocialInfo;
import com.sydelix.lcm.socialprovider.SocialProvider;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances are both the data object that Gson fills and the entry point for the account
 * operations. None of the operations read the instance fields, so any instance can run them, even
 * an empty one from the no-argument constructor.
 */
public class User {

    private static final String TAG = "User";

    private String city;
    private String country;
    private String region;
    private String stateprov;
    /**
     * Stays 0 when the parsed JSON has no userId, because Gson leaves an unmatched primitive field
     * at its default.
     */
    private long userId;
    private StoreAccount storeAccount;

    /**
     * Used by Gson in parseFromJson, which sets the fields by name after construction.
     */
    public User() {
    }

    public User(long uid, String city, String stateprov, String country, String region, StoreAccount storeAccount) {
        this.userId = uid;
        this.city = city;
        this.stateprov = stateprov;
        this.country = country;
        this.region = region;
        this.storeAccount = storeAccount;
    }

    /**
     * Sends the prepared SocialInfo to the link endpoint; on every server reply the callback gets
     * a null error, whatever code the reply holds.
     */
    private void doLCMLink(final Activity activity, final SocialInfo socialInfo, final LinkAccountCallback callback) {

        LCMAuthorizationTask.getInstance(activity).linkAccount(socialInfo, new LCMAuthorizationTask.LinkAccountListener() {

            @Override
            public void onError(VolleyError error) {
                LCMLog.e(TAG, "linkAccount error", error);

                // On a request failure the social account and raw info copied in by linkAccount
                // are cleared, so a reused SocialInfo no longer holds the data fetched for this
                // attempt.
                socialInfo.setSocialAccount(null);
                socialInfo.setSocialInfo(null);

                callback.onComplete(null, null, new LCMError(error, LCMError.ErrorType.AUTH_LINK_ACCOUNT_ERROR));
            }

            @Override
            public void onSuccess(JSONObject response) {
                // The result string is this map as JSON: serverInfo is the raw reply, socialInfo
                // the provider's JSON and socialAccount the reply's message. Example: a reply
                // {code:200, message:"abc"} gives that whole object under serverInfo and "abc"
                // under socialAccount.
                Map<String, Object> linkAccountMap = new HashMap<>();
                linkAccountMap.put("serverInfo", response);
                // If the stored social info is not valid JSON, the exception is only printed and
                // the socialInfo key is left out of the result; the broad catch also covers any
                // other exception thrown while parsing it.
                try {
                    linkAccountMap.put("socialInfo", new JSONObject(socialInfo.getSocialInfo()));
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                LCMLog.i(TAG, "doLCMLink response:" + response);
                // code stays 0 when the response is null, and optInt also yields 0 when the code
                // key is missing or not a number.
                int code = 0;
                if (response != null) {
                    code = response.optInt("code");
                    linkAccountMap.put("socialAccount", response.optString("message"));
                }

                JSONObject jsonObject = new JSONObject(linkAccountMap);
                LCMLog.i(TAG, "account:" + jsonObject.toString());

                // Both branches pass the same arguments with a null error, so callers can tell
                // whether the link took effect only from the code inside the serverInfo entry of
                // the JSON string.
                if (code == 200) {
                    LCMLog.d(TAG, "linkAccount success");
                    callback.onComplete(socialInfo.getSocialType(), jsonObject.toString(), null);

                } else {
                    LCMLog.d(TAG, "linkAccount failed. response:" + response);
                    callback.onComplete(socialInfo.getSocialType(), jsonObject.toString(), null);
                }
            }

        });
    }

    /**
     * Calls the combined endpoint and lets the reply code pick the outcome: any nonzero code is
     * handled as a link, a zero code with an access token as a load, and a zero code without a
     * token as a failure.
     */
    private void doLCMLinkOrLoad(final Activity activity, final SocialInfo socialInfo,
                                 final LinkOrLoadAccountCallback callback) {

        LCMAuthorizationTask.getInstance(activity).linkOrLoadAccount(socialInfo, new LCMAuthorizationTask.LinkOrLoadAccountListener() {

            @Override
            public void onError(VolleyError error) {
                LCMLog.e(TAG, "linkOrLoadAccount error", error);

                // As in doLCMLink, a request failure clears the fetched social data from the
                // SocialInfo before the error is reported with every other slot null.
                socialInfo.setSocialAccount(null);
                socialInfo.setSocialInfo(null);

                callback.onComplete(null, null, null, null, null, new LCMError(error, LCMError.ErrorType.AUTH_LINKORLOAD_ACCOUNT_ERROR));
            }

            @Override
            public void onSuccess(JSONObject response) {
                LCMLog.d(TAG, "linkOrLoadAccount onSuccess. response: " + response);

                // Same result map as doLCMLink: raw reply, the provider's JSON when it parses, and
                // the reply's message as socialAccount.
                Map<String, Object> linkAccountMap = new HashMap<>();
                linkAccountMap.put("serverInfo", response);
                try {
                    linkAccountMap.put("socialInfo", new JSONObject(socialInfo.getSocialInfo()));
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                JSONObject jsonObject;
                int code = 0;
                User userInfoAfter = null;
                User userInfoBefore = null;
                String accessToken = null;
                //返回code非0时 linkAccount, code=0则是loadAccount
                if (response != null) {
                    code = response.optInt("code");
                    String socialAccount = response.optString("message");
                    JSONObject userInfoBeforeJson = response.optJSONObject("userInfoBefore");
                    JSONObject userInfoAfterJson = response.optJSONObject("userInfoAfter");
                    // optString returns an empty string, not null, when accessToken is missing,
                    // which is why the later checks use TextUtils.isEmpty rather than a null test.
                    accessToken = response.optString("accessToken");

                    // Each user snapshot is parsed only when the reply holds it as a JSON object;
                    // otherwise it reaches the callback as null.
                    if (userInfoBeforeJson != null) {
                        userInfoBefore = User.parseFromJson(userInfoBeforeJson.toString());
                    }
                    if (userInfoAfterJson != null) {
                        userInfoAfter = User.parseFromJson(userInfoAfterJson.toString());
                    }

                    linkAccountMap.put("socialAccount", socialAccount);
                }
                jsonObject = new JSONObject(linkAccountMap);

                LCMLog.i(TAG, "jsonObject:" + jsonObject.toString());

                // Example: code 200 takes the link success branch and code 409 the link failure
                // branch; both report with a null error and pass the token and users on without
                // storing them in the application.
                if (code != 0) {
                    LCMLog.d(TAG, "linkOrLoadAccount success. It's a LINK process.");

                    if (code == 200) {
                        LCMLog.d(TAG, "Link process success.");
                        callback.onComplete(socialInfo.getSocialType(), jsonObject.toString(), userInfoAfter, userInfoBefore, accessToken, null);

                    } else {
                        LCMLog.d(TAG, "Link process failed. response:" + response);
                        callback.onComplete(socialInfo.getSocialType(), jsonObject.toString(), userInfoAfter, userInfoBefore, accessToken, null);
                    }
                } else {
                    // Only this load path stores the session. The token and the user after the
                    // change go into LCMApplication before the callback runs, so code inside the
                    // callback already sees them.
                    if (!TextUtils.isEmpty(accessToken)) {
                        LCMLog.d(TAG, "linkOrLoadAccount success. It's a LOAD process.");

                        if (!TextUtils.isEmpty(accessToken)) {
                            // Assumes the host Application is an LCMApplication; any other type
                            // makes this cast throw ClassCastException.
                            LCMApplication application = (LCMApplication) activity.getApplication();
                            application.setAccessToken(accessToken);
                            application.setUser(userInfoAfter);
                        }
                        callback.onComplete(socialInfo.getSocialType(), jsonObject.toString(), userInfoAfter, userInfoBefore, accessToken, null);

                    } else {
                        // A load without a token, or no response at all, is neither a link nor a load.
                        callback.onComplete(null, null, null, null, null, new LCMError(LCMError.ErrorType.AUTH_LINKORLOAD_ACCOUNT_ERROR));
                    }
                }
            }
        });

    }

    /**
     * Calls the load endpoint and, on any reply, overwrites the application's token and user
     * before calling back with a null error.
     */
    private void doLCMLoad(final Activity activity, final SocialInfo socialInfo,
                           final LoadAccountCallback callback) {

        LCMAuthorizationTask.getInstance(activity).loadAccount(socialInfo, new LCMAuthorizationTask.LoadAccountListener() {

            @Override
            public void onSuccess(JSONObject response) {
                JSONObject userInfoBeforeJson = null;
                JSONObject userInfoAfterJson = null;
                User userInfoBefore = null;
                User userInfoAfter = null;
                String accessToken = null;
                // A null response leaves every value null, and that null token and user are still
                // written into the application below.
                if (response != null) {
                    userInfoBeforeJson = response.optJSONObject("userInfoBefore");
                    userInfoAfterJson = response.optJSONObject("userInfoAfter");
                    // A missing accessToken yields an empty string here, and that empty string is
                    // what gets stored and passed on.
                    accessToken = response.optString("accessToken");

                    if (userInfoBeforeJson != null) {
                        userInfoBefore = User.parseFromJson(userInfoBeforeJson.toString());
                    }
                    if (userInfoAfterJson != null) {
                        userInfoAfter = User.parseFromJson(userInfoAfterJson.toString());
                    }
                }
                // Unlike the link-or-load path, the token is not checked before it is stored.
                LCMApplication application = (LCMApplication) activity.getApplication();
                application.setAccessToken(accessToken);
                application.setUser(userInfoAfter);

                callback.onComplete(userInfoAfter, userInfoBefore, accessToken, null);
            }

            @Override
            public void onError(VolleyError error) {
                // On a request failure the application's stored session is left unchanged and the
                // callback gets only the error.
                LCMLog.e(TAG, "loadAccount error", error);
                callback.onComplete(null, null, null, new LCMError(error,LCMError.ErrorType.AUTH_LOAD_ACCOUNT_ERROR));
            }

        });
    }

    /**
     * Forwards the SocialInfo unchanged to the unlink endpoint; the callback's boolean is true
     * only when the listener's onSuccess runs.
     */
    private void doLCMUnlink(final Activity activity, final SocialInfo socialInfo,
                             final UnlinkAccountCallback callback) {

        LCMAuthorizationTask.getInstance(activity).unlinkAccount(socialInfo,
                new LCMAuthorizationTask.UnlinkAccountListener() {

                    @Override
                    public void onSuccess() {
                        callback.onComplete(true, null);
                    }

                    @Override
                    public void onError(VolleyError error) {
                        LCMLog.e(TAG, "unlinkAccount error", error);
                        callback.onComplete(false, new LCMError(error, LCMError.ErrorType.AUTH_UNLINK_ACCOUNT_ERROR));
                    }

                });
    }

    /**
     * Builds a new Gson on each call and maps JSON keys onto the fields by their exact names
     * (city, country, region, stateprov, userId, storeAccount). Unknown keys are ignored and
     * missing ones keep their defaults. A null input returns null, while malformed JSON makes Gson
     * throw JsonSyntaxException, which propagates out of the listener that called this method.
     */
    public static User parseFromJson(String json) {
        LCMLog.d(TAG, "parseFromJson json=" + json);
        GsonBuilder gsonb = new GsonBuilder();
        gsonb.setDateFormat("yyyy-MM-dd'T'hh:mm:ss");
        Gson gson = gsonb.create();
        return gson.fromJson(json, User.class);
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    /**
     * Get Link information
     *
     * @param activity
     * @param callback
     */
    public void getLinkInfo(final Activity activity, final GetLinkInfoCallback callback) {
        LCMLog.d(TAG, "Invoke getLinkInfo()");

        // Both arguments are required; with a null callback there is nowhere to report, so the
        // call only logs and returns.
        if (activity == null || callback == null) {
            LCMLog.e(TAG, "getLinkInfo error. errorMsg: "
                    + "activity & callback can not be null");
            if (callback != null) {
                callback.onComplete(null, new LCMError(LCMError.ErrorType.PARAMETER_ERROR));
            }
            return;
        }

        LCMAuthorizationTask.getInstance(activity).getLinkInfo(
                new LCMAuthorizationTask.GetLinkInfoListener() {

                    @Override
                    public void onSuccess(String linkData) {
                        LCMLog.d(TAG, "getLinkInfo success");
                        // The list is created before parsing, so on success the callback always
                        // gets a non-null list: empty when the reply cannot be parsed or has no
                        // socialList, and partial when a non-object element stops the loop midway.
                        List<SocialInfo> socialInfoList = new ArrayList<>();
                        try {
                            JSONObject linkDataJson = new JSONObject(linkData);
                            JSONArray socialListJson = linkDataJson
                                    .optJSONArray("socialList");

                            // The null check in the loop condition covers a reply without a
                            // socialList array.
                            for (int i = 0; socialListJson != null && i < socialListJson.length(); i++) {
                                JSONObject socialInfoJson = socialListJson
                                        .getJSONObject(i);
                                SocialInfo socialInfo = SocialInfo
                                        .parseFromJson(socialInfoJson.toString());
                                socialInfoList.add(socialInfo);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Parsing problems are not reported; on success the error argument is null
                        // in every case.
                        callback.onComplete(socialInfoList, null);

                    }

                    @Override
                    public void onError(VolleyError error) {
                        LCMLog.e(TAG, "getLinkInfo error", error);
                        callback.onComplete(null, new LCMError(error, LCMError.ErrorType.AUTH_GET_LINK_INFO_ERROR));
                    }
                });
    }

    public String getRegion() {
        return region;
    }

    public String getStateprov() {
        return stateprov;
    }

    public StoreAccount getStoreAccount() {
        return storeAccount;
    }

    public long getUserId() {
        return userId;
    }

    /**
     * Link account to LCM and social network
     *
     * @param activity
     * @param socialInfo
     * @param callback
     */
    public void linkAccount(final Activity activity, final SocialInfo socialInfo,
                            final LinkAccountCallback callback) {

        LCMLog.d(TAG, "Invoke linkAccount()");

        // All three arguments are required; when the callback itself is missing, the failure can
        // only be logged.
        if (activity == null || socialInfo == null || callback == null) {
            Log.e(TAG, "linkAccount error. errorMsg: "
                    + "activity & socialInfo & callback can not be null");
            if (callback != null) {
                callback.onComplete(null, null, new LCMError(LCMError.ErrorType.PARAMETER_ERROR));
            }
            return;
        }
        LCMLog.d(TAG, "" + socialInfo.toString());

        // A oneTimeCode SocialInfo skips the social provider and is sent as given, with whatever
        // account and info the caller put in it.
        if ("oneTimeCode".equals(socialInfo.getSocialType())) {
            this.doLCMLink(activity, socialInfo, callback);
            return;
        }

        LCMApplication application = (LCMApplication) activity
                .getApplication();
        // Providers are cached per social type in the application. A new one from
        // SocialProvider.getInstance is stored only when it is non-null, so an unsupported type is
        // looked up again on each call.
        SocialProvider socialProvider;
        // Without an application there is no cache, and a fresh provider is created on every call.
        if (application == null) {
            socialProvider = SocialProvider.getInstance(activity,
                    socialInfo.getSocialType());

        } else {
            if (application.getAllSocialProviders().containsKey(socialInfo.getSocialType())) {
                socialProvider = application.getAllSocialProviders().get(
                        socialInfo.getSocialType());

            } else {
                LCMLog.d("======getSocialType()", socialInfo.getSocialType());
                socialProvider = SocialProvider.getInstance(activity, socialInfo.getSocialType());
                if (socialProvider != null) {
                    application.putSocialProvider(socialInfo.getSocialType(), socialProvider);
                }
            }
        }

        // No provider for the social type ends the call here with an initialization error and no
        // request sent.
        if (socialProvider == null) {
            LCMLog.e(TAG, "socialProvider is null.Skip linkAccount.");
            callback.onComplete(null, null, new LCMError(LCMError.ErrorType.INIT_SOCIAL_PROVIDER_ERROR));
            return;
        }

        // A null app id is passed to the provider as an empty string.
        socialProvider.getSocialAccount(activity,
                (socialInfo.getSocialAppId() == null ? "" : socialInfo.getSocialAppId()),
                new SocialProvider.OnGetSocialAccount() {

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        LCMLog.e(TAG, "linkAccount/getSocialAccount error. errorCode: "
                                + errorCode + "; errorMsg: " + errorMsg);
                        callback.onComplete(null, null, new LCMError(errorCode, errorMsg, LCMError.ErrorType.AUTH_SOCIAL_ACCOUNT_ERROR));
                    }

                    @Override
                    public void onSuccess(JSONObject socialJson) {
                        Log.d(TAG, "linkAccount/getSocialAccount success. socialJson=" + socialJson);
                        // The provider's userId becomes the social account and its whole JSON the
                        // social info; doLCMLink later parses that JSON back into the socialInfo
                        // entry of the result.
                        socialInfo.setSocialAccount(socialJson.optString("userId"));
                        socialInfo.setSocialInfo(socialJson.toString());

                        LCMLog.d(TAG, "doLCMLink >> socialInfo ");
                        doLCMLink(activity, socialInfo, callback);
                    }
                });

    }

    /**
     * Link or load account to LCM and social network
     *
     * @param activity
     * @param socialInfo
     * @param callback
     */
    public void linkOrLoadAccount(final Activity activity, final SocialInfo socialInfo,
                                  final LinkOrLoadAccountCallback callback) {

        LCMLog.d(TAG, "Invoke linkOrLoadAccount()");

        // Same argument rule as linkAccount, with every result slot null on failure.
        if (activity == null || socialInfo == null || callback == null) {
            Log.e(TAG, "linkOrLoadAccount error. errorMsg: "
                    + "activity & socialInfo & callback can not be null");
            if (callback != null) {
                callback.onComplete(null, null, null, null, null, new LCMError(LCMError.ErrorType.PARAMETER_ERROR));
            }
            return;
        }
        LCMLog.d(TAG, "" + socialInfo.toString());

        // Same oneTimeCode shortcut as linkAccount, here going straight to doLCMLinkOrLoad.
        if ("oneTimeCode".equals(socialInfo.getSocialType())) {
            this.doLCMLinkOrLoad(activity, socialInfo, callback);
            return;
        }

        LCMApplication application = (LCMApplication) activity
                .getApplication();
        SocialProvider socialProvider;
        if (application == null) {
            socialProvider = SocialProvider.getInstance(activity,
                    socialInfo.getSocialType());

        } else {
            // Uses the same per-type provider cache in the application as linkAccount.
            if (application.getAllSocialProviders().containsKey(socialInfo.getSocialType())) {
                socialProvider = application.getAllSocialProviders().get(
                        socialInfo.getSocialType());

            } else {
                LCMLog.d("======getSocialType()", socialInfo.getSocialType());
                socialProvider = SocialProvider.getInstance(activity, socialInfo.getSocialType());

                if (socialProvider != null) {
                    application.putSocialProvider(socialInfo.getSocialType(), socialProvider);
                }
            }
        }

        // Without a provider the call ends with an initialization error and all five result slots
        // null.
        if (socialProvider == null) {
            LCMLog.e(TAG, "socialProvider is null.Skip linkOrLoadAccount.");
            callback.onComplete(null, null, null, null, null, new LCMError(LCMError.ErrorType.INIT_SOCIAL_PROVIDER_ERROR));
            return;
        }
        socialProvider.getSocialAccount(activity,
                (socialInfo.getSocialAppId() == null ? "" : socialInfo.getSocialAppId()),
                new SocialProvider.OnGetSocialAccount() {
                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        LCMLog.e(TAG, "linkOrLoadAccount/getSocialAccount error. errorCode: "
                                + errorCode + "; errorMsg: " + errorMsg);
                        callback.onComplete(null, null, null, null, null,
                                new LCMError(errorCode, errorMsg, LCMError.ErrorType.AUTH_SOCIAL_ACCOUNT_ERROR));
                    }

                    @Override
                    public void onSuccess(JSONObject socialJson) {
                        Log.d(TAG, "linkOrLoadAccount/getSocialAccount success. socialJson="
                                + socialJson);
                        // Fills the SocialInfo before doLCMLinkOrLoad runs, so the link and load
                        // results carry this data inside the JSON string.
                        socialInfo.setSocialAccount(socialJson.optString("userId"));
                        socialInfo.setSocialInfo(socialJson.toString());
                        doLCMLinkOrLoad(activity, socialInfo, callback);
                    }
                });
    }


    /**
     * Load account from social network
     *
     * @param activity
     * @param socialInfo
     * @param callback
     */
    public void loadAccount(final Activity activity, final SocialInfo socialInfo,
                            final LoadAccountCallback callback) {

        LCMLog.d(TAG, "Invoke loadAccount()");

        // Same argument rule as the other operations; all three result slots are null on failure.
        if (activity == null || socialInfo == null || callback == null) {
            Log.e(TAG, "loadAccount error. errorMsg: "
                    + "activity & socialInfo & callback can not be null");
            if (callback != null) {
                callback.onComplete(null, null, null, new LCMError(LCMError.ErrorType.PARAMETER_ERROR));
            }
            return;
        }
        LCMLog.d(TAG, socialInfo.toString());

        // A oneTimeCode SocialInfo goes straight to doLCMLoad, which stores whatever token and
        // user the reply holds.
        if ("oneTimeCode".equals(socialInfo.getSocialType())) {
            this.doLCMLoad(activity, socialInfo, callback);
            return;
        }

        LCMApplication application = (LCMApplication) activity
                .getApplication();
        SocialProvider socialProvider;
        if (application == null) {
            socialProvider = SocialProvider.getInstance(activity,
                    socialInfo.getSocialType());

        } else {
            // Uses the same per-type provider cache in the application as linkAccount.
            if (application.getAllSocialProviders().containsKey(socialInfo.getSocialType())) {
                socialProvider = application.getAllSocialProviders().get(
                        socialInfo.getSocialType());

            } else {
                LCMLog.d("======getSocialType()", socialInfo.getSocialType());
                socialProvider = SocialProvider.getInstance(activity, socialInfo.getSocialType());
                if (socialProvider != null) {
                    application.putSocialProvider(socialInfo.getSocialType(), socialProvider);
                }
            }
        }

        // Without a provider the call ends with an initialization error before any request is
        // made.
        if (socialProvider == null) {
            LCMLog.e(TAG, "socialProvider is null.Skip loadAccount.");
            callback.onComplete(null, null, null, new LCMError(LCMError.ErrorType.INIT_SOCIAL_PROVIDER_ERROR));
            return;
        }

        socialProvider.getSocialAccount(activity,
                (socialInfo.getSocialAppId() == null ? "" : socialInfo.getSocialAppId()),
                new SocialProvider.OnGetSocialAccount() {

                    @Override
                    public void onSuccess(JSONObject socialJson) {
                        Log.d(TAG, "loadAccount/getSocialAccount success. socialJson=" + socialJson);
                        // The values set here travel with the SocialInfo to
                        // LCMAuthorizationTask.loadAccount; doLCMLoad itself does not read them
                        // back.
                        socialInfo.setSocialAccount(socialJson.optString("userId"));
                        socialInfo.setSocialInfo(socialJson.toString());
                        doLCMLoad(activity, socialInfo, callback);
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        LCMLog.e(TAG, "loadAccount/getSocialAccount error. errorCode: "
                                + errorCode + "; errorMsg: " + errorMsg);
                        // A provider failure keeps its own code and message inside the error, and
                        // nothing is written to the application.
                        callback.onComplete(null, null, null, new LCMError(errorCode, errorMsg, LCMError.ErrorType.AUTH_SOCIAL_ACCOUNT_ERROR));
                    }
                });

    }

    public void setStateprov(String stateprov) {
        this.stateprov = stateprov;
    }

    public void setStoreAccount(StoreAccount storeAccount) {
        this.storeAccount = storeAccount;
    }

    @Override
    public String toString() {
        // The store account is rendered through its own toString, and null fields print as null.
        return "{userId:" + userId + ", city:" + city + ", stateprov:" + stateprov + ", country:" + country + ", region:" + region + ", storeAccount:" + storeAccount + "}";
    }

    /**
     * Unlink social network from your LCM account
     *
     * @param activity
     * @param socialInfo
     * @param callback
     */
    public void unlinkAccount(final Activity activity, final SocialInfo socialInfo,
                              final UnlinkAccountCallback callback) {

        LCMLog.d(TAG, "Invoke loadAccount()");

        // Same argument rule as the other operations; a failure reports false together with the
        // parameter error.
        if (activity == null || socialInfo == null || callback == null) {
            Log.e(TAG, "UnlinkAccount error. errorMsg: "
                    + "activity & socialInfo & callback can not be null");
            if (callback != null) {
                callback.onComplete(false, new LCMError(LCMError.ErrorType.PARAMETER_ERROR));
            }
            return;
        }
        LCMLog.d(TAG, socialInfo.toString());

        // Unlinking involves no social provider: the SocialInfo goes straight to the unlink
        // endpoint exactly as supplied.
        this.doLCMUnlink(activity, socialInfo, callback);
    }

    /**
     * linkAccount is the JSON string built in doLCMLink. error is non-null only for argument,
     * provider, social account or request failures, never for a server reply with a non-200 code.
     */
    public interface LinkAccountCallback {
        public void onComplete(String socialType, String linkAccount, LCMError error);
    }

    /**
     * error is also set when a zero code arrives without an access token; on link replies the
     * users and token are passed through as received.
     */
    public interface LinkOrLoadAccountCallback {
        public void onComplete(String socialType, String linkAccount,
                               User userInfoAfter, User userInfoBefore, String accessToken, LCMError error);
    }

    /**
     * success is false exactly when error is set.
     */
    public interface UnlinkAccountCallback {
        public void onComplete(boolean success, LCMError error);
    }

    /**
     * On any server reply the error is null, even when the reply lacked a token or users.
     */
    public interface LoadAccountCallback {
        public void onComplete(User userInfoAfter, User userInfoBefore, String accessToken, LCMError error);
    }

    /**
     * socialList is null only when error is set; on success it is a list, possibly empty.
     */
    public interface GetLinkInfoCallback {
        public void onComplete(List<SocialInfo> socialList, LCMError error);
    }
}
