package com.lorvatix.business.protocol;

/**
 * The answer of a card binding's first step: the bank, the card type (a number as text) and the
 * trace number its confirmation sends back.
 */
public class BindCardCaptchaProtocol {
    public String bankName;
    public String cardType;
    public String tranceNum;
}
