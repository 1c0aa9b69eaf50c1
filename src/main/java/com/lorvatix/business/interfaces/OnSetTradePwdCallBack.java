/*
 * Single-method callback that receives the password string once set.
 */
package com.lorvatix.business.interfaces;

public interface OnSetTradePwdCallBack {
    void onSetTradePwd(String password);
}
