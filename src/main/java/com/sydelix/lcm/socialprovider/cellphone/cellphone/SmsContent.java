/*
 * Watches the SMS provider and, when a recent inbox message looks like a verification message,
 * stores its code in the static verifyCode, which MobileLinkDialog reads. register starts the
 * notifications and unRegister stops them. Each onChange queries the inbox newest first, checks at
 * most QUERY_LIMIT messages with smsContentFilter, and on a match extracts the code with
 * getDynamicPassword. previousId carries the last inspected message id across notifications, so a
 * message already handled is not extracted again.
 */
package com.sydelix.lcm.socialprovider.cellphone.cellphone;

import android.app.Activity;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.sydelix.lcm.socialprovider.facebook.SPLog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmsContent extends ContentObserver {
    private static final String TAG = SmsContent.class.getSimpleName();

    private static final String PHONE_NUMBER = "1069000000000";
    private static final String MARKER_MOBAGE_CN = "梦宝谷";
    private static final String MARKER_MOBAGE_TW = "夢寶谷";
    private static final int QUERY_LIMIT = 2;

    private Cursor cursor = null;
    private Activity mActivity;
    /**
     * Id of the last message inspected in the previous onChange, or -1 before any notification.
     */
    private int previousId = -1;
    private boolean isMatched = false;

    /**
     * Static, so the value outlives this observer and is shared by every instance. It stays empty
     * until a match is found.
     */
    private static String verifyCode = "";

    public SmsContent(Handler handler, Activity activity) {
        super(handler);
        this.mActivity = activity;
    }

    private String getDynamicPassword(String str) {
        SPLog.d(TAG, "getDynamicPassword.");
        // Dots count as part of a run, so "12.345" is one 6-character run and can be returned.
        // With the runs "123456" and "654321", the result is "654321".
        Pattern continuousNumberPattern = Pattern.compile("[0-9\\.]+");
        Matcher m = continuousNumberPattern.matcher(str);
        String dynamicPassword = "";

        // The last 6-character match wins
        while (m.find()) {
            if (m.group().length() == 6) {
                dynamicPassword = m.group();
            }
        }

        SPLog.d(TAG, "Verification code found: " + !dynamicPassword.isEmpty());
        return dynamicPassword;
    }

    public static String getVerifyCode() {
        return verifyCode;
    }

    public static void setVerifyCode(String verifyCode) {
        SmsContent.verifyCode = verifyCode;
    }

    /**
     * A message passes only if it contains one of the two markers and at least one run of exactly
     * 6 digits or dots. A run of 7 digits does not count.
     */
    private boolean smsContentFilter(String body) {
        SPLog.d(TAG, "smsContentFilter.");
        boolean results = false;

        // Check if this sms contains "梦宝谷" or "夢寶谷"
        if (!TextUtils.isEmpty(body) && (body.contains(MARKER_MOBAGE_CN)
                || body.contains(MARKER_MOBAGE_TW))) {
            SPLog.d(TAG, "This sms contains \"梦宝谷\" or \"夢寶谷\"");

            // Check if this sms contains 6 continuous digits or dots, as getDynamicPassword reads them
            Pattern continuousNumberPattern = Pattern.compile("[0-9\\.]+");
            Matcher m = continuousNumberPattern.matcher(body);

            while (m.find()) {
                if (m.group().length() == 6) {
                    SPLog.d(TAG, "This sms contains continuous 6 numbers");
                    results = true;
                }
            }
        }

        return results;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        SPLog.d(TAG, "onChange");

        // Sorted by _id descending so that the newest message comes first.
        cursor = mActivity.getContentResolver().query(Uri.parse("content://sms/inbox"),
                new String[] {"_id", "address", "read", "body"}, null, null, "_id desc");

        if (cursor == null) {
            return;
        }

        SPLog.d(TAG, "cursor.isBeforeFirst() " + cursor.isBeforeFirst() + " cursor.getCount()  " + cursor.getCount());

        if (cursor != null && cursor.getCount() > 0) {
            int idColumn = cursor.getColumnIndex("_id");
            int smsBodyColumn = cursor.getColumnIndex("body");
            int position = 0;
            int smsId = -1;
            String smsBody = "";
            // The loop runs once for 1 row and stops after 2 rows for 5. If neither row matches,
            // smsId ends as the second row's id.
            int i = 0;

            // Inspect at most QUERY_LIMIT of the newest messages
            do {
                // The first moveToNext moves from before-first to row 0.
                cursor.moveToNext();
                position = cursor.getPosition();
                smsId = cursor.getInt(idColumn);

                SPLog.d(TAG, "position =" + position + ", smsId:" + smsId);

                smsBody = cursor.getString(smsBodyColumn);

                if (smsContentFilter(smsBody)) {
                    SPLog.d(TAG, "sms content matched, break loop.");
                    isMatched = true;
                    break;
                } else {
                    SPLog.d(TAG, "sms content is not matched, get into another loop if necessary.");
                    isMatched = false;
                }

            }while(++i < QUERY_LIMIT && i < cursor.getCount());

            SPLog.d(TAG, "isMatched:" + isMatched);
            SPLog.d(TAG, "previousId:" + previousId);
            SPLog.d(TAG, "smsId:" + smsId);

            // A notification whose matched message has the same id as the last one leaves
            // verifyCode unchanged. A match on the second row compares that row's id.
            if (isMatched && previousId != smsId) {
                SPLog.d(TAG, "Sms content matched and previousId != smsId, set code into verificationCode EditView");
                verifyCode = getDynamicPassword(smsBody);
            } else if (isMatched && previousId == smsId){
                SPLog.d(TAG, "Sms content matched but previousId == smsId, DO NOT set code into verificationCode EditView");
            } else {
                SPLog.d(TAG, "Sms content does not match, do nothing");
            }

            // Updated whether or not a match was found.
            previousId = smsId;
        }

        cursor.close();
    }

    public void register() {
        SPLog.d(TAG, "Register sms monitor");
        mActivity.getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, this);
    }

    public void unRegister() {
        SPLog.d(TAG, "Unregister sms monitor");
        mActivity.getContentResolver().unregisterContentObserver(this);
    }
}
