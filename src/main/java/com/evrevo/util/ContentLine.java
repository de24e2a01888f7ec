package com.evrevo.util;

/**
 * One unfolded line of a vCard or vCalendar: key is the name with its parameters (e.g.
 * "TEL;CELL;PREF"), value the text after the first ':' and code the registry code of the name, 0
 * when the name is unknown.
 */
class ContentLine {
    int code;
    String key;
    String value;

    ContentLine(int code, String key, String value) {
        this.code = code;
        this.key = key;
        this.value = value;
    }

    void setCode(int code) {
        this.code = code;
    }
}
