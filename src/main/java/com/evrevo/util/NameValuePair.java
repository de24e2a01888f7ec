/*
 * Simple mutable holder pairing one name string with one value string.
 */
package com.evrevo.util;

public class NameValuePair {
    public String name;
    public String value;
}
