/*
 * Describes one SDK failure as a numeric code, a message and an ErrorType. Code and message come
 * from explicit values, from an ErrorType's defaults, or from a Volley error, where an HTTP status
 * takes precedence over the network code. ErrorType groups fixed codes by feature (auth 1xx,
 * billing mostly 2xx, update and announcement 3xx, real-name 6xx, generic 9xx), each with a
 * default English message.
 */
package com.sydelix.lcm.sdk;

import com.android.volley.VolleyError;
import com.sydelix.lcm.common.Utils;

public class LCMError {

    private static final String TAG = LCMError.class.getSimpleName();

    private int errorCode;
    private String errorMsg;
    private ErrorType errorType;

    /**
     * Leaves the code at 0 and the message and type null.
     */
    public LCMError(){

    }

    public LCMError(int errorCode, String errorMsg, ErrorType errorType) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
        this.errorType = errorType;
    }

    public LCMError(VolleyError volleyError, ErrorType errorType){
        // With no networkResponse, as when no reply arrived, the code is 903 from
        // LCM_NETWORK_ERROR; with a reply it is the HTTP status, e.g. 500. The code can therefore
        // be any HTTP status, not only an ErrorType code.
        this.errorCode = volleyError.networkResponse == null ? ErrorType.LCM_NETWORK_ERROR.getErrorCode() : volleyError.networkResponse.statusCode;
        this.errorMsg = Utils.getErrorMsgFromVolleyError(volleyError);
        // The type is whatever the caller passes, so it need not match the code set above.
        this.errorType = errorType;
    }

    public LCMError(ErrorType errorType){
        this.errorCode = errorType.getErrorCode();
        this.errorMsg = errorType.getErrorMsg();
        this.errorType = errorType;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public ErrorType getErrorType() {
        return errorType;
    }


    @Override
    public String toString() {
        // Example output: {errorCode:903, errorMsg:Network error, errorType:LCM_NETWORK_ERROR},
        // where the enum prints its constant name.
        return "{" +
                "errorCode:" + errorCode +
                ", errorMsg:" + errorMsg +
                ", errorType:" + errorType +
                '}';
    }


    /**
     * Codes are unique within the enum, but some equal HTTP statuses that a Volley-built LCMError
     * can carry (406, 409, 410), so errorType, not the code alone, tells them apart.
     */
    public enum ErrorType {

        // 认证过程中错误
        AUTH_STORE_CREDENTIAL_ERROR(100, "Get store credential error"),
        AUTH_STORE_TYPE_ERROR(101, "Get store type error"),
        AUTH_SESSION_ERROR(102, "Update or create session error"),
        AUTH_SOCIAL_ACCOUNT_ERROR(103, "Get social account error"),
        AUTH_STORE_ACCOUNT_ERROR(104, "Get store account error"),
        AUTH_GET_LINK_INFO_ERROR(105, "Get link info error"),
        AUTH_LINK_ACCOUNT_ERROR(106, "Link account error"),
        AUTH_LOAD_ACCOUNT_ERROR(107, "Load account error"),
        AUTH_SESSION_OCCUPIED(108, "Session occupied by other devices"),
        AUTH_STORE_PROVIDER_ERROR(109, "Instantiate store provider error"),
        AUTH_PUSH_MESSAGE_PROVIDER_ERROR(110, "Instantiate push message provider error"),
        AUTH_UNLINK_ACCOUNT_ERROR(111, "Unlink account error"),
        AUTH_GET_ALL_USER_IDS_ERROR(112, "Get all user ids error"),
        AUTH_RESET_USER_ERROR(113, "Reset user error"),
        AUTH_SWITCH_USER_ERROR(114, "Switch user error"),
        AUTH_LINKORLOAD_ACCOUNT_ERROR(115, "Link or load account error"),
        AUTH_USER_FREEZE_TEMPORARY(116, "Freeze temporary"),
        AUTH_USER_FREEZE_PERMANENT(117, "Freeze permanent"),
        AUTH_FETCH_AGREEMENT_ERROR(118, "Fetch agreement error"),
        AUTH_CREDENTIAL_NO_GOOGLE_ACCOUNT(119, "Get store credential error，no google account"),

        // 支付过程中错误
        BANK_CREATE_ORDER_ERROR(200, "Create order error"),
        /**
         * These two billing codes sit outside the 2xx range used by the rest of the group.
         */
        BANK_CREATE_ORDER_PAYMENT_OFF_ERROR(410, "Create order error Cause payment off"),
        BANK_CREATE_ORDER_PURCHASE_INTERCEPT(406, "Create order error Cause purchase intercept"),
        BANK_GET_VCBUNDLE_ERROR(201, "Get vcbundle error"),
        BANK_PURCHASE_SUCCESS_WITH_SERVER_ORDER_UNKNOWN(202, "Purchase success with server order unknown"),
        BANK_PURCHASE_SUCCESS_WITH_SERVER_ORDER_CANCEL(203, "Purchase success with server order cancel"),
        BANK_PURCHASE_SUCCESS_WITH_SERVER_ORDER_FAILURE(204, "Purchase success with server order failure"),
        BANK_PURCHASE_FAILURE(205, "Purchase failure"),
        BANK_PURCHASE_CANCEL(206, "Purchase cancel"),
        BANK_PURCHASE_SUCCESS_WITH_NOTIFY_ERROR(213, "Purchase success with notify error"),
        BANK_PURCHASE_FAILURE_WITH_NOTIFY_ERROR(214, "Purchase failure with notify error"),
        BANK_PURCHASE_CANCEL_WITH_NOTIFY_ERROR(215, "Purchase cancel with notify error"),
        BANK_PURCHASE_RESULT_UNKNOWN(216, "Purchase result unknown"),
        BANK_GET_CURRENT_BALANCE_ERROR(217, "Get current balance error"),
        BANK_GET_BALANCE_INFO_ERROR(218, "Get balance info error."),
        BANK_GET_PAY_WAY_ERROR(219, "Get pay way error"),
        BANK_PURCHASE_NO_GOOGLE_ACCOUNT(220, "Purchase failure，no google account"),
        /**
         * Codes in this group are not in numeric order: 299 comes before 222.
         */
        BANK_NOTIFY_ERROR(299, "Notify error"),
        BANK_REPAY_ERROR(222, "Repay error"),

        // 更新错误
        UPDATE_DOWNLOAD_ERROR(301, "Download encounter error"),

        // 公告错误
        ANNOUNCEMENT_ERROR(302, "Check announcement error"),
        ANNOUNCEMENT_NONE_ERROR(303, "NO announcement"),

        // 实名制错误
        REAL_NAME_CANCEL_AND_CAN_SKIP(601, "real name cancel and can skip"),
        REAL_NAME_CANCEL_AND_NOT_SKIP(602, "real name cancel and can not skip"),

        //通用错误（SDK端错误）
        UNKNOWN_ERROR(900, "Unknown error"),
        PARAMETER_ERROR(901, "Parameter error"),
        LCM_ERROR(902, "LCM error"),
        LCM_NETWORK_ERROR(903, "Network error"),
        INIT_SOCIAL_PROVIDER_ERROR(904, "Init social provider error"),


        /**
         * Placed after the generic group; the semicolon closes the constant list before the
         * fields.
         */
        BIND_ACCOUNT_ERROR(409, "account has been bound");



        // Fields
        private int code;
        private String errorMsg;


        /**
         * Code and message are fixed per constant, and no setters change them.
         */
        ErrorType(int code, String msg) {
            this.code = code;
            this.errorMsg = msg;
        }

        public int getErrorCode() {
            return code;
        }

        public String getErrorMsg() {
            return errorMsg;
        }

    }


}
