package com.evrevo.xml;

import com.evrevo.backup.BookInfo;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Builds one BookInfo per File element from a file-list XML body.
 */
public class FileListParser {
    String xml;

    public FileListParser(String xml) {
        this.xml = xml;
    }

    /**
     * Appends to the caller's list. Entries parsed before an XML or IO error stay in it.
     */
    public void parseFiles(ArrayList fileList) {
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xpp = factory.newPullParser();

            xpp.setInput(new StringReader(xml));
            boolean title = false;
            boolean author = false;
            boolean path = false;
            BookInfo bookInfo = null;

            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG: {
                        String tag = xpp.getName();
                        // BookInfo fields are reused: DateTaken text goes into author, StorageType
                        // into title and Path into location.
                        if ("DateTaken".equals(tag)) {
                            author = true;
                        } else if ("StorageType".equals(tag)) {
                            title = true;
                        } else if ("Path".equals(tag)) {
                            path = true;
                        } else if ("File".equals(tag)) {
                            bookInfo = new BookInfo();
                        }
                        break;
                    }

                    // Text outside the three tracked elements, such as whitespace between tags, is
                    // ignored. Text before the first File has no BookInfo to hold it.
                    case XmlPullParser.TEXT: {
                        if (author) {
                            if (bookInfo != null)
                                bookInfo.author = xpp.getText();
                        } else if (title) {
                            if (bookInfo != null)
                                bookInfo.title = xpp.getText();
                        } else if (path) {
                            if (bookInfo != null)
                                bookInfo.location = xpp.getText();
                        }
                        break;
                    }

                    case XmlPullParser.END_TAG: {
                        String tag = xpp.getName();
                        if ("DateTaken".equals(tag)) {
                            author = false;
                        } else if ("StorageType".equals(tag)) {
                            title = false;
                        } else if ("Path".equals(tag)) {
                            path = false;
                        } else if ("File".equals(tag)) {
                            // Added on the close tag, so a File whose end is never reached is not
                            // added.
                            fileList.add(bookInfo);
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
