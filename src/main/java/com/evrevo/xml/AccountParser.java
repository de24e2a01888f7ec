/*
 * Pull-parses one XML string, held from construction, in two ways. parseCounts collects the text
 * of every Count element into a new list, while parseAccounts appends one AccountInfo per ACCOUNT
 * element to a list the caller owns, filling it from the Count and TYPE text inside. Each call
 * makes a fresh parser over the same string, so both methods can be called repeatedly and in any
 * order. A parse or read error prints a trace and stops parsing, keeping what was gathered so far.
 */
package com.evrevo.xml;

import com.evrevo.backup.AccountInfo;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class AccountParser {
    String xml;

    public AccountParser(String xml) {
        this.xml = xml;
    }

    /**
     * Returns the Count texts in document order: for <Count>3</Count><Count>5</Count> the list is
     * ["3", "5"]. An empty Count element produces no text event, so it adds nothing.
     */
    public ArrayList parseCounts() {
        ArrayList counts = new ArrayList();
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xpp = factory.newPullParser();

            xpp.setInput(new StringReader(xml));

            // title is true only between a Count start tag and its end tag, so text anywhere else
            // is skipped.
            boolean title = false;
            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG: {
                        String tag = xpp.getName();
                        if ("Count".equals(tag)) {
                            title = true;
                        }
                        break;
                    }

                    case XmlPullParser.TEXT: {
                        if (title) {
                            counts.add(xpp.getText());
                        }
                        break;
                    }

                    case XmlPullParser.END_TAG: {
                        String tag = xpp.getName();
                        if ("Count".equals(tag)) {
                            title = false;
                        }
                        break;
                    }
                }

                eventType = xpp.next();
            }
        } catch (XmlPullParserException xpe) {
            xpe.printStackTrace();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
        return counts;
    }

    /**
     * The list is not cleared, so calling this twice appends every account again. An account still
     * open when a parse error occurs is never added.
     */
    public void parseAccounts(ArrayList accounts) {
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xpp = factory.newPullParser();

            xpp.setInput(new StringReader(xml));

            boolean count = false;
            boolean title = false;
            AccountInfo locAccountInfo = null;

            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG: {
                        String tag = xpp.getName();
                        if ("Count".equals(tag)) {
                            count = true;
                        } else if ("ACCOUNT".equals(tag)) {
                            locAccountInfo = new AccountInfo();
                        } else if ("TYPE".equals(tag)) {
                            title = true;
                        }
                        break;
                    }

                    case XmlPullParser.TEXT: {
                        // Text outside any ACCOUNT is ignored. If Count sits inside TYPE, or the
                        // reverse, the Count branch takes the text because it is tested first.
                        if (locAccountInfo == null) {
                            break;
                        } else if (count) {
                            locAccountInfo.setIconData(xpp.getText());
                        } else if (title) {
                            locAccountInfo.setPackageName(xpp.getText());
                        }
                        break;
                    }

                    case XmlPullParser.END_TAG: {
                        String tag = xpp.getName();
                        if ("Count".equals(tag)) {
                            count = false;
                        } else if ("ACCOUNT".equals(tag)) {
                            // The finished account is added and the holder is reset, so text after
                            // this tag and before the next ACCOUNT is written nowhere.
                            accounts.add(locAccountInfo);
                            locAccountInfo = null;
                        } else if ("TYPE".equals(tag)) {
                            title = false;
                        }
                        break;
                    }
                }

                eventType = xpp.next();
            }
        } catch (XmlPullParserException xpe) {
            xpe.printStackTrace();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }
}
