/*
 * The two vCalendar format versions a CalendarEvent can be tagged with.
 */
package com.evrevo.util;

public enum CalendarVersion {
    VCAL_V10, VCAL_V20
}
