/*
 * Two-method callback contract for showing and cancelling a loading indicator.
 */
package com.lorvatix.business.interfaces;

public interface GlobalLoadingListener {

    void show();

    void cancel();
}
