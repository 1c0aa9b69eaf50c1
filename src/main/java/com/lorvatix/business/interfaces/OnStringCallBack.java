/*
 * Single-method callback receiving a varargs list of strings, shaped like OnInputCaptchaCallBack.
 */
package com.lorvatix.business.interfaces;

public interface OnStringCallBack {
    void onCallBack(String... params);
}
