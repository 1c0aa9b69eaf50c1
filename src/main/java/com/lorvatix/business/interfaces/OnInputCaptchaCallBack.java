/*
 * Single-method callback that receives any number of string arguments.
 */
package com.lorvatix.business.interfaces;

public interface OnInputCaptchaCallBack {
    void onCallBack(String... params);
}
