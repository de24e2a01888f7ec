/*
 * Names the two vCard versions this code distinguishes, 2.1 and 3.0.
 */
package com.evrevo.util;

public enum VCardVersion {
    VCARD_V21, VCARD_V30
}
