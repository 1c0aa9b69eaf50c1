package com.lorvatix.business.protocol;

/**
 * A card number's type by its BIN: 1 is a debit card.
 */
public class CardTypeProtocol {
    public int cardType;
}
