/*
 * Pulls the text of every TYPE element out of an XML string, in document order, into a list. A
 * flag is raised at a TYPE start tag and lowered at its end tag, and text seen while it is raised
 * is collected.
 */
package com.evrevo.xml;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class TypeListParser {

    String xml;

    public TypeListParser(String xml) {
        this.xml = xml;
    }

    public ArrayList parseTypes() {
        ArrayList typeList = new ArrayList();
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(new StringReader(xml));
            int event = parser.getEventType();
            boolean mTextFlag = false;
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_DOCUMENT:
                    case XmlPullParser.END_DOCUMENT:
                    case XmlPullParser.END_TAG:
                        // START_DOCUMENT falls through here, but getName gives no TYPE match then.
                        // END_DOCUMENT is never reached inside the loop.
                        if ("TYPE".equals(parser.getName())) {
                            mTextFlag = false;
                        }
                        break;
                    case XmlPullParser.TEXT:
                        // Empty TYPE elements add nothing, because no TEXT event occurs. Text next
                        // to a child element inside TYPE is added as separate entries.
                        if (mTextFlag)
                            typeList.add(parser.getText());
                        break;
                    case XmlPullParser.START_TAG:
                        if ("TYPE".equals(parser.getName())) {
                            mTextFlag = true;
                        }
                        break;
                }
                event = parser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // After a parse error the entries collected before the error are still returned.
        return typeList;
    }
}
