// Stand-in for the account chooser screen of Google Play services (Play services are not served here),
// started for a result by AccountPicker's intent. It offers the AccountManager's accounts of the asked
// types: one (unless a prompt is forced) is chosen at once, several are listed, none cancels.
package com.google.android.gms.common;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AccountPickerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final List<Account> accounts = new ArrayList<Account>();
        // Types left null make this loop throw a NullPointerException, while Play services'
        // chooser then offers accounts of every type.
        for (String type : getIntent().getStringArrayExtra(AccountPicker.EXTRA_ACCOUNT_TYPES)) {
            accounts.addAll(Arrays.asList(AccountManager.get(this).getAccountsByType(type)));
        }

        if (accounts.isEmpty()) {
            setResult(RESULT_CANCELED);
            finish();
        } else if (accounts.size() == 1 && !getIntent().getBooleanExtra(AccountPicker.EXTRA_ALWAYS_PROMPT, false)) {
            choose(accounts.get(0));
        } else {
            String[] names = new String[accounts.size()];
            for (int i = 0; i < names.length; i++) {
                names[i] = accounts.get(i).name;
            }
            new AlertDialog.Builder(this)
                    .setItems(names, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            choose(accounts.get(which));
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                            setResult(RESULT_CANCELED);
                            finish();
                        }
                    })
                    .show();
        }
    }

    private void choose(Account account) {
        Intent result = new Intent();
        result.putExtra(AccountManager.KEY_ACCOUNT_NAME, account.name);
        result.putExtra(AccountManager.KEY_ACCOUNT_TYPE, account.type);
        setResult(RESULT_OK, result);
        finish();
    }
}
