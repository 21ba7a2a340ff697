/*
 * Shared constants for the store HTTP layer: product and sandbox base URLs for the dev, stage and
 * live environments, fixed login method and area values, a log prefix that TrackTask puts in front
 * of some debug lines, track event names, and environment keys.
 */
package com.sydelix.lcm.store.googleplay.http;

/**
 * Const
 */
public class Const {

    /**
     * The domains have no trailing slash, so a path that begins with a slash, such as
     * TrackTask.API_TRACK, can be appended directly.
     */
    public static final String DENA_GP_DOMAIN_DEV_PRODUCT = "https://store-prod-ap-dev.example";
    public static final String DENA_GP_DOMAIN_DEV_SANDBOX = "https://store-sand-ap-dev.example";

    public static final String DENA_GP_DOMAIN_LIVE_PRODUCT = "https://store-prod-ap-live.example";
    public static final String DENA_GP_DOMAIN_LIVE_SANDBOX = "https://store-sand-ap-live.example";

    public static final String DENA_GP_DOMAIN_STAGE_PRODUCT = "https://store-prod-ap-stage.example";
    public static final String DENA_GP_DOMAIN_STAGE_SANDBOX = "https://store-sand-ap-stage.example";

    public static final String LOGIN_METHOD = "DENA_A_TW";

    public static final String AREA = "tw";

    public static final String LOG_MARK = "=======>";

    public static final String TRACK_EVENT_STORE_PURCHASE = "storePurchase";
    public static final String TRACK_EVENT_STORE_CONSUME = "storeConsume";
    public static final String TRACK_EVENT_STORE_QUERY_INVENTORY = "storeQueryInventory";

    public static final String ENV_DEV = "dev";
    public static final String ENV_STAGE = "stage";
    public static final String ENV_LIVE = "live";
}
