/*
 * Names the fields of an MMS record, from DUMMY first to MMS_END last. The constants carry no
 * values, so their ordinals come only from this declaration order, and inserting or reordering
 * constants shifts them.
 */
package com.evrevo.util;

public enum MmsField {

    DUMMY,
    LOCATION,
    SUBJECT,
    FROM,
    TO,
    TIME_STAMP,
    READ,
    SENT,
    ATT_FILE_COUNT,
    ATT_FILE_SMIL,
    MMS_BODY_LEN,
    MMS_BODY_DATA,
    ATT_FILE_PATH,
    ATT_FILE_TYPE,
    ATT_FILE_CONT_ID,
    ATT_FILE_CONT_LOCATION,
    ATT_FILE_NAME,
    CONTENT_TYPE,
    EXPIRY,
    LOCKED,
    MESSAGE_TYPE,
    RESPONSE_STATUS,
    RETRIEVE_STATUS,
    SEEN,
    THREAD_ID,
    PHONE_TYPE,
    READ_REPORT,
    DELIVERY_REPORT,
    MESSAGE_CLASS, 
    PRIORITY,
    MMFLAGS,
    STORAGE,
    RESERVED,
    MESSAGE_ID,
    TRANSACTION_ID,
    ATT_FILE_FN,
    DELIMITER,
    MMS_END
}
