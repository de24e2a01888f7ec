/*
 * Holds up to three string parts of one value, all starting null.
 */
package com.evrevo.util;

public class VCardStructuredField {

    public String primaryValue;
    public String secondaryValue;
    public String tertiaryValue;
}
