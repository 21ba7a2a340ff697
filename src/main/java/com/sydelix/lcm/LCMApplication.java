package com.sydelix.lcm;

import android.app.Application;

import com.sydelix.lcm.common.Utils;
import com.sydelix.lcm.sdk.user.User;
import com.sydelix.lcm.socialprovider.SocialProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * The manifest's Application. It holds the state of the current session that the SDK's parts
 * share: the access token and user, the store routing from /auth/init and the social providers
 * created so far.
 */
public class LCMApplication extends Application {
    /**
     * region and sandbox are read by name through reflection (GCMPushMessageProvider).
     */
    private String region;
    private boolean sandbox;
    private String signatureSHA1;
    private Map<String, String> storeInfoMap = new HashMap<String, String>();
    private String productId;
    private boolean repayFlag;
    /**
     * The pay flow that notifies the server before the store consumes the purchase.
     */
    private boolean newPay = true;
    private boolean firstToLinkOrLoad;
    private String accessToken;
    private User user;
    private Map<String, SocialProvider> socialProviders = new HashMap<String, SocialProvider>();

    public Map<String, String> loadAppInfo() {
        return Utils.loadAppInfo(this);
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setSandbox(boolean sandbox) {
        this.sandbox = sandbox;
    }

    public boolean getSandbox() {
        return sandbox;
    }

    public void setSignatureSHA1(String signatureSHA1) {
        this.signatureSHA1 = signatureSHA1;
    }

    public Map<String, String> getStoreInfoMap() {
        return storeInfoMap;
    }

    public void setStoreInfoMap(Map<String, String> storeInfoMap) {
        this.storeInfoMap = storeInfoMap;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public boolean getRepayFlag() {
        return repayFlag;
    }

    public void setRepayFlag(boolean repayFlag) {
        this.repayFlag = repayFlag;
    }

    public boolean isNewPay() {
        return newPay;
    }

    public boolean isFirstToLinkOrLoad() {
        return firstToLinkOrLoad;
    }

    public void setFirstToLinkOrLoad(boolean firstToLinkOrLoad) {
        this.firstToLinkOrLoad = firstToLinkOrLoad;
    }

    /**
     * Found by reflection (public, no arguments) by the VolleyManagers of the store, the tracker
     * and customer service.
     */
    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    /**
     * Not named getUser: Context already has a getUser() that returns the UserHandle.
     */
    public User getCurrentUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public Map<String, SocialProvider> getAllSocialProviders() {
        return socialProviders;
    }

    public void putSocialProvider(String socialType, SocialProvider socialProvider) {
        socialProviders.put(socialType, socialProvider);
    }

    /**
     * Drops the session and the cached providers; the routing from /auth/init stays.
     */
    public void clear() {
        accessToken = null;
        user = null;
        socialProviders.clear();
    }
}
