/*
 * Pulls the platform version text out of an XML string. parseVersion returns the text of the
 * platform_VER element. With several such elements the last one's text wins, and with none the
 * result is the empty string.
 */
package com.evrevo.xml;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class VersionParser {
    String xml;

    public VersionParser( String xml ) {
        this.xml = xml;
    }

    public String parseVersion() {
        String szVersion = "";
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xpp = factory.newPullParser();

            xpp.setInput( new StringReader( xml ) );
            int eventType = xpp.getEventType();

            // bTitle is true only between platform_VER's start and end tags, so whitespace and the
            // text of other elements never reach szVersion.
            boolean bTitle = false;

            while ( eventType != XmlPullParser.END_DOCUMENT ) {
                switch ( eventType ) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG: {
                        String tag = xpp.getName();
                        if ( "platform_VER".equals( tag ) )
                            bTitle = true;
                        break;
                    }
                    case XmlPullParser.TEXT: {
                        if ( bTitle )
                            szVersion = xpp.getText();
                        break;
                    }
                    case XmlPullParser.END_TAG: {
                        String tag = xpp.getName();
                        if ( "platform_VER".equals( tag ) )
                            bTitle = false;
                        break;
                    }
                }
                eventType = xpp.next();
            }
        } catch ( XmlPullParserException xpe ) {
            xpe.printStackTrace();
            return szVersion;
        } catch ( IOException ioe ) {
            ioe.printStackTrace();
            return szVersion;
        }

        return szVersion;
    }
}
