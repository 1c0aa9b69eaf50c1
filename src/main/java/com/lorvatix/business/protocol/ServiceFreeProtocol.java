package com.lorvatix.business.protocol;

/**
 * The withdrawal fee rate.
 */
public class ServiceFreeProtocol {
    public double rate;
}
