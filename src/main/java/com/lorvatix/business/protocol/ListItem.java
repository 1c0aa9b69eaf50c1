/*
 * Holds one text string, set by the constructor.
 */
package com.lorvatix.business.protocol;

public class ListItem {
    public String text;

    public ListItem(String text) {
        this.text = text;
    }
}
