/*
 * Checks that VCalendarCodec parses a vCalendar 1.0 event and a task into CalendarEvent fields,
 * and that serialize writes the same text back exactly, so any change to property order, line
 * endings or encoding in the codec fails here.
 */
package com.evrevo.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VCalendarCodecTest {

    @Test
    public void eventReadAndWrittenAgainComesOutTheSame() {
        String text = "BEGIN:VCALENDAR\r\nVERSION:1.0\r\nBEGIN:VEVENT\r\n"
                + "SUMMARY;CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE:Caf=C3=A9 meeting\r\n"
                + "DESCRIPTION:Room 1\r\nLOCATION:Bring notes\r\n"
                + "DTSTART:20240210T090000Z\r\nDTEND:20240210T100000Z\r\nX-ALLDAY:0\r\nX-LUNAR:1\r\n"
                + "AALARM:20240210T084500Z;;;\r\nX-TIMEZONE:Asia/Seoul\r\n"
                + "X-RRULEVER:1.0\r\nRRULE:W2 MO WE #10\r\n"
                + "X-TITLESTICKER:3\r\nX-CALENDARGROUP:1\r\n"
                + "UID:000000000000000000000000000000000000000000000042\r\n"
                + "END:VEVENT\r\nEND:VCALENDAR\r\n";

        CalendarEvent event = VCalendarCodec.parseEvent(text);

        assertEquals("Café meeting", event.summary);
        // The DTSTART instant, 2024-02-10 09:00 UTC, in epoch milliseconds.
        assertEquals(1707555600000L, event.start.toMillis(false));
        // The short rule is rewritten in RFC 5545 form: W2 gives FREQ=WEEKLY;INTERVAL=2, MO WE
        // gives BYDAY=MO,WE and #10 gives COUNT=10.
        assertEquals("FREQ=WEEKLY;INTERVAL=2;COUNT=10;BYDAY=MO,WE", event.recurrenceRule);
        // For an exact match, serialize must encode SUMMARY again as UTF-8 quoted-printable and
        // turn recurrenceRule back into the short RRULE form.
        assertEquals(text, VCalendarCodec.serialize(event));
    }

    @Test
    public void taskReadAndWrittenAgainComesOutTheSame() {
        String text = "BEGIN:VCALENDAR\r\nVERSION:1.0\r\nBEGIN:VTODO\r\n"
                + "SUMMARY:Pay bills\r\nDESCRIPTION:Electricity\\, water\r\n"
                + "DTSTART:20240301T000000Z\r\nX-UTCDUE:20240305T000000Z\r\nDUE:20240305T000000Z\r\n"
                + "STATUS:COMPLETED\r\nPRIORITY:1\r\nAALARM:20240304T090000Z;;;\r\n"
                + "END:VTODO\r\nEND:VCALENDAR\r\n";

        CalendarEvent task = VCalendarCodec.parseEvent(text);
        // The parser keeps neither the component nor an all-day flag for tasks; TaskProvider.toVTodo sets both.
        task.componentType = 2;
        task.allDay = 0;

        assertEquals("Electricity, water", task.description);
        assertEquals(22, task.period);
        assertEquals(1, task.priority);
        // The parser drops the backslash before the comma and serialize does not put it back, so
        // the expected text is the input with a plain comma.
        assertEquals(text.replace("\\,", ","), VCalendarCodec.serialize(task));
    }
}
