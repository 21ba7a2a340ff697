/*
 * Request path constants for the server API, grouped by prefix. /auth covers sessions, accounts
 * and user ids, /bank covers orders and balances, and /rest covers tracking, events, announcements
 * and agreements.
 */
package com.sydelix.lcm.common;

public class ApiConst {
    public static final String API_CREATE_SESSION = "/auth/session/create";
    public static final String API_UPDATE_SESSION = "/auth/session/update";
    public static final String API_TRACK = "/bank/order/track";

    /**
     * Paths nest, so /auth/link/info and /auth/link/load both start with the /auth/link value of
     * API_LINK_ACCOUNT, and matching by prefix cannot tell them apart.
     */
    public static final String API_GET_LINK_INFO = "/auth/link/info";
    public static final String API_LINK_ACCOUNT = "/auth/link";
    public static final String API_LOAD_ACCOUNT = "/auth/load";
    public static final String API_LINK_OR_LOAD_ACCOUNT = "/auth/link/load";
    public static final String API_BALANCE_INFO = "/bank/balance/info";
    public static final String API_CREATE_ORDER = "/bank/order/create";

    public static final String API_GET_STORE_TYPE = "/auth/init";
    public static final String API_NOTIFY = "/bank/order/notify";
    /**
     * Ends with a slash, as do API_SDK_TRACK_DATA and API_SET_EXTRA, so a following path segment
     * can be appended without adding a separator.
     */
    public static final String API_GET_CURRENT_BALANCE = "/bank/balance/";
    public static final String API_GET_AS_LIST = "/bank/vcbundle/list";
    public static final String API_VERRFY_CODE = "/auth/phone/code";
    public static final String API_SDK_TRACK_DATA = "/rest/data/track/";
    public static final String API_GET_ALL_USER_IDS = "/auth/lid/list";
    public static final String API_SWITCH_USER = "/auth/lid/switch";
    public static final String API_RESET_USER = "/auth/lid/reset";

    public static final String API_UNLINK_ACCOUNT = "/auth/unlink";

    public static final String API_SET_EXTRA = "/rest/event/";
    public static final String API_ORDER_REPAY = "/bank/repay";

    public static final String API_RECOVERY = "/bank/recovery";

    public static final String API_GET_ANNOUNCEMENT = "/rest/announcement/info";
    public static final String API_FETCH_AGREEMENT = "/rest/agreement/info";

}
