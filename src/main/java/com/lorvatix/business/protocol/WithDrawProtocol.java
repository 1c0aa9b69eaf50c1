package com.lorvatix.business.protocol;

/**
 * A withdrawal order waiting for its SMS confirmation (pay/confirm).
 */
public class WithDrawProtocol {
    public String bizOrderNo;
    public String tradeNo;
}
