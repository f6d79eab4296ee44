package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for the Alipay pay SDK (billing can't be had here). It never takes money: every
 * payment answers "6001", the user left without paying. "9000" would mean paid.
 */
public class PayTask {

    public PayTask(Activity activity) {
    }

    /** Runs the payment for the order and answers its result status; call it off the main thread. */
    public String pay(String orderInfo) {
        return "6001";
    }
}
