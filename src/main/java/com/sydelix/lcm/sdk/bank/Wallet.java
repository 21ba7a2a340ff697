package com.sydelix.lcm.sdk.bank;

import android.app.Activity;

import com.sydelix.lcm.sdk.LCMError;

/**
 * The user's virtual currency as the server counts it: the paid balance, bought in the store, and
 * the free balance, given by the game.
 */
public class Wallet {

    private int paidBalance;
    private int freeBalance;
    private String currency;

    /**
     * The callback of {@link Wallet#getCurrentBalance}: the wallet, or null and the error.
     */
    public interface WalletCallback {
        void onComplete(Wallet wallet, LCMError error);
    }

    /**
     * The callback of {@link Wallet#isShowBalance}: the wallet and whether the game shows it, or
     * null, false and the error.
     */
    public interface OnShowBalanceCallback {
        void onComplete(Wallet wallet, boolean isShow, LCMError error);
    }

    public Wallet(int paidBalance, int freeBalance, String currency) {
        this.paidBalance = paidBalance;
        this.freeBalance = freeBalance;
        this.currency = currency;
    }

    public int getPaidBalance() {
        return paidBalance;
    }

    public int getFreeBalance() {
        return freeBalance;
    }

    public String getCurrency() {
        return currency;
    }

    /**
     * Asks the server for the current user's balance.
     */
    public static void getCurrentBalance(Activity activity, WalletCallback callback) {
        LCMBankTask.getInstance(activity).getCurrentBalance(callback);
    }

    /**
     * Asks the server whether the balance is to be shown to the current user.
     */
    public static void isShowBalance(Activity activity, OnShowBalanceCallback callback) {
        LCMBankTask.getInstance(activity).getBalanceInfo(callback);
    }
}
