// Stand-in for Google Play services' com.google.android.gms.common.AccountPicker (Play services are not
// served here). Its intent opens the stand-in chooser, AccountPickerActivity, which the app's manifest
// declares for ACTION_CHOOSE_ACCOUNT.
package com.google.android.gms.common;

import android.accounts.Account;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

public final class AccountPicker {

    static final String ACTION_CHOOSE_ACCOUNT = "com.google.android.gms.common.account.CHOOSE_ACCOUNT";
    static final String EXTRA_ACCOUNT_TYPES = "allowableAccountTypes";
    static final String EXTRA_ALWAYS_PROMPT = "alwaysPromptForAccount";

    /**
     * The chooser offers the device's accounts of the given types. The other arguments (a
     * preselected or allowed account list, texts and the add-account options) are not used.
     */
    public static Intent newChooseAccountIntent(Account selectedAccount, ArrayList<Account> allowableAccounts,
            String[] allowableAccountTypes, boolean alwaysPromptForAccount, String descriptionOverrideText,
            String addAccountAuthTokenType, String[] addAccountRequiredFeatures, Bundle addAccountOptions) {
        Intent intent = new Intent(ACTION_CHOOSE_ACCOUNT);
        intent.putExtra(EXTRA_ACCOUNT_TYPES, allowableAccountTypes);
        intent.putExtra(EXTRA_ALWAYS_PROMPT, alwaysPromptForAccount);
        return intent;
    }
}
