/*
 * Stand-in for com.velnetor.rylib.JrmfClient of the red-packet (wallet) SDK, not served by a
 * registry. The wallet is a payment service, which this build does not have: intentWallet shows an
 * empty, unpaid wallet (balance 0.00) with no way to pay, top up or withdraw.
 */
package com.velnetor.rylib;

import android.app.Activity;
import android.app.AlertDialog;

public class JrmfClient {

    public static void intentWallet(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("钱包")
                .setMessage("余额：0.00 元\n\n钱包服务未开通，暂不支持充值、红包与支付。")
                .setPositiveButton("确定", null)
                .show();
    }
}
