/*
 * Single-method callback reporting whether a permission request was granted.
 */
package com.lorvatix.business.interfaces;

public interface OnPermissionCallback {

    void onCallback(boolean isGranted);
}
