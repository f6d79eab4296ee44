package com.tencent.mm.sdk;

import android.content.Context;

/**
 * Stand-in for the WeChat pay SDK (billing can't be had here). It never takes money: every
 * payment answers -2, the user left without paying. 0 would mean paid.
 */
public class WXPayApi {

    public WXPayApi(Context context, String appId) {
    }

    /** Sends the prepaid order to WeChat and answers its result code. */
    public int pay(String partnerId, String prepayId, String nonceStr, String timeStamp, String sign) {
        return -2;
    }
}
