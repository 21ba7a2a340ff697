package com.sydelix.lcm.sdk.social;

import com.sydelix.lcm.sdk.LCMLog;
import com.google.gson.GsonBuilder;

/**
 * This class contains information of social play.
 */
public class SocialInfo {
    private static final String TAG = SocialInfo.class.getSimpleName();

    /**
     * social play type.
     */
    private String socialType;
    /**
     * The app ID of social play.
     */
    private String socialAppId;
    /**
     * The account of social play.
     */
    private String socialAccount;
    /**
     * Additional information of social play.
     */
    private String socialInfo;

    /**
     * Parse SocialInfo from JSON.
     *
     * @param json JSON format data.
     * @return the parsed SocialInfo object.
     */
    public static SocialInfo parseFromJson(String json) {
        // Logs the full raw JSON at debug level.
        LCMLog.d(TAG, "parseFromJson json=" + json);
        GsonBuilder gsonb = new GsonBuilder();
        gsonb.setDateFormat("yyyy-MM-dd'T'hh:mm:ss");
        // Fields are filled by matching JSON keys to field names, and missing keys stay null. Gson
        // returns null for null or empty input and throws JsonSyntaxException for malformed JSON.
        return gsonb.create().fromJson(json, SocialInfo.class);
    }

    public String getSocialAccount() {
        return socialAccount;
    }

    public String getSocialAppId() {
        return socialAppId;
    }

    public String getSocialInfo() {
        return socialInfo;
    }

    public String getSocialType() {
        return socialType;
    }

    public void setSocialAccount(String socialAccount) {
        this.socialAccount = socialAccount;
    }

    public void setSocialAppId(String socialAppId) {
        this.socialAppId = socialAppId;
    }

    public void setSocialInfo(String socialInfo) {
        this.socialInfo = socialInfo;
    }

    public void setSocialType(String socialType) {
        this.socialType = socialType;
    }

    @Override
    public String toString() {
        return "{socialType:" + socialType + ", socialAppId:" + socialAppId + ", socialAccount:" + socialAccount + ", socialInfo:" + socialInfo + "}";
    }
}
