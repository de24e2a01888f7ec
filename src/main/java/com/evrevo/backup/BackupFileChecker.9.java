/*
 * Parses one binary record into a fixed sequence of text slots separated by "\r\r\r\n". parseFrame
 * copies the input and then tests the front of that copy against a long list of four-byte tags,
 * always in the same order. Each matched field is decoded and then removed by shifting the rest of
 * the copy down to offset zero, so the next test again reads the front. Every slot is written
 * whether or not its tag was found, which keeps each value at a stable position for whoever splits
 * the string. checkLength checks every length read from the data before it sizes or bounds an
 * array copy.
 */
package com.evrevo.backup;
import android.text.TextUtils;
import com.evrevo.util.Marker;
import com.evrevo.xml.BackupAppTable;
import java.io.UnsupportedEncodingException;

/**
 * Holds the tag constants that parseFrame matches, plus a few package-level static fields. Every
 * member is static, so no instance is ever needed.
 */
public class BackupFileChecker implements Marker, BackupAppTable {    
    /**
     * Each constant is a four-byte marker compared byte by byte with the front of the remaining
     * frame, and a match decides how many bytes follow. TEXT tags carry a 4-byte length, a 2-byte
     * id and length minus 2 text bytes. INT tags and PREFIX_INT_TAG carry a 4-byte value. BYTE
     * tags and magicBytes carry one byte. RAW tags carry a 4-byte length and then that many text
     * bytes. LIST_TAG carries a counted list of entries.
     */
    public static final byte[] TEXT_TAG_1 = {
            (byte)0x81, (byte)0x01, (byte)0x12, (byte)0x02
    };
    public static final byte[] TEXT_TAG_2 = {
            (byte)0x81, (byte)0x01, (byte)0x12, (byte)0x03
    };
    public static final byte[] BYTE_TAG_1 = {
            (byte)0x81, (byte)0x02, (byte)0x03, (byte)0x01
    };
    public static final byte[] TEXT_TAG_3 = {
            (byte)0x81, (byte)0x01, (byte)0x12, (byte)0x07
    }; 
    public static final byte[] TEXT_TAG_4 = {
            (byte)0x81, (byte)0x01, (byte)0x12, (byte)0x10
    };
    public static final byte[] TEXT_TAG_5 = {
            (byte)0x81, (byte)0x01, (byte)0x11, (byte)0x01
    };
    public static final byte[] RAW_TEXT_TAG = {
            (byte)0x81, (byte)0x00, (byte)0x02, (byte)0x20
    };
    public static final byte[] TEXT_TAG_6 = {
            (byte)0x81, (byte)0x01, (byte)0x11, (byte)0x02
    };
    public static final byte[] RAW_TAG_2 = {
            (byte)0x81, (byte)0x00, (byte)0x12, (byte)0x0a
    };
    public static final byte[] BYTE_TAG_2 = {
            (byte)0x81, (byte)0x02, (byte)0x02, (byte)0x0e
    };
    public static final byte[] INT_TAG_1 = {
            (byte)0x81, (byte)0x08, (byte)0x03, (byte)0x02
    };
    public static final byte[] TEXT_TAG_7 = {
            (byte)0x81, (byte)0x01, (byte)0x02, (byte)0x05
    };
    public static final byte[] PREFIX_INT_TAG = {
            (byte)0x81, (byte)0x08, (byte)0x02, (byte)0x02
    };
    public static final byte[] INT_TAG_2 = {
            (byte)0x81, (byte)0x08, (byte)0x03, (byte)0x03
    };
    public static final byte[] TEXT_TAG_8 = {
            (byte)0x81, (byte)0x01, (byte)0x02, (byte)0x01
    };
    public static final byte[] BYTE_TAG_3 = {
            (byte)0x81, (byte)0x02, (byte)0x03, (byte)0x02
    };
    public static final byte[] INT_TAG_3 = {
            (byte)0x81, (byte)0x08, (byte)0x02, (byte)0x14
    };
    public static final byte[] LIST_TAG = {
            (byte)0x81, (byte)0x00, (byte)0x02, (byte)0x16
    };
    public static final byte[] BYTE_TAG_4 = {
            (byte)0x81, (byte)0x02, (byte)0x02, (byte)0x0f
    };
    public static final byte[] BYTE_TAG_5 = {
            (byte)0x81, (byte)0x02, (byte)0x02, (byte)0x01
    };
    public static final byte[] BYTE_TAG_6 = {
            (byte)0x81, (byte)0x02, (byte)0x02, (byte)0x10
    };
    public static final byte[] BYTE_TAG_7 = {
            (byte)0x81, (byte)0x02, (byte)0x02, (byte)0x0d
    };
    public static final byte[] BYTE_TAG_8 = {
            (byte)0x81, (byte)0x02, (byte)0x02, (byte)0x0c
    };
    public static final byte[] INT_TAG_4 = {
            (byte)0x81, (byte)0x08, (byte)0x02, (byte)0x10
    };
    public static final byte[] magicBytes = {
            (byte)0x81, (byte)0x08, (byte)0x03, (byte)0x04
    }; 
    public static final byte[] BYTE_TAG_10 = {
            (byte)0x81, (byte)0x02, (byte)0x03, (byte)0x05
    }; 
    public static final byte[] BYTE_TAG_11 = {
            (byte)0x81, (byte)0x02, (byte)0x03, (byte)0x06
    };
    public static final byte[] INT_TAG_5 = {
            (byte)0x81, (byte)0x08, (byte)0x03, (byte)0x00
    };
    public static final byte[] BYTE_TAG_12 = {
            (byte)0x81, (byte)0x02, (byte)0x02, (byte)0x18
    };
    public static final byte[] TEXT_TAG_9 = {
            (byte)0x81, (byte)0x01, (byte)0x02, (byte)0x04
    };
    public static final byte[] INT_TAG_6 = {
            (byte)0x81, (byte)0x08, (byte)0x03, (byte)0x06
    };
    public static final byte[] INT_TAG_7 = {
            (byte)0x81, (byte)0x08, (byte)0x02, (byte)0x09
    };
    public static final byte[] TEXT_TAG_10 = {
            (byte)0x81, (byte)0x01, (byte)0x02, (byte)0x06
    };
    public static final byte[] TEXT_TAG_11 = {
            (byte)0x81, (byte)0x01, (byte)0x02, (byte)0x03
    };
    
    static String pendingPath = null;
    static int contactCount = 0;
    static int resultCode = 0;
    static String pendingPath2 = null;
    
    // Reads the tagged fields of one record in a fixed order and joins them with "\r\r\r\n";
    // a tag that is absent leaves its field empty.
    public static String parseFrame(byte[] frame, int frameCount) {
        // Scratch buffers shared by every field below. byteTempSize receives both 4-byte lengths
        // and 4-byte values, byteTempFlag receives the single byte of BYTE fields, and byteTempId
        // receives the 2-byte id that TEXT fields carry before their text.
        byte[] byteTempFlag = new byte[1];
        byte[] byteTempStatus = new byte[2];
        byte[] byteTempSize = new byte[4];
        byte[] byteTempSize2 = new byte[4];
        byte[] byteTempId = new byte[2];
        // Throws IndexOutOfBoundsException when frameCount is negative or larger than the array,
        // before frameCount is used as a copy length. A frameCount below 4 passes here but then
        // fails at the first tag test with an array index exception.
        checkLength(frameCount, 0, frame.length);
        // Works on a copy of exactly frameCount bytes. The repeated in-place shifting therefore
        // never alters the caller's array, and every shift length computed from frameCount fits
        // this buffer.
        byte[] byteResultFrame = new byte[frameCount];
        System.arraycopy(frame, 0, byteResultFrame, 0, frameCount);

        // The output always starts with a constant "0" slot and ends with another one, so the
        // parsed fields sit between two fixed markers when the string is split on "\r\r\r\n".
        String resultString2 = String.valueOf(0);
        resultString2 += "\r\r\r\n";

        // Fixed-size field made of the tag and a 4-byte value, 8 bytes in all. When the tag is
        // absent nothing is consumed and only the separator below is written, which leaves an
        // empty slot.
        if (byteResultFrame[0] == PREFIX_INT_TAG[0] 
                    && byteResultFrame[1] == PREFIX_INT_TAG[1] 
                    && byteResultFrame[2] == PREFIX_INT_TAG[2] 
                    && byteResultFrame[3] == PREFIX_INT_TAG[3]) {
                System.arraycopy(byteResultFrame, 4, byteTempSize, 0, 4);
                int sizeByte = bytesToInt(byteTempSize);
                int tempSize = frameCount - 8;
                resultString2 += String.valueOf(sizeByte);
                // Moving the bytes after the field to index 0 makes the next tag test read the
                // following field. System.arraycopy handles overlapping ranges as if through a
                // temporary array, so moving data within one buffer is correct. A frameCount below
                // 8 makes the length negative, and arraycopy then throws
                // IndexOutOfBoundsException.
                System.arraycopy(byteResultFrame, 8, byteResultFrame, 0, tempSize);
            }
        resultString2 += "\r\r\r\n";

        // TEXT layout: the tag sits at 0-3, the length at 4-7, a 2-byte id at 8-9, and the text
        // starts at 10. The length covers the id plus the text, so the whole field spans length +
        // 8 bytes.
        if (byteResultFrame[0] == TEXT_TAG_9[0] 
                && byteResultFrame[1] == TEXT_TAG_9[1] 
                && byteResultFrame[2] == TEXT_TAG_9[2] 
                && byteResultFrame[3] == TEXT_TAG_9[3]) {
            System.arraycopy(byteResultFrame, 4, byteTempSize, 0, 4);
            System.arraycopy(byteResultFrame, 8, byteTempId, 0, 2);
            // The length must be at least 2 to cover the id and at most frameCount - 8 so the
            // field fits the buffer; otherwise checkLength throws. Example: a length of 7 gives 5
            // text bytes at offsets 10 to 14, and the next field starts at 15.
            int sizeByte = checkLength(bytesToInt(byteTempSize), 2, frameCount - 8);
            byte[] tempStr = new byte[sizeByte - 2];
            System.arraycopy(byteResultFrame, 10, tempStr, 0, sizeByte - 2);
            // This is the number of bytes left after the field is removed. The upper bound checked
            // above keeps it from going negative.
            int tempSize = frameCount - (sizeByte + 4 + 4);
            String result = "";
            try {
                // ISO-8859-1 maps each byte to exactly one char, so the string has one char per
                // text byte. Every Java platform must support this charset, so the catch is not
                // expected to run; if it did, the slot would stay empty.
                result = new String(tempStr,"ISO-8859-1");
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
            // Surrounding whitespace is trimmed from non-empty text, and an empty decode is
            // appended unchanged.
            resultString2 += (!TextUtils.isEmpty(result) ? result.trim() : result);
            // Drops the whole field, tag and header included, which is sizeByte + 8 bytes, by
            // moving everything after it forward.
            System.arraycopy(byteResultFrame, (sizeByte + 4 + 4), byteResultFrame, 0, tempSize);
        }
        resultString2 += "\r\r\r\n";

        // Same TEXT layout, bounds and shifting as the field above.
        if (byteResultFrame[0] == TEXT_TAG_7[0] 
                && byteResultFrame[1] == TEXT_TAG_7[1] 
                && byteResultFrame[2] == TEXT_TAG_7[2] 
                && byteResultFrame[3] == TEXT_TAG_7[3]) {
            System.arraycopy(byteResultFrame, 4, byteTempSize, 0, 4);
            System.arraycopy(byteResultFrame, 8, byteTempId, 0, 2);
            int sizeByte = checkLength(bytesToInt(byteTempSize), 2, frameCount - 8);
            byte[] tempStr = new byte[sizeByte - 2];
            System.arraycopy(byteResultFrame, 10, tempStr, 0, sizeByte - 2);
            int tempSize = frameCount - (sizeByte + 4 + 4);
            String result = "";
            try {
                result = new String(tempStr,"ISO-8859-1");
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
            resultString2 += result.trim();
            System.arraycopy(byteResultFrame, (sizeByte + 4 + 4), byteResultFrame, 0, tempSize);
        }
        resultString2 += "\r\r\r\n";

        // Same TEXT handling, except the remaining length is computed after decoding. The order
        // does not matter, because decoding reads only the separate textTagBytes copy.
        if (byteResultFrame[0] == TEXT_TAG_10[0] && byteResultFrame[1] == TEXT_TAG_10[1]
                && byteResultFrame[2] == TEXT_TAG_10[2]
                && byteResultFrame[3] == TEXT_TAG_10[3]) {
            System.arraycopy(byteResultFrame, 4, byteTempSize, 0, 4);
            System.arraycopy(byteResultFrame, 8, byteTempId, 0, 2);
            int textTagBytesLength = checkLength(bytesToInt(byteTempSize), 2, frameCount - 8);

            byte[] textTagBytes = new byte[textTagBytesLength - 2];
            System.arraycopy(byteResultFrame, 10, textTagBytes, 0, textTagBytesLength - 2);
            String result = "";
            try {
                result = new String(textTagBytes,"ISO-8859-1");
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
            resultString2 += result.trim();
            int newFrameCount = frameCount - (textTagBytesLength + 4 + 4);

            System.arraycopy(byteResultFrame, (textTagBytesLength + 4 + 4), byteResultFrame, 0, newFrameCount);
        }
        resultString2 += "\r\r\r\n";

        // INT field like the first one: it consumes 8 bytes and writes the 4-byte value, converted
        // by bytesToInt, as a decimal string.
        if (byteResultFrame[0] == INT_TAG_7[0] 
                && byteResultFrame[1] == INT_TAG_7[1] 
                && byteResultFrame[2] == INT_TAG_7[2] 
                && byteResultFrame[3] == INT_TAG_7[3]) {
            System.arraycopy(byteResultFrame, 4, byteTempSize, 0, 4);
            int sizeTag = bytesToInt(byteTempSize);
            int tempSize = frameCount - 8;
            resultString2 += String.valueOf(sizeTag);
            System.arraycopy(byteResultFrame, 8, byteResultFrame, 0, tempSize);
        }
        resultString2 += "\r\r\r\n";

        // BYTE layout: the tag plus one value byte, 5 bytes in all. bytesToInt converts the
        // one-element array and the result is written in decimal.
        if (byteResultFrame[0] == BYTE_TAG_8[0] 
                && byteResultFrame[1] == BYTE_TAG_8[1] 
                && byteResultFrame[2] == BYTE_TAG_8[2] 
                && byteResultFrame[3] == BYTE_TAG_8[3]) {
            System.arraycopy(byteResultFrame, 4, byteTempFlag, 0, 1);
            int sizeByte = bytesToInt(byteTempFlag);
            // A frameCount below 5 makes this shift length negative, and System.arraycopy throws.
            int tempSize = frameCount - 5;
            resultString2 += String.valueOf(sizeByte);
            System.arraycopy(byteResultFrame, 5, byteResultFrame, 0, tempSize);
        }
        resultString2 += "\r\r\r\n";

        // INT field, 8 bytes consumed.
        if (byteResultFrame[0] == INT_TAG_5[0] 
                && byteResultFrame[1] == INT_TAG_5[1] 
                && byteResultFrame[2] == INT_TAG_5[2] 
                && byteResultFrame[3] == INT_TAG_5[3]) { 
            System.arraycopy(byteResultFrame, 4, byteTempSize, 0, 4);
            int sizeByte = bytesToInt(byteTempSize);
            int tempSize = frameCount - 8;

            resultString2 += String.valueOf(sizeByte);
            System.arraycopy(byteResultFrame, 8, byteResultFrame, 0, tempSize);
        }
        resultString2 += "\r\r\r\n";

        // BYTE field, 5 bytes consumed.
        if (byteResultFrame[0] == BYTE_TAG_1[0] 
                && byteResultFrame[1] == BYTE_TAG_1[1] 
                && byteResultFrame[2] == BYTE_TAG_1[2] 
                && byteResultFrame[3] == BYTE_TAG_1[3]) {
            System.arraycopy(byteResultFrame, 4, byteTempFlag, 0, 1);
            int sizeFlag = bytesToInt(byteTempFlag);
            int tempSize = frameCount - 5;
            resultString2 += String.valueOf(sizeFlag);
            System.arraycopy(byteResultFrame, 5, byteResultFrame, 0, tempSize);
        }
        resultString2 += "\r\r\r\n";

        // RAW layout: the tag, a 4-byte length, then exactly that many text bytes with no id. A
        // length of 0 is allowed; it gives an empty slot but still consumes the 8 header bytes.
        if (byteResultFrame[0] == RAW_TEXT_TAG[0] 
                && byteResultFrame[1] == RAW_TEXT_TAG[1] 
                && byteResultFrame[2] == RAW_TEXT_TAG[2] 
                && byteResultFrame[3] == RAW_TEXT_TAG[3]) {
            System.arraycopy(byteResultFrame, 4, byteTempSize, 0, 4);
            // The bound frameCount - 8 keeps offsets 8 through 8 + length inside the buffer.
            // Example: a length of 3 puts the text at offsets 8 to 10, and the next field starts
            // at 11.
            int sizeByte = checkLength(bytesToInt(byteTempSize), 0, frameCount - 8);
            byte[] byteTempSubject = new byte[sizeByte];
            System.arraycopy(byteResultFrame, 8, byteTempSubject, 0, sizeByte);
            int tempSize = frameCount - (sizeByte + 4 + 4);
            String result = "";
            try {
                result = new String(byteTempSubject,"ISO-8859-1");
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
            resultString2 += result.trim();
            System.arraycopy(byteResultFrame, (sizeByte + 4 + 4), byteResultFrame, 0, tempSize);
        }
        resultString2 += "\r\r\r\n";
        
        // List: total length, entry count, then per entry a length, two 2-byte ids and the text
        String listTagString = "";
        // The list fills two slots. The first holds the per-entry text lengths joined by ";", and
        // the second holds all entry texts concatenated with no separator, so only the lengths let
        // a reader split the second slot. Example: entries "ab" and "xyz" give "2;3" and then
        // "abxyz".
        if (byteResultFrame[0] == LIST_TAG[0] 
                && byteResultFrame[1] == LIST_TAG[1] 
                && byteResultFrame[2] == LIST_TAG[2] 
                && byteResultFrame[3] == LIST_TAG[3]) {
            System.arraycopy(byteResultFrame, 4, byteTempSize, 0, 4);
            bytesToInt(byteTempSize);

            String resultString3 = "";
            // The list header is 12 bytes: the tag, a 4-byte total length and a 4-byte entry
            // count. tempSize is what remains after that header.
            int tempSize = frameCount - 12;
            System.arraycopy(byteResultFrame, 8, byteTempSize, 0, 4);
            // This local variable shadows the static field contactCount, so the static value is
            // not changed here.
            int contactCount = bytesToInt(byteTempSize);
            // Each entry needs at least 8 bytes (a 4-byte length and two 2-byte ids), so a count
            // above the remaining bytes divided by 8 cannot fit and is rejected before any entry
            // is read. Example: 40 remaining bytes allow at most 5 entries.
            if (contactCount > tempSize / 8) {
                throw new IndexOutOfBoundsException("count " + contactCount + " out of range");
            }
            // Drops the 12-byte header so the first entry starts at index 0.
            System.arraycopy(byteResultFrame, 12, byteResultFrame, 0, tempSize);

            for (int contactIndex = 0; contactIndex < contactCount; contactIndex++) {
                System.arraycopy(byteResultFrame, 0, byteTempSize, 0, 4);
                // Entry layout: a 4-byte length, two 2-byte ids at 4-7, and text from 8. The
                // length counts the ids and the text, so it must be at least 4, and it is bounded
                // by frameCount - 4.
                int entryLength = checkLength(bytesToInt(byteTempSize), 4, frameCount - 4);
                // Example: an entryLength of 9 gives 5 text bytes at offsets 8 to 12, and the next
                // entry begins at 13.
                int smsLength = entryLength - 2 - 2;
                listTagString += String.valueOf(smsLength);
                // The semicolon goes only between entries, so n entries produce n - 1 semicolons.
                if ((contactIndex + 1) < contactCount) {
                    listTagString += ";";
                }
                System.arraycopy(byteResultFrame, 4, byteTempId, 0, 2);
                System.arraycopy(byteResultFrame, 6, byteTempId, 0, 2);

                byte[] byteTempSms = new byte[smsLength];
                // Because entryLength is at most frameCount - 4, offset 8 plus smsLength is at
                // most frameCount, so this copy stays inside the buffer.
                System.arraycopy(byteResultFrame, 8, byteTempSms, 0, smsLength);
                // The decoded text replaces this initial value. Only if decoding threw would the
                // length digits be appended to the text slot instead.
                String result = String.valueOf(smsLength);
                try {
                    result = new String(byteTempSms, "ISO-8859-1");
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                }
                resultString3 += result;
                // Removing entryLength + 4 bytes (the length word plus its contents) moves the
                // next entry, or the field after the list, to index 0.
                tempSize = frameCount - (entryLength + 4);
                System.arraycopy(byteResultFrame, (entryLength + 4), byteResultFrame, 0, tempSize);
            }
            listTagString = listTagString.trim();
            resultString2 += listTagString;
            resultString2 += "\r\r\r\n";
            resultString2 += resultString3;
        }

        // When the list tag is absent, this adds the separator the list branch would have written
        // between its two slots, so both list slots still appear in the output.
        if (TextUtils.isEmpty(listTagString)) {
            resultString2 += "\r\r\r\n";
        }
        resultString2 += "\r\r\r\n";

        // The TEXT fields that follow all use the same length, id and text layout and the same
        // bounds as the earlier ones.
        if (byteResultFrame[0] == TEXT_TAG_5[0] 
                && byteResultFrame[1] == TEXT_TAG_5[1] 
                && byteResultFrame[2] == TEXT_TAG_5[2] 
                && byteResultFrame[3] == TEXT_TAG_5[3]) {
            System.arraycopy(byteResultFrame, 4, byteTempSize, 0, 4);
            System.arraycopy(byteResultFrame, 8, byteTempId, 0, 2);
            int sizeByte = checkLength(bytesToInt(byteTempSize), 2, frameCount - 8);
            byte[] byteTempAllDay = new byte[sizeByte - 2];
            System.arraycopy(byteResultFrame, 10, byteTempAllDay, 0, sizeByte - 2);
            int tempSize = frameCount - (sizeByte + 4 + 4);
            String result = "";
            try {
                result = new String(byteTempAllDay, "ISO-8859-1");
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
            resultString2 += result.trim();
            System.arraycopy(byteResultFrame, (sizeByte + 4 + 4), byteResultFrame, 0, tempSize);
        }
        resultString2 += "\r\r\r\n";

        if (byteResultFrame[0] == TEXT_TAG_6[0] 
                && byteResultFrame[1] == TEXT_TAG_6[1] 
                && byteResultFrame[2] == TEXT_TAG_6[2] 
                && byteResultFrame[3] == TEXT_TAG_6[3]) {
            System.arraycopy(byteResultFrame, 4, byteTempSize, 0, 4);
            System.arraycopy(byteResultFrame, 8, byteTempId, 0, 2);
            int sizeByte = checkLength(bytesToInt(byteTempSize), 2, frameCount - 8);
            byte[] byteTempReminderTime = new byte[sizeByte - 2];
            System.arraycopy(byteResultFrame, 10, byteTempReminderTime, 0, sizeByte - 2);
            int tempSize = frameCount - (sizeByte + 4 + 4);
            String result = "";
            try {
                result = new String(byteTempReminderTime, "ISO-8859-1");
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
            resultString2 += result.trim();
            System.arraycopy(byteResultFrame, (sizeByte + 4 + 4), byteResultFrame, 0, tempSize);
        }
        resultString2 += "\r\r\r\n";

        if (byteResultFrame[0] == TEXT_TAG_1[0] 
                && byteResultFrame[1] == TEXT_TAG_1[1] 
                && byteResultFrame[2] == TEXT_TAG_1[2] 
                && byteResultFrame[3] == TEXT_TAG_1[3]) {
            System.arraycopy(byteResultFrame, 4, byteTempSize, 0, 4);
            System.arraycopy(byteResultFrame, 8, byteTempId, 0, 2);
            int sizeByte = checkLength(bytesToInt(byteTempSize), 2, frameCount - 8);
            byte[] byteTempFreeBusyStart = new byte[sizeByte - 2];
            System.arraycopy(byteResultFrame, 10, byteTempFreeBusyStart, 0, sizeByte - 2);
            int tempSize = frameCount - (sizeByte + 4 + 4);
            String result = "";
            try {
                result = new String(byteTempFreeBusyStart, "ISO-8859-1");
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
            resultString2 += result.trim();
            System.arraycopy(byteResultFrame, (sizeByte + 4 + 4), byteResultFrame, 0, tempSize);
        }
        resultString2 += "\r\r\r\n";

        if (byteResultFrame[0] == TEXT_TAG_2[0] 
                && byteResultFrame[1] == TEXT_TAG_2[1] 
                && byteResultFrame[2] == TEXT_TAG_2[2] 
                && byteResultFrame[3] == TEXT_TAG_2[3]) {
            System.arraycopy(byteResultFrame, 4, byteTempSize, 0, 4);
            System.arraycopy(byteResultFrame, 8, byteTempId, 0, 2);
            int sizeByte = checkLength(bytesToInt(byteTempSize), 2, frameCount - 8);
            byte[] byteTempFreeBusyEnd = new byte[sizeByte - 2];
            System.arraycopy(byteResultFrame, 10, byteTempFreeBusyEnd, 0, sizeByte - 2);
            int tempSize = frameCount - (sizeByte + 4 + 4);
            String result = "";
            try {
                result = new String(byteTempFreeBusyEnd, "ISO-8859-1");
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
            resultString2 += result.trim();
            System.arraycopy(byteResultFrame, (sizeByte + 4 + 4), byteResultFrame, 0, tempSize);
        }
        resultString2 += "\r\r\r\n";

        if (byteResultFrame[0] == TEXT_TAG_3[0] 
                && byteResultFrame[1] == TEXT_TAG_3[1] 
                && byteResultFrame[2] == TEXT_TAG_3[2] 
                && byteResultFrame[3] == TEXT_TAG_3[3]) {
            System.arraycopy(byteResultFrame, 4, byteTempSize, 0, 4);
            System.arraycopy(byteResultFrame, 8, byteTempId, 0, 2);
            int sizeByte = checkLength(bytesToInt(byteTempSize), 2, frameCount - 8);
            byte[] byteTempPlace = new byte[sizeByte - 2];
            System.arraycopy(byteResultFrame, 10, byteTempPlace, 0, sizeByte - 2);
            int tempSize = frameCount - (sizeByte + 4 + 4);
            String result = "";
            try {
                result = new String(byteTempPlace, "ISO-8859-1");
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
            resultString2 += result.trim();
            System.arraycopy(byteResultFrame, (sizeByte + 4 + 4), byteResultFrame, 0, tempSize);
        }
        resultString2 += "\r\r\r\n";

        // RAW field like the earlier one: there is no id, and the length may be 0.
        if (byteResultFrame[0] == RAW_TAG_2[0] 
                && byteResultFrame[1] == RAW_TAG_2[1] 
                && byteResultFrame[2] == RAW_TAG_2[2] 
                && byteResultFrame[3] == RAW_TAG_2[3]) {
            System.arraycopy(byteResultFrame, 4, byteTempSize, 0, 4);
            int sizeByte = checkLength(bytesToInt(byteTempSize), 0, frameCount - 8);
            byte[] byteTempMessageClass = new byte[sizeByte];
            System.arraycopy(byteResultFrame, 8, byteTempMessageClass, 0, sizeByte);
            int tempSize = frameCount - (sizeByte + 4 + 4);
            String result = "";
            try {
                result = new String(byteTempMessageClass,"ISO-8859-1");
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
            resultString2 += result.trim();
            System.arraycopy(byteResultFrame, (sizeByte + 4 + 4), byteResultFrame, 0, tempSize);
        }
        resultString2 += "\r\r\r\n";

        // A run of optional INT fields (8 bytes each) and BYTE fields (5 bytes each) follows, and
        // each one writes a single slot.
        if (byteResultFrame[0] == INT_TAG_1[0] 
                && byteResultFrame[1] == INT_TAG_1[1] 
                && byteResultFrame[2] == INT_TAG_1[2] 
                && byteResultFrame[3] == INT_TAG_1[3]) {
            System.arraycopy(byteResultFrame, 4, byteTempSize, 0, 4);
            int sizeByte = bytesToInt(byteTempSize);
            int tempSize = frameCount - 8;
            resultString2 += String.valueOf(sizeByte);
            System.arraycopy(byteResultFrame, 8, byteResultFrame, 0, tempSize);
        }
        resultString2 += "\r\r\r\n";

        if (byteResultFrame[0] == INT_TAG_2[0] 
                && byteResultFrame[1] == INT_TAG_2[1] 
                && byteResultFrame[2] == INT_TAG_2[2] 
                && byteResultFrame[3] == INT_TAG_2[3]) {
            System.arraycopy(byteResultFrame, 4, byteTempSize, 0, 4);
            int sizeByte = bytesToInt(byteTempSize);
            int tempSize = frameCount - 8;
            resultString2 += String.valueOf(sizeByte);
            System.arraycopy(byteResultFrame, 8, byteResultFrame, 0, tempSize);
        }
        resultString2 += "\r\r\r\n";

        if (byteResultFrame[0] == BYTE_TAG_3[0] 
                && byteResultFrame[1] == BYTE_TAG_3[1] 
                && byteResultFrame[2] == BYTE_TAG_3[2] 
                && byteResultFrame[3] == BYTE_TAG_3[3]) {
            System.arraycopy(byteResultFrame, 4, byteTempFlag, 0, 1);
            int sizePri = bytesToInt(byteTempFlag);
            int tempSize = frameCount - 5;
            resultString2 += String.valueOf(sizePri);
            System.arraycopy(byteResultFrame, 5, byteResultFrame, 0, tempSize);
        }
        resultString2 += "\r\r\r\n";

        // magicBytes is followed by a single byte, read like the BYTE fields rather than as a
        // 4-byte value.
        if (byteResultFrame[0] == magicBytes[0] 
                && byteResultFrame[1] == magicBytes[1] 
                && byteResultFrame[2] == magicBytes[2] 
                && byteResultFrame[3] == magicBytes[3]) {
            System.arraycopy(byteResultFrame, 4, byteTempFlag, 0, 1);
            int sizeFlag = bytesToInt(byteTempFlag);
            int tempSize = frameCount - 5;

            resultString2 += String.valueOf(sizeFlag);
            System.arraycopy(byteResultFrame, 5, byteResultFrame, 0, tempSize);
        }
        resultString2 += "\r\r\r\n";

        if (byteResultFrame[0] == BYTE_TAG_10[0] 
                && byteResultFrame[1] == BYTE_TAG_10[1] 
                && byteResultFrame[2] == BYTE_TAG_10[2] 
                && byteResultFrame[3] == BYTE_TAG_10[3]) {
            System.arraycopy(byteResultFrame, 4, byteTempFlag, 0, 1);
            int sizeFlag = bytesToInt(byteTempFlag);
            int tempSize = frameCount - 5;
            resultString2 += String.valueOf(sizeFlag);
            System.arraycopy(byteResultFrame, 5, byteResultFrame, 0, tempSize);
        } 
        resultString2 += "\r\r\r\n";

        if (byteResultFrame[0] == BYTE_TAG_11[0] 
                && byteResultFrame[1] == BYTE_TAG_11[1] 
                && byteResultFrame[2] == BYTE_TAG_11[2] 
                && byteResultFrame[3] == BYTE_TAG_11[3]) {
            System.arraycopy(byteResultFrame, 4, byteTempFlag, 0, 1);
            int sizeFlag = bytesToInt(byteTempFlag);
            int tempSize = frameCount - 5;
            resultString2 += String.valueOf(sizeFlag);
            System.arraycopy(byteResultFrame, 5, byteResultFrame, 0, tempSize);
        }
        resultString2 += "\r\r\r\n";
        
        if (byteResultFrame[0] == INT_TAG_6[0] 
                && byteResultFrame[1] == INT_TAG_6[1] 
                && byteResultFrame[2] == INT_TAG_6[2] 
                && byteResultFrame[3] == INT_TAG_6[3]) {
            System.arraycopy(byteResultFrame, 4, byteTempSize, 0, 4);
            int sizeByte = bytesToInt(byteTempSize);
            int tempSize = frameCount - 8;

            resultString2 += String.valueOf(sizeByte);
            System.arraycopy(byteResultFrame, 8, byteResultFrame, 0, tempSize);
        }
        resultString2 += "\r\r\r\n";
  
        if (byteResultFrame[0] == BYTE_TAG_5[0] 
                && byteResultFrame[1] == BYTE_TAG_5[1] 
                && byteResultFrame[2] == BYTE_TAG_5[2] 
                && byteResultFrame[3] == BYTE_TAG_5[3]) {
            System.arraycopy(byteResultFrame, 4, byteTempFlag, 0, 1);
            int sizeByte = bytesToInt(byteTempFlag);
            int tempSize = frameCount - 5;

            resultString2 += String.valueOf(sizeByte);
            System.arraycopy(byteResultFrame, 5, byteResultFrame, 0, tempSize);
        }
        resultString2 += "\r\r\r\n";

        if (byteResultFrame[0] == BYTE_TAG_7[0] 
                && byteResultFrame[1] == BYTE_TAG_7[1] 
                && byteResultFrame[2] == BYTE_TAG_7[2] 
                && byteResultFrame[3] == BYTE_TAG_7[3]) {
            System.arraycopy(byteResultFrame, 4, byteTempFlag, 0, 1);
            int sizePri = bytesToInt(byteTempFlag);
            int tempSize = frameCount - 5;
            resultString2 += String.valueOf(sizePri);
            System.arraycopy(byteResultFrame, 5, byteResultFrame, 0, tempSize);
        }
        resultString2 += "\r\r\r\n";

        if (byteResultFrame[0] == BYTE_TAG_2[0] 
                && byteResultFrame[1] == BYTE_TAG_2[1] 
                && byteResultFrame[2] == BYTE_TAG_2[2] 
                && byteResultFrame[3] == BYTE_TAG_2[3]) {
            System.arraycopy(byteResultFrame, 4, byteTempFlag, 0, 1);
            int sizeByte = bytesToInt(byteTempFlag);
            int tempSize = frameCount - 5;
            resultString2 += String.valueOf(sizeByte);
            System.arraycopy(byteResultFrame, 5, byteResultFrame, 0, tempSize);
        }
        resultString2 += "\r\r\r\n";

        if (byteResultFrame[0] == BYTE_TAG_4[0] 
                && byteResultFrame[1] == BYTE_TAG_4[1] 
                && byteResultFrame[2] == BYTE_TAG_4[2] 
                && byteResultFrame[3] == BYTE_TAG_4[3]) {
            System.arraycopy(byteResultFrame, 4, byteTempFlag, 0, 1);
            int sizeByte = bytesToInt(byteTempFlag);
            int tempSize = frameCount - 5;
            resultString2 += String.valueOf(sizeByte);
            System.arraycopy(byteResultFrame, 5, byteResultFrame, 0, tempSize);
        }
        resultString2 += "\r\r\r\n";

        if (byteResultFrame[0] == BYTE_TAG_6[0] 
                && byteResultFrame[1] == BYTE_TAG_6[1] 
                && byteResultFrame[2] == BYTE_TAG_6[2] 
                && byteResultFrame[3] == BYTE_TAG_6[3]) {
            System.arraycopy(byteResultFrame, 4, byteTempFlag, 0, 1);
            int sizeByte = bytesToInt(byteTempFlag);
            int tempSize = frameCount - 5;
            resultString2 += String.valueOf(sizeByte);
            System.arraycopy(byteResultFrame, 5, byteResultFrame, 0, tempSize);
        }
        resultString2 += "\r\r\r\n";

        // 4-byte value written in decimal, consuming 8 bytes like the other INT fields.
        if (byteResultFrame[0] == INT_TAG_3[0] 
                && byteResultFrame[1] == INT_TAG_3[1] 
                && byteResultFrame[2] == INT_TAG_3[2] 
                && byteResultFrame[3] == INT_TAG_3[3]) {
            System.arraycopy(byteResultFrame, 4, byteTempSize, 0, 4);
            int dueTime = bytesToInt(byteTempSize);
            int tempSize = frameCount - 8;
            resultString2 += String.valueOf(dueTime);
            System.arraycopy(byteResultFrame, 8, byteResultFrame, 0, tempSize);
        }
        resultString2 += "\r\r\r\n";

        if (byteResultFrame[0] == BYTE_TAG_12[0] 
                && byteResultFrame[1] == BYTE_TAG_12[1] 
                && byteResultFrame[2] == BYTE_TAG_12[2] 
                && byteResultFrame[3] == BYTE_TAG_12[3]) {
            System.arraycopy(byteResultFrame, 4, byteTempFlag, 0, 1);
            int sizeByte = bytesToInt(byteTempFlag);
            int tempSize = frameCount - 5;
            resultString2 += String.valueOf(sizeByte);
            System.arraycopy(byteResultFrame, 5, byteResultFrame, 0, tempSize);
        }
        resultString2 += "\r\r\r\n";

        if (byteResultFrame[0] == INT_TAG_4[0] 
                && byteResultFrame[1] == INT_TAG_4[1] 
                && byteResultFrame[2] == INT_TAG_4[2] 
                && byteResultFrame[3] == INT_TAG_4[3]) {
            System.arraycopy(byteResultFrame, 4, byteTempSize, 0, 4);
            int sizeByte = bytesToInt(byteTempSize);
            int tempSize = frameCount - 8;
            resultString2 += String.valueOf(sizeByte);
            System.arraycopy(byteResultFrame, 8, byteResultFrame, 0, tempSize);
        }
        resultString2 += "\r\r\r\n";

        // TEXT field. The span sizeByte + 8 used here equals the sizeByte + 4 + 4 used elsewhere.
        if (byteResultFrame[0] == TEXT_TAG_8[0] 
                && byteResultFrame[1] == TEXT_TAG_8[1] 
                && byteResultFrame[2] == TEXT_TAG_8[2] 
                && byteResultFrame[3] == TEXT_TAG_8[3]) {
            System.arraycopy(byteResultFrame, 4, byteTempSize, 0, 4);
            System.arraycopy(byteResultFrame, 8, byteTempId, 0, 2);

            int sizeByte = checkLength(bytesToInt(byteTempSize), 2, frameCount - 8);
            byte[] byteAttachName = new byte[sizeByte - 2];

            System.arraycopy(byteResultFrame, 10, byteAttachName, 0, sizeByte - 2);
            String result = "";
            try {
                result = new String(byteAttachName,"ISO-8859-1");
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
            resultString2 += result.trim();
            int tempSize = frameCount - (sizeByte + 8);

            System.arraycopy(byteResultFrame, (sizeByte + 8), byteResultFrame, 0, tempSize);
        }
        resultString2 += "\r\r\r\n";

        if (byteResultFrame[0] == TEXT_TAG_11[0] 
                && byteResultFrame[1] == TEXT_TAG_11[1] 
                && byteResultFrame[2] == TEXT_TAG_11[2] 
                && byteResultFrame[3] == TEXT_TAG_11[3]) {
            System.arraycopy(byteResultFrame, 4, byteTempSize, 0, 4);
            System.arraycopy(byteResultFrame, 8, byteTempId, 0, 2);
            int sizeByte = checkLength(bytesToInt(byteTempSize), 2, frameCount - 8);
            byte[] byteTempBody = new byte[sizeByte - 2];
            System.arraycopy(byteResultFrame, 10, byteTempBody, 0, sizeByte - 2);
            int tempSize = frameCount - (sizeByte + 4 + 4);
            String result = "";
            try {
                result = new String(byteTempBody,"ISO-8859-1");
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
            resultString2 += result.trim();
            System.arraycopy(byteResultFrame, (sizeByte + 4 + 4), byteResultFrame, 0, tempSize);
        }
        resultString2 += "\r\r\r\n";

        // Last field tested. Any bytes still left in the buffer after it are ignored.
        if (byteResultFrame[0] == TEXT_TAG_4[0] 
                && byteResultFrame[1] == TEXT_TAG_4[1] 
                && byteResultFrame[2] == TEXT_TAG_4[2] 
                && byteResultFrame[3] == TEXT_TAG_4[3]) {
            System.arraycopy(byteResultFrame, 4, byteTempSize, 0, 4);
            System.arraycopy(byteResultFrame, 8, byteTempId, 0, 2);
            int sizeByte = checkLength(bytesToInt(byteTempSize), 2, frameCount - 8);
            byte[] byteTempAttachment = new byte[sizeByte - 2];
            System.arraycopy(byteResultFrame, 10, byteTempAttachment, 0, sizeByte - 2);
            int tempSize = frameCount - (sizeByte + 4 + 4);

            String result = "";
            try {
                result = new String(byteTempAttachment,"ISO-8859-1");
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
            resultString2 += result.trim();
            System.arraycopy(byteResultFrame, (sizeByte + 4 + 4), byteResultFrame, 0, tempSize);
        }

        // The closing separator is followed by the constant "0" slot that mirrors the opening one,
        // and a final separator ends the string.
        resultString2 += "\r\r\r\n";
        resultString2 += String.valueOf(0);

        resultString2 += "\r\r\r\n";
        return resultString2;
    }

    /**
     * Returns length unchanged when min <= length <= max (both bounds inclusive), so calls can
     * wrap a length inline. Otherwise it throws IndexOutOfBoundsException naming the value.
     * Example: checkLength(12, 2, 10) throws, while checkLength(10, 2, 10) returns 10.
     */
    private static int checkLength(int length, int min, int max) {
        if (length < min || length > max) {
            throw new IndexOutOfBoundsException("length " + length + " out of range");
        }
        return length;
    }
}
