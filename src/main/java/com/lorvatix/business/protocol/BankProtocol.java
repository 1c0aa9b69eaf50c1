/*
 * Pairs an account string with an integer type, both set by the constructor.
 */
package com.lorvatix.business.protocol;

public class BankProtocol {

    public String account;
    public int type;

    public BankProtocol(String account, int type) {
        this.account = account;
        this.type = type;
    }

}
