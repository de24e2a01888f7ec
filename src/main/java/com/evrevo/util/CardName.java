package com.evrevo.util;

/**
 * The parts of a card's N property. present is set once an N line has been read or the parts have
 * been filled for writing.
 */
public class CardName {
    public boolean present;
    public String familyName;
    public String givenName;
    public String middleName;
    public String prefix;
    public String suffix;
}
