package com.sydelix.lcm.sdk.authorize;

import com.sydelix.lcm.common.ApiConst;
import com.sydelix.lcm.exception.LCMException;
import com.sydelix.lcm.sdk.HostConfig;

/**
 * The server's domain and the full URLs of the event and track-data APIs. Each throws while
 * HostConfig is not set. getDomain is also found by reflection (MobileLinkDialog).
 */
public class AuthApiConst {

    public static String getDomain() throws LCMException {
        return HostConfig.getInstance().getDomain();
    }

    public static String getSetExtraApi() throws LCMException {
        return getDomain() + ApiConst.API_SET_EXTRA;
    }

    /**
     * Ends with a slash: the caller appends productId/trackType.
     */
    public static String getTrackDataApi() throws LCMException {
        return getDomain() + ApiConst.API_SDK_TRACK_DATA;
    }
}
