/*
 * Mutable record of one property's value with its type, label, encoding and flags; the booleans
 * start false.
 */
package com.evrevo.util;

public class VCardProperty {

    public String group;
    public String type;
    public int index;
    public String value;
    public String label;
    public String encoding;
    public boolean primary;
    public boolean present;
}
