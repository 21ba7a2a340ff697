/*
 * Holds the relative API paths for the customer-service list, ask and FAQ calls, plus two timeout
 * values.
 */
package com.sydelix.lcm.customerserviceprovider.net;

public class Const {
    public final static String API_CS_LIST = "/cs/list";

    public final static String API_CS_ASK = "/cs/ask";

    public final static String API_CS_FAQ = "/rest/faq/info";
    public final static int CONNECTION_TIMEOUT_SEC = 30000;
    public final static int SO_TIMEOUT_SEC = 30000;
}
