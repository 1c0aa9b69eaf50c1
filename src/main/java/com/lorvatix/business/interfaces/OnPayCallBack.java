/*
 * Single-method callback invoked with a password string to start payment.
 */
package com.lorvatix.business.interfaces;

public interface OnPayCallBack {
    void onStartPay(String pwd);
}
