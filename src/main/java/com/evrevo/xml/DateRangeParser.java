/*
 * Reads a start day and an end day from an XML string and turns each into epoch milliseconds.
 * parseXml must run first: it passes the text of startday to setStartDate and the text of endday
 * to setEndDate, and both go through dateToMillis, which parses yyyy-MM-dd in the default time
 * zone. The start stays at midnight, while the end is pushed to the close of its day, so the pair
 * spans both whole days. Until parsing sets them, the getters return 0.
 */
package com.evrevo.xml;

import com.evrevo.NpsLogger;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class DateRangeParser {
    private String xml;
    private long startDate;
    private long endDate;
    /**
     * Marker that dateToMillis compares against to decide whether to push a date to the end of its
     * day. parseXml hands it to setEndDate and an empty string to setStartDate.
     */
    private String endDayFlag = "Endday";

    public DateRangeParser( String xml ) {
        this.xml = xml;
    }

    public void parseXml() {
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xpp = factory.newPullParser();

            xpp.setInput( new StringReader( xml ) );

            boolean startday = false;
            boolean endday = false;
            int eventType = xpp.getEventType();
            while ( eventType != XmlPullParser.END_DOCUMENT ) {
                switch ( eventType ) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG: {
                        String tag = xpp.getName();
                        if ( "startday".equals( tag ) ) {
                            startday = true;
                        } else if ( "endday".equals( tag ) ) {
                            endday = true;
                        }
                        break;
                    }
                    case XmlPullParser.TEXT: {
                        // If several startday or endday elements appear, each one sets its field
                        // again, so the last one wins.
                        if ( startday )
                            setStartDate( xpp.getText(), "" );
                        else if ( endday )
                            setEndDate( xpp.getText(), endDayFlag );

                        break;
                    }
                    case XmlPullParser.END_TAG: {
                        String tag = xpp.getName();
                        if ( "startday".equals( tag ) ) {
                            startday = false;
                        } else if ( "endday".equals( tag ) ) {
                            endday = false;
                        }
                        break;
                    }
                }
                eventType = xpp.next();
            }
        } catch ( XmlPullParserException xpe ) {
            xpe.printStackTrace();
        } catch ( Exception e ) {
            e.printStackTrace();
        }
    }

    public long getStartDate() {
        NpsLogger.log(1, "getSzStartDate: " + startDate);
        return startDate;
    }

    public void setStartDate( String date, String endDayFlag ) {
        NpsLogger.log(1, "setSzStartDate: " + date);
        startDate = dateToMillis( date, endDayFlag );
    }

    public long getEndDate() {
        NpsLogger.log(1, "getSzEndDate: " + endDate);
        return endDate;
    }

    public void setEndDate( String date, String endDayFlag ) {
        NpsLogger.log(1, "setSzEndDate: " + date);
        endDate = dateToMillis( date, endDayFlag );
    }

    public long dateToMillis( String szTime, String endDayFlag ) {
        // -1 is what callers get when the text does not parse.
        long lResult = -1l;
        // Each call builds its own formatter, so no SimpleDateFormat instance is shared. It is
        // lenient by default, so out-of-range fields roll over, for example month 13 becomes
        // January of the next year, and any text after the day is ignored.
        SimpleDateFormat formatter = new SimpleDateFormat( "yyyy-MM-dd" );
        try {
            Date date = formatter.parse( szTime );
            lResult = date.getTime();

            NpsLogger.log(1, "lResult : " + lResult);
            NpsLogger.log(1, "EndDayFlag : " + endDayFlag);

            // Compares the field, not the parameter of the same name. The end day is set to
            // 23:59:59 on the same calendar day in the default time zone.
            if ( this.endDayFlag.equals( endDayFlag ) ) {
                // move to the last second of the day
                Calendar cal = Calendar.getInstance();
                cal.setTime( date );
                cal.set( Calendar.HOUR_OF_DAY, 23 );
                cal.set( Calendar.MINUTE, 59 );
                cal.set( Calendar.SECOND, 59 );
                cal.set( Calendar.MILLISECOND, 0 );
                // On a day with no clock change the end value is midnight plus 86,399,000 ms, that
                // is 23×3600 + 59×60 + 59 = 86,399 seconds.
                lResult = cal.getTimeInMillis();
            }
        } catch ( Exception e ) {
            e.printStackTrace();
        }
        NpsLogger.log(1, "DateToMill: " + lResult);
        return lResult;
    }
}
