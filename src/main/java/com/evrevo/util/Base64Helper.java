/*
 * Base64 encoding and decoding are delegated to the Apache Commons Codec Base64 class, which is
 * looked up by reflection at run time. Before decoding, the input is filtered. A static table maps
 * the Base64 alphabet to 6-bit values, and isBase64Char uses it only to decide which input bytes
 * to keep; the library does the conversion itself. Both public methods print any failure and
 * return null instead of throwing.
 */
package com.evrevo.util;

import java.lang.reflect.Method;

public class Base64Helper {

    private static byte[] decodeTable;
    
    static {
        // Size 255 covers every non-negative byte value (0 to 127) that isBase64Char can index,
        // and every entry starts at -1, meaning not in the alphabet.
        decodeTable = new byte[255];
        for (int i = 0; i < 255; i++) {
            decodeTable[i] = -1;
        }
        // Example: 'C' maps to 2, 'c' to 26 + 2 = 28, and '2' to 52 + 2 = 54.
        for (int i = 'Z'; i >= 'A'; i--) {
            decodeTable[i] = (byte)(i - 'A');
        }
        for (int i = 'z'; i >= 'a'; i--) {
            decodeTable[i] = (byte)(i - 'a' + 26);
        }
        for (int i = '9'; i >= '0'; i--) {
            decodeTable[i] = (byte)(i - '0' + 52);
        }
        decodeTable['+'] = 62;
        decodeTable['/'] = 63;
    }
    
    private static boolean isBase64Char(byte value) {
        // Negative bytes (128 to 255 unsigned) are rejected before the lookup, so the table is
        // never indexed with a negative value; '=' is kept although it has no table value.
        if (value == '=' || (value >= 0 && decodeTable[value] != -1)) {
            return true;
        }
        return false;
    }
    
    public static byte[] encodeBase64(byte[]value) {
        byte[] encoded = null;
        try {
            // Because the class is found by name, this compiles without the codec library; if it
            // is absent, the exception is caught and null is returned.
            Class c = Class.forName("org.apache.commons.codec.binary.Base64");
            Method m = c.getMethod("encodeBase64", new Class[]{byte[].class});            
            // The first argument to invoke is ignored for a static method.
            encoded = (byte[])m.invoke(c, new Object[]{value});            
        }catch(Exception e) {
            e.printStackTrace();
        }        
        return encoded;
    }
    
    public static byte[] decodeBase64(byte[]value) {
        byte[] decoded = null;
        try {
            Class c = Class.forName("org.apache.commons.codec.binary.Base64");
            Class[] params = new Class[]{byte[].class};
            Method m = c.getMethod("decodeBase64", params);           
            // Spaces, line breaks and other bytes outside the alphabet and '=' are dropped; temp
            // keeps the full input length, so slots after newLen stay zero.
            byte[] temp = new byte[value.length];
            int newLen = 0;
            for (int i = 0; i < value.length; i++) {
                if (isBase64Char(value[i])) {
                    temp[newLen++] = value[i];
                }
            }
            //when the input length is a multiple of 4, count the '=' characters
            //among the last four kept characters
            int numPadding = 0;
            if (temp.length % 4 == 0 && newLen >= 4) {
                for (int i = 0; i < 4; i++) {
                    if (temp[newLen - (i + 1)] == '=') {
                        numPadding++;
                    }
                }
            }
            //if all four are padding, blank them out before decoding
            if (numPadding == 4) {                
                temp[newLen - 1] = 0;
                temp[newLen - 2] = 0;
                temp[newLen - 3] = 0;
                temp[newLen - 4] = 0;
            }            
            decoded = (byte[])m.invoke(c, new Object[]{temp});            
        }catch(Exception e) {
            e.printStackTrace();
        }      
        return decoded;
    }    
}
