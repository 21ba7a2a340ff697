// Stand-in for Google Play services' com.google.android.gms.auth.GoogleAuthUtil (Google sign-in is not
// served here). It answers for the Google accounts that the device's AccountManager holds, and derives
// each answer from the account name.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public final class GoogleAuthUtil {

    private static final String ACCOUNT_TYPE_GOOGLE = "com.google";

    /**
     * An OAuth2 token of the account for the scope, asked by the calling app.
     */
    public static String getToken(Context context, String accountName, String scope) throws IOException, GoogleAuthException {
        checkAccount(context, accountName);
        return "ya29." + UUID.nameUUIDFromBytes((context.getPackageName() + " " + scope + " " + accountName).getBytes()).toString().replace("-", "");
    }

    /**
     * The account's numeric id, the same for the account name every time.
     */
    public static String getAccountId(Context context, String accountName) throws GoogleAuthException, IOException {
        checkAccount(context, accountName);
        return Long.toString(UUID.nameUUIDFromBytes(accountName.getBytes()).getMostSignificantBits() & Long.MAX_VALUE);
    }

    private static void checkAccount(Context context, String accountName) throws GoogleAuthException {
        for (Account account : AccountManager.get(context).getAccountsByType(ACCOUNT_TYPE_GOOGLE)) {
            if (account.name.equals(accountName)) {
                return;
            }
        }
        throw new GoogleAuthException("BadUsername");
    }
}
