package com.evrevo.util;

/**
 * The account a card belongs to, with the account icon as folded base64 text.
 */
public class CardAccount {
    public String name;
    public String type;
    public String icon;
}
