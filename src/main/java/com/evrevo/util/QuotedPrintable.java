/*
 * Encodes bytes to quoted-printable text and decodes it back. encodeStream is the only encoder,
 * and encodeString wraps it for a String. decodeString passes its bytes through decodeBytes, which
 * rebuilds raw bytes, joins soft line breaks and trims trailing whitespace before hard breaks.
 * Malformed escapes are reported as VCardException. No state is kept between calls.
 */
package com.evrevo.util;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class QuotedPrintable {

    /**
     * Used by decodeBytes to write every hard line break.
     */
    private static final byte[]crlfBytes = "\r\n".getBytes();
    private static final byte[] softBreakBytes = "=\r\n".getBytes(); 
    /**
     * Uppercase digits, so escapes come out as, for example, =0A and =3D.
     */
    private static final byte[] hexDigits = {'0', '1', '2', '3', '4', '5',
                                             '6', '7', '8', '9', 'A', 'B',
                                             'C', 'D', 'E', 'F'};  
    
    /**
     * Reads in to end of stream and writes each byte either as itself or as an =HH escape. Returns
     * the number of encoded bytes produced. Line breaks are not kept as breaks: CR becomes =0D, LF
     * becomes =0A, and the buffer is written out after each.
     */
    public static long encodeStream(InputStream in, ByteArrayOutputStream out) throws IOException {
               
        int ascii = 0;
        byte b = 0, lastByte = 0;
        int lineLen = 0;
        long size = 0;               
        //last character was a space or tab
        boolean lastWasSpace = false;
        //number of nulls in a row
        int numNulls = 0;
        int k = 1;
        // The flush at the top of each pass keeps lineLen at 74 or less before a byte is handled.
        // The longest single step, a three-byte soft break plus =0A, then ends at exactly 80.
        byte[] tempBuffer = new byte[80];                
        while ((ascii = in.read()) != -1) {   
            //buffer is nearly full, flush it
            if (lineLen > 74) {                
                out.write(tempBuffer, 0, lineLen);
                lineLen = 0;
                lastByte = 0;
            }
            b = (byte)ascii;        
            // Null bytes are only counted here; each is written later as =00 once the next
            // non-null byte arrives.
            if (b == 0) {
                numNulls++;
                lastWasSpace = false;
                lastByte = b;
                continue;
            }
            if (numNulls > 0) {
                //encode the pending null bytes
                for (k = 1; k <= numNulls; k++) {
                    tempBuffer[lineLen++] = '=';
                    tempBuffer[lineLen++] = hexDigits[0];
                    tempBuffer[lineLen++] = hexDigits[0];
                    size += 3;
                    if (lineLen > 74) {
                        out.write(tempBuffer, 0, lineLen);
                        lineLen = 0;
                    }
                }            
                numNulls = 0;
                lastByte = 0;
            }
            // Printable ASCII other than space and the five listed punctuation characters goes out
            // unchanged. Bytes 128 to 255 are negative as a signed byte, fail b > ' ', and fall
            // through to the escape at the end.
            if (b > ' ' && b < 127 
                    && b != '=' && b != '(' 
                    && b != ')' && b != ';'
                    && b != ':') {                
                tempBuffer[lineLen++] = (byte)b;
                size++;
                lastWasSpace = false;
                lastByte = b;
                continue;
            }if (b == ' ' || b == '\t') {                
                tempBuffer[lineLen++] = (byte)b;
                size++;
                lastWasSpace = true;
                lastByte = b;
                continue;
            }else if (b == '\n' && lastByte == '\r') {                
                lastByte = 0;
                continue;
            }else if (b == '\n') {                
                // A soft break "=\r\n" goes before the =0A when the line ends in a space or tab,
                // or holds only a lone '.'. Example: "a \n" yields "a =\r\n=0A", counted as 1 + 1
                // + 3 + 3 = 8.
                if (lastWasSpace ||
                        (lastByte == '.' && 
                                lineLen == 1)) {                    
                    tempBuffer[lineLen++] = '=';
                    tempBuffer[lineLen++] = '\r';
                    tempBuffer[lineLen++] = '\n';
                    size += 3;
                }                
                tempBuffer[lineLen++] = '=';
                tempBuffer[lineLen++] = '0';
                tempBuffer[lineLen++] = 'A';
                lastWasSpace = false;
                size += 3;
                //at a line break always write        
                out.write(tempBuffer, 0, lineLen);
                lastByte = 0;
                lineLen = 0;
                continue;
            }else if (b == '\r') {                
                if (lastWasSpace ||
                        (lastByte == '.' && 
                                lineLen == 1)) {                    
                    tempBuffer[lineLen++] = '=';
                    tempBuffer[lineLen++] = '\r';
                    tempBuffer[lineLen++] = '\n';
                    size += 3;
                }
                tempBuffer[lineLen++] = '=';
                tempBuffer[lineLen++] = '0';
                tempBuffer[lineLen++] = 'D';
                lastWasSpace = false;
                size += 3;
                //at a line break always write                                                        
                out.write(tempBuffer, 0, lineLen);
                lastByte = 0;
                lineLen = 0;
                continue;
            }else if ((b >= ' ') &&
                    b != '=' &&
                    b < 127 &&
                    b != '('  && b != ')' &&
                    b != ';'  && b != ':') {
                tempBuffer[lineLen++] = (byte)b;  
                lastWasSpace = false;
                size++;
                lastByte = b;
                continue;
            }
            // Escapes everything else, high nibble first. Example: byte 0xE9 is -23; (b >>> 4) &
            // 0xf gives 0xE and b & 0xf gives 9, so "=E9" is written. '=' itself becomes "=3D".
            tempBuffer[lineLen++] = '=';
            tempBuffer[lineLen++] = hexDigits[(b >>> 4) & 0xf];
            tempBuffer[lineLen++] = hexDigits[b & 0xf];                                                                      
            size += 3;
            lastWasSpace = false;
            lastByte = b;
        }
        // Writes whatever remains of the last line.
        if (lineLen > 0) {
            out.write(tempBuffer, 0, lineLen);
        }        
        return size;
    }
    
    /**
     * Uses the platform default charset both to get the bytes and to build the result. An
     * IOException is only printed, and the output written so far is returned.
     */
    public static String encodeString(String s) {
        java.io.ByteArrayInputStream in = new java.io.ByteArrayInputStream(s.getBytes());
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        try {
            encodeStream(in, out);
        }catch(java.io.IOException ex) {
            ex.printStackTrace();
        }         
        return out.toString();
    }
    
    /**
     * Returns "" for null or empty input, since TextUtils.isEmpty covers both. Any exception while
     * decoding, runtime ones included, is rethrown as VCardException carrying its message.
     */
    public static String decodeString(String s) throws VCardException {
        String s1 = "";        
        if (TextUtils.isEmpty(s) == false) {
            try {
                s1 = new String(decodeBytes(s.getBytes()));
            }catch(Exception e) {
                throw new VCardException(e.getMessage());
            }
            
        }
        return s1;
    }
        
    protected static byte[] decodeBytes(byte[] value) throws VCardException {
        return decodeBytes(value, value.length);
    }
    
    /**
     * Decodes the first length bytes of value. =HH escapes with hex digits of either case become
     * single bytes. A '=' directly before CR, LF or CRLF is a soft break that joins the lines.
     * Every other CR, LF or CRLF becomes CRLF, with the spaces and tabs before it removed.
     */
    protected static byte[] decodeBytes(byte[] value, int length) throws VCardException {
        
        if (value == null || length < 0 || length > value.length) {
            throw new VCardException("Error: Bad parameter");
        }               
        // A lone CR or LF grows to two bytes and nothing else grows, so twice the input length
        // bounds the output.
        byte[] tmp = new byte[length * 2 + 1];
        int lineLen = 0;      
        //output length up to the last non-whitespace byte
        int lastNonSpace = 0;
        byte[] crlf = crlfBytes;            
        int i = 0;
        byte b = 0;
        int ch1, ch2;
        for (i = 0; i < length;) {
            b = value[i++];
            if (b == '=') {
                // A '=' as the last byte ends decoding and keeps any whitespace before it.
                if (i >= length) {
                    lastNonSpace = lineLen;
                    break;
                }
                b = value[i];
                if (b == 0x0A || b == 0x0D) {
                    i++;
                    // Consumes the LF of a CRLF pair after '=', so the soft break takes the whole
                    // pair.
                    if (value[i - 1] == 0x0D && i < length && value[i] == 0x0A) {
                        i++;
                    }
                    // Marks everything decoded so far as kept, so spaces before a soft break
                    // survive the next hard-break trim.
                    lastNonSpace = lineLen;
                    continue;                    
                }else {
                    // Two bytes must follow '='; example: input ending in "=4" throws here.
                    if (i + 1 >= length) {
                        throw new VCardException(new String(value, i - 1, length - i + 1) + 
                                "is an invalid code");
                    }
                    ch1 = Character.digit((char)value[i++], 16);
                    ch2 = Character.digit((char)value[i++], 16); 
                    // Character.digit returns -1 for a non-hex char, and OR-ing two ints is
                    // negative if either is. Example: "=4a" gives 4 and 10, so 0x4A is stored.
                    if ((ch1 | ch2) < 0) {
                        throw new VCardException(new String(value, i - 3, 3) + 
                                "is an invalid code");
                    }
                    tmp[lineLen++] = (byte)((ch1 << 4) | ch2);
                    // An escaped space such as =20 moves lastNonSpace past itself, so it is never
                    // trimmed at a line break.
                    lastNonSpace = lineLen;
                }              
                continue;
            }
            //at a hard line break, drop trailing whitespace
            if (b == 0x0A || b == 0x0D) {
                if (value[i - 1] == 0x0D && i < length && value[i] == 0x0A) {
                    i++;
                }
                // Cuts the line back to its last non-whitespace byte before appending CRLF;
                // example: "ab  \nc" decodes to "ab\r\nc".
                lineLen = lastNonSpace;
                for (int j = 0; j < crlf.length; j++, lineLen++) {
                    tmp[lineLen] = (byte)crlf[j]; 
                }                
                lastNonSpace = lineLen;
                continue;
            }
            tmp[lineLen++] = (byte)b;                 
            if (b != ' ' && b != '\t') {                
                lastNonSpace = lineLen;
            }                        
        }
        // Copies out exactly the lineLen decoded bytes.
        byte[]toReturn = new byte[lineLen];
        for (int j = 0; j < lineLen; j++) {
            toReturn[j] = (byte)tmp[j];
        }
        return toReturn;
    } 
    
   
}
