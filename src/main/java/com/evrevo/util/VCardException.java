/*
 * Checked IOException subtype, with an optional message, that QuotedPrintable uses to report
 * decoding errors.
 */
package com.evrevo.util;

import java.io.IOException;

public class VCardException extends IOException {
    
    public VCardException() {}
    
    public VCardException(String s) {
        super(s);
    }
}
