/*
 * Turns one category of a MediaLists object into an XML string. The category is chosen by the
 * exact file name given to the constructor. Each of the five recognised names writes a category
 * element with a file count, a total size and one File element per item. Each File holds id, size,
 * an optional date, storage type and path. The rule for the date differs by category: photos write
 * dateTaken as is, documents write it only when non-blank, and music, video and voice memos may
 * fall back to dateModified.
 */
package com.evrevo.xml;

import android.text.TextUtils;
import android.util.Xml;

import com.evrevo.NpsLogger;
import com.evrevo.backup.MediaListItem;
import com.evrevo.backup.MediaLists;

import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class MultimediaListWriter {

    private XmlSerializer serializer;
    /**
     * Compared case-sensitively against five fixed names; any other name leaves the root element
     * empty.
     */
    private String fileName;

    public MultimediaListWriter(String fileName) {
        this.fileName = fileName;
    }

    /**
     * Reads only the list and total for the category selected by fileName and ignores the other
     * lists. Any caught serializer failure returns an empty string.
     */
    public String createFileList(MediaLists fileListItem) {
        NpsLogger.log(1, "smlMultiMediaFileList");
        StringWriter writer = new StringWriter();
        serializer = Xml.newSerializer();
        String result = "";
        try {
            serializer.setOutput(writer);
            serializer.startDocument("UTF-8", true);
            serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);

            // This start tag uses a null namespace and is never closed explicitly. endDocument
            // closes all open start tags, and that closes it.
            serializer.startTag(null, "Multimedia");
            if ("PhotoInfo.xml".equals(fileName)) {
                serializer.startTag("", "Photo");
                serializer.startTag("", "TotalFileCount");
                // The count is the list size, so an empty list writes 0 and no File elements.
                serializer.text(String.valueOf(fileListItem.photoList.size()));
                serializer.endTag("", "TotalFileCount");
                serializer.startTag("", "TotalFileSize");
                // Copied from the precomputed total, not summed from the items below, so it only
                // matches the items if the caller kept it in step.
                serializer.text(String.valueOf(fileListItem.photoTotalSize));
                serializer.endTag("", "TotalFileSize");

                // Items are cast to MediaListItem. Any other element type throws ClassCastException,
                // which is not caught here.
                for (int i = 0; i < fileListItem.photoList.size(); i++) {
                    // Each File element has the same child order in every category: ObjectID,
                    // FileSize, date, StorageType, Path. Only the date step differs.
                    serializer.startTag("", "File");

                    serializer.startTag("", "ObjectID");
                    serializer.text(String.valueOf(((MediaListItem) fileListItem.photoList.get(i)).objectId));
                    serializer.endTag("", "ObjectID");

                    serializer.startTag("", "FileSize");
                    serializer.text(String.valueOf(((MediaListItem) fileListItem.photoList.get(i)).fileSize));
                    serializer.endTag("", "FileSize");

                    serializer.startTag("", "DateTaken");
                    // Photos write dateTaken as is, with no blank check and no fallback to
                    // dateModified, unlike the other kinds. A null dateTaken leaves the element empty.
                    if (((MediaListItem) fileListItem.photoList.get(i)).dateTaken != null) {
                        serializer.text(((MediaListItem) fileListItem.photoList.get(i)).dateTaken);
                    }
                    serializer.endTag("", "DateTaken");

                    serializer.startTag("", "StorageType");
                    serializer.text(String.valueOf(((MediaListItem) fileListItem.photoList.get(i)).storageType));
                    serializer.endTag("", "StorageType");

                    serializer.startTag("", "Path");
                    // String.valueOf turns a null path into the text "null" rather than failing.
                    serializer.text(String.valueOf(((MediaListItem) fileListItem.photoList.get(i)).path));
                    serializer.endTag("", "Path");

                    serializer.endTag("", "File");
                }
                serializer.endTag("", "Photo");
            } else if ("MusicInfo.xml".equals(fileName)) {
                serializer.startTag("", "Music");
                serializer.startTag("", "TotalFileCount");
                serializer.text(String.valueOf(fileListItem.musicList.size()));
                serializer.endTag("", "TotalFileCount");
                serializer.startTag("", "TotalFileSize");
                serializer.text(String.valueOf(fileListItem.musicTotalSize));
                serializer.endTag("", "TotalFileSize");

                for (int i = 0; i < fileListItem.musicList.size(); i++) {
                    serializer.startTag("", "File");

                    serializer.startTag("", "ObjectID");
                    serializer.text(String.valueOf(((MediaListItem) fileListItem.musicList.get(i)).objectId));
                    serializer.endTag("", "ObjectID");

                    serializer.startTag("", "FileSize");
                    serializer.text(String.valueOf(((MediaListItem) fileListItem.musicList.get(i)).fileSize));
                    serializer.endTag("", "FileSize");

                    // m4a/amr files without a date taken get the modification date instead
                    if (!TextUtils.isEmpty(((MediaListItem) fileListItem.musicList.get(i)).dateTaken)
                            && ((MediaListItem) fileListItem.musicList.get(i)).dateTaken.trim().length() != 0
                            || !((MediaListItem) fileListItem.musicList.get(i)).path.endsWith(".m4a")
                            && !((MediaListItem) fileListItem.musicList.get(i)).path.endsWith(".amr")) {
                        // The outer test is (dateTaken non-blank) OR (path ends with neither
                        // ".m4a" nor ".amr"). For "a.mp3" with a blank date, the outer test passes
                        // but this inner test fails, so no date element is written. For "a.amr"
                        // with a blank date, the outer test fails, so the else branch runs. For
                        // any non-blank date, DateTaken is written.
                        if (!TextUtils.isEmpty(((MediaListItem) fileListItem.musicList.get(i)).dateTaken)
                                && ((MediaListItem) fileListItem.musicList.get(i)).dateTaken.trim().length() > 0) {
                            serializer.startTag("", "DateTaken");
                            serializer.text(((MediaListItem) fileListItem.musicList.get(i)).dateTaken);
                            serializer.endTag("", "DateTaken");
                        }
                    } else {
                        // Reached only for ".m4a" or ".amr" paths with a blank dateTaken. endsWith
                        // is case-sensitive, so "A.M4A" takes the first branch and gets no date.
                        serializer.startTag("", "Date_Modified");
                        serializer.text(((MediaListItem) fileListItem.musicList.get(i)).dateModified);
                        serializer.endTag("", "Date_Modified");
                    }

                    serializer.startTag("", "StorageType");
                    serializer.text(String.valueOf(((MediaListItem) fileListItem.musicList.get(i)).storageType));
                    serializer.endTag("", "StorageType");

                    serializer.startTag("", "Path");
                    serializer.text(String.valueOf(((MediaListItem) fileListItem.musicList.get(i)).path));
                    serializer.endTag("", "Path");

                    serializer.endTag("", "File");
                }
                serializer.endTag("", "Music");

            } else if ("VideoInfo.xml".equals(fileName)) {
                serializer.startTag("", "Video");
                serializer.startTag("", "TotalFileCount");
                serializer.text(String.valueOf(fileListItem.videoList.size()));
                serializer.endTag("", "TotalFileCount");
                serializer.startTag("", "TotalFileSize");
                serializer.text(String.valueOf(fileListItem.videoTotalSize));
                serializer.endTag("", "TotalFileSize");

                for (int i = 0; i < fileListItem.videoList.size(); i++) {
                    serializer.startTag("", "File");

                    serializer.startTag("", "ObjectID");
                    serializer.text(String.valueOf(((MediaListItem) fileListItem.videoList.get(i)).objectId));
                    serializer.endTag("", "ObjectID");

                    serializer.startTag("", "FileSize");
                    serializer.text(String.valueOf(((MediaListItem) fileListItem.videoList.get(i)).fileSize));
                    serializer.endTag("", "FileSize");

                    // Videos use the same test as music, including the two audio extensions. So a
                    // video gets Date_Modified only if its path ends in ".m4a" or ".amr" and it
                    // has no non-blank dateTaken.
                    if (!TextUtils.isEmpty(((MediaListItem) fileListItem.videoList.get(i)).dateTaken)
                            && ((MediaListItem) fileListItem.videoList.get(i)).dateTaken.trim().length() != 0
                            || !((MediaListItem) fileListItem.videoList.get(i)).path.endsWith(".m4a")
                            && !((MediaListItem) fileListItem.videoList.get(i)).path.endsWith(".amr")) {
                        // The null check with trim does the same job as the TextUtils.isEmpty
                        // check in the music branch.
                        if (((MediaListItem) fileListItem.videoList.get(i)).dateTaken != null
                                && ((MediaListItem) fileListItem.videoList.get(i)).dateTaken.trim().length() > 0) {
                            serializer.startTag("", "DateTaken");
                            serializer.text(((MediaListItem) fileListItem.videoList.get(i)).dateTaken);
                            serializer.endTag("", "DateTaken");
                        }
                    } else {
                        // Writes the item's dateModified under its own Date_Modified element, as
                        // the music branch does.
                        serializer.startTag("", "Date_Modified");
                        serializer.text(((MediaListItem) fileListItem.videoList.get(i)).dateModified);
                        serializer.endTag("", "Date_Modified");
                    }

                    serializer.startTag("", "StorageType");
                    serializer.text(String.valueOf(((MediaListItem) fileListItem.videoList.get(i)).storageType));
                    serializer.endTag("", "StorageType");

                    serializer.startTag("", "Path");
                    serializer.text(String.valueOf(((MediaListItem) fileListItem.videoList.get(i)).path));
                    serializer.endTag("", "Path");

                    serializer.endTag("", "File");
                }
                serializer.endTag("", "Video");
            } else if ("VoiceMemoInfo.xml".equals(fileName)) {
                serializer.startTag("", "VoiceMemo");
                serializer.startTag("", "TotalFileCount");
                serializer.text(String.valueOf(fileListItem.voiceMemoList.size()));
                serializer.endTag("", "TotalFileCount");
                serializer.startTag("", "TotalFileSize");
                serializer.text(String.valueOf(fileListItem.voiceMemoTotalSize));
                serializer.endTag("", "TotalFileSize");

                for (int i = 0; i < fileListItem.voiceMemoList.size(); i++) {
                    serializer.startTag("", "File");

                    serializer.startTag("", "ObjectID");
                    serializer.text(String.valueOf(((MediaListItem) fileListItem.voiceMemoList.get(i)).objectId));
                    serializer.endTag("", "ObjectID");

                    serializer.startTag("", "FileSize");
                    serializer.text(String.valueOf(((MediaListItem) fileListItem.voiceMemoList.get(i)).fileSize));
                    serializer.endTag("", "FileSize");

                    // Same extension test as music and video. A voice memo with a non-blank date
                    // writes DateTaken; a non-m4a/amr memo with a blank date writes nothing.
                    if (!TextUtils.isEmpty(((MediaListItem) fileListItem.voiceMemoList.get(i)).dateTaken)
                            && ((MediaListItem) fileListItem.voiceMemoList.get(i)).dateTaken.trim().length() != 0
                            || !((MediaListItem) fileListItem.voiceMemoList.get(i)).path.endsWith(".m4a")
                            && !((MediaListItem) fileListItem.voiceMemoList.get(i)).path.endsWith(".amr")) {
                        if (((MediaListItem) fileListItem.voiceMemoList.get(i)).dateTaken != null
                                && ((MediaListItem) fileListItem.voiceMemoList.get(i)).dateTaken.trim().length() > 0) {
                            serializer.startTag("", "DateTaken");
                            serializer.text(((MediaListItem) fileListItem.voiceMemoList.get(i)).dateTaken);
                            serializer.endTag("", "DateTaken");
                        }
                    } else {
                        // Unlike music and video, the fallback keeps the DateTaken element name
                        // and puts dateModified inside it. So voice memo readers see one date tag
                        // name in both cases.
                        serializer.startTag("", "DateTaken");
                        serializer.text(((MediaListItem) fileListItem.voiceMemoList.get(i)).dateModified);
                        serializer.endTag("", "DateTaken");
                    }

                    serializer.startTag("", "StorageType");
                    serializer.text(String.valueOf(((MediaListItem) fileListItem.voiceMemoList.get(i)).storageType));
                    serializer.endTag("", "StorageType");

                    serializer.startTag("", "Path");
                    serializer.text(String.valueOf(((MediaListItem) fileListItem.voiceMemoList.get(i)).path));
                    serializer.endTag("", "Path");

                    serializer.endTag("", "File");
                }
                serializer.endTag("", "VoiceMemo");
            } else if ("DocumentInfo.xml".equals(fileName)) {
                serializer.startTag("", "Document");
                serializer.startTag("", "TotalFileCount");
                serializer.text(String.valueOf(fileListItem.documentList.size()));
                serializer.endTag("", "TotalFileCount");
                serializer.startTag("", "TotalFileSize");
                serializer.text(String.valueOf(fileListItem.documentTotalSize));
                serializer.endTag("", "TotalFileSize");

                for (int i = 0; i < fileListItem.documentList.size(); i++) {
                    serializer.startTag("", "File");

                    serializer.startTag("", "ObjectID");
                    serializer.text(String.valueOf(((MediaListItem) fileListItem.documentList.get(i)).objectId));
                    serializer.endTag("", "ObjectID");

                    serializer.startTag("", "FileSize");
                    serializer.text(String.valueOf(((MediaListItem) fileListItem.documentList.get(i)).fileSize));
                    serializer.endTag("", "FileSize");

                    // Documents have no fallback. A blank or null dateTaken leaves the date
                    // element out entirely, unlike photos, which always write an element.
                    if (((MediaListItem) fileListItem.documentList.get(i)).dateTaken != null
                            && ((MediaListItem) fileListItem.documentList.get(i)).dateTaken.trim().length() > 0) {
                        serializer.startTag("", "DateTaken");
                        serializer.text(((MediaListItem) fileListItem.documentList.get(i)).dateTaken);
                        serializer.endTag("", "DateTaken");
                    }

                    serializer.startTag("", "StorageType");
                    serializer.text(String.valueOf(((MediaListItem) fileListItem.documentList.get(i)).storageType));
                    serializer.endTag("", "StorageType");

                    serializer.startTag("", "Path");
                    serializer.text(String.valueOf(((MediaListItem) fileListItem.documentList.get(i)).path));
                    serializer.endTag("", "Path");

                    serializer.endTag("", "File");
                }
                serializer.endTag("", "Document");
            }

            // For an unrecognised fileName this still yields a valid document: the XML declaration
            // plus an empty Multimedia element.
            serializer.endDocument();
            result = writer.toString();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Empty when a caught exception interrupted writing; the writer's partial content is
        // discarded.
        return result;
    }

}
