/*
 * Walks a file-list XML string with a pull parser and appends a MediaFileEntry to the caller's
 * list at each File end tag, in document order. Three flags record which of DateTaken, StorageType
 * or Path is open, and each text event is copied into the matching field of the current entry. The
 * list is never cleared, so repeated calls append the same files again.
 */
package com.evrevo.xml;

import com.evrevo.backup.MediaFileEntry;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Builds one MediaFileEntry per File element from a file-list XML body.
 */
public class FileListParser {
    String xml;

    public FileListParser(String xml) {
        this.xml = xml;
    }

    public void parseFiles(ArrayList fileList) {
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xpp = factory.newPullParser();

            xpp.setInput(new StringReader(xml));
            // The flags are tested in the order DateTaken, StorageType, Path, so if one of these
            // elements is nested inside another, the first in that order takes the text.
            boolean inStorageType = false;
            boolean inDateTaken = false;
            boolean inPath = false;
            MediaFileEntry entry = null;

            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG: {
                        String tag = xpp.getName();
                        // DateTaken, StorageType and Path text go into the entry's fields of those
                        // names.
                        if ("DateTaken".equals(tag)) {
                            inDateTaken = true;
                        } else if ("StorageType".equals(tag)) {
                            inStorageType = true;
                        } else if ("Path".equals(tag)) {
                            inPath = true;
                        } else if ("File".equals(tag)) {
                            // A new entry starts at each File start tag, and a File that lacks one
                            // of the three children leaves that field at MediaFileEntry's default.
                            entry = new MediaFileEntry();
                        }
                        break;
                    }

                    // Text outside the three tracked elements, such as whitespace between tags, is
                    // ignored. Text before the first File has no entry to hold it.
                    case XmlPullParser.TEXT: {
                        if (inDateTaken) {
                            if (entry != null)
                                entry.dateTaken = xpp.getText();
                        } else if (inStorageType) {
                            if (entry != null)
                                entry.storageType = xpp.getText();
                        } else if (inPath) {
                            if (entry != null)
                                entry.path = xpp.getText();
                        }
                        break;
                    }

                    case XmlPullParser.END_TAG: {
                        String tag = xpp.getName();
                        if ("DateTaken".equals(tag)) {
                            inDateTaken = false;
                        } else if ("StorageType".equals(tag)) {
                            inStorageType = false;
                        } else if ("Path".equals(tag)) {
                            inPath = false;
                        } else if ("File".equals(tag)) {
                            // A parse error ends the loop: entries already added stay in the list,
                            // and the File still open is never added.
                            fileList.add(entry);
                        }
                        break;
                    }
                }

                eventType = xpp.next();
            }
        } catch (XmlPullParserException xpe) {
            // Errors are printed rather than thrown, so a caller cannot tell a failed parse from a
            // short list.
            xpe.printStackTrace();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }
}
