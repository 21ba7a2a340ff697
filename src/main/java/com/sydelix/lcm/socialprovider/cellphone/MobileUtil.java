package com.sydelix.lcm.socialprovider.cellphone;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.sydelix.lcm.common.Utils;

public class MobileUtil {

    /**
     * The raw "appinfo" text, "" if it can not be read.
     */
    public static String getAppInfoFromRaw(Context context) {
        return Utils.getAppInfoFromRaw(context);
    }

    /**
     * A phone number without its area code: 6 to 15 digits, nothing else.
     */
    public static boolean validatePhoneNumber(String phoneNum) {
        return !TextUtils.isEmpty(phoneNum) && phoneNum.matches("[0-9]{6,15}");
    }

    public static void showLongToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void showShortToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
