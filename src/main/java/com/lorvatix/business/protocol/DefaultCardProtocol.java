package com.lorvatix.business.protocol;

/**
 * The member's default bank card; bankCardId is null when none is set.
 */
public class DefaultCardProtocol {
    public String bankCardId;
}
