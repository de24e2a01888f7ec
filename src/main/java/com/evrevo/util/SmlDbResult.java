/*
 * Lists the outcomes a database operation can report: two kinds of success and several kinds of
 * failure.
 */
package com.evrevo.util;

public enum SmlDbResult {
    SML_DB_SUCCESS,
    SML_DB_SUCCESS_AS_ADD,
    SML_DB_FAIL,
    SML_DB_DEVICE_FULL,
    SML_DB_ALREADY_EXISTS,
    SML_DB_NOT_FOUND,
    SML_DB_DATA_STORE_FAILURE,
    SML_DB_ACCOUNT_NOT_MATCH,
    SML_DB_NOT_ALLOWED,
    SML_DB_BUSY,
    SML_DB_MMS_LOAD_FAIL,
    SML_DB_SD_UNMOUNT,
    SML_DB_NOSDCARD,
    SML_DB_APPVERIFYON
}
