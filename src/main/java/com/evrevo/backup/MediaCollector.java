/*
 * Reads the external MediaStore Files table into per-category lists and totals of a MediaLists
 * result, and writes date-taken values back to it. The three collect methods each run one query
 * with a selection built in code. Each copies id, path, dates and size from every row into a
 * MediaListItem, turns the absolute path into a storage flag plus a shortened path, and adds the
 * size to a running total. In the other direction, loadMultiMediaFileList parses a saved XML file
 * list and rebuilds absolute paths. updateDateTakenBatch then uses those paths to match rows,
 * queuing its updates in the shared static pendingOperations list.
 */
package com.evrevo.backup;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.evrevo.NpsLogger;
import com.evrevo.smlModelDefine;
import com.evrevo.smlNpsService;
import com.evrevo.xml.FileListParser;
import com.evrevo.util.Marker;

import java.util.ArrayList;

/**
 * Scans MediaStore (images, audio, video, documents, voice memos) and updates date-taken values in batch.
 */
public class MediaCollector implements Marker {

    /**
     * Compared against the media_type column in collectMediaFiles; the values match the numbers
     * written into that method's selection string.
     */
    public static int TYPE_IMAGE = 1;
    public static int TYPE_AUDIO = 2;
    public static int TYPE_VIDEO = 3;
    /**
     * Shared across calls. updateDateTakenBatch clears it after each applyBatch attempt, whether
     * it succeeds or fails.
     */
    public static ArrayList pendingOperations = new ArrayList<>();
    public static ArrayList entries = new ArrayList<>();
    public static int batchLimit = 30;
    /**
     * Added to the document selection as a second accepted media_type alongside 0.
     */
    public static int documentMediaType = 6;

    /**
     * Keeps only the category named by the argument: "Photo" keeps images, "Music" keeps audio
     * that is not a recording, and "Video" keeps videos. Any other string still scans all three
     * types but adds nothing. Lists and totals in result are appended to, not reset. Returns 0
     * whether or not the query throws, and rows added before an exception stay in result.
     */
    public static int collectMediaFiles(MediaLists result, String category) {
        NpsLogger.log(1, "getMediaData");
        Uri mediaUri = MediaStore.Files.getContentUri("external");
        String selection = "media_type = 1 OR media_type = 2 OR media_type = 3";
        // Ordering by media_type groups images, then audio, then video. Within each type, rows
        // come sorted by full path, so each list ends up in path order.
        String sortOrder = "media_type ASC, _data ASC";
        Cursor cursor = null;
        try {
            cursor = smlNpsService.appContext.getContentResolver()
                    .query(mediaUri, null, selection, null, sortOrder);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    int mediaType = cursor.getInt(cursor.getColumnIndex("media_type"));
                    // Read for every row, though only the audio branch looks at it.
                    int recordingType = cursor.getInt(cursor.getColumnIndex("recordingtype"));

                    if (mediaType == TYPE_IMAGE) {
                        if (category.equals("Photo")) {
                            MediaListItem item = new MediaListItem();
                            item.mediaType = cursor.getInt(cursor.getColumnIndex("media_type"));
                            item.objectId = cursor.getInt(cursor.getColumnIndex("_id"));
                            item.path = cursor.getString(cursor.getColumnIndex("_data"));
                            item.dateModified = cursor.getString(cursor.getColumnIndex("date_modified"));
                            item.dateTaken = cursor.getString(cursor.getColumnIndex("datetaken"));
                            item.fileSize = cursor.getLong(cursor.getColumnIndex("_size"));
                            // Strip the storage root prefix from the path
                            if (item.path.contains(smlModelDefine.getExternalStoragePath())) {
                                item.storageType = "Internal";
                                // The cut is a fixed 19 characters for paths containing the
                                // external storage root and 18 for others, whatever the root's
                                // real length. For example, a 40-character path under the root
                                // keeps its last 21 characters.
                                item.path = item.path.substring(19);
                            } else {
                                item.storageType = "External";
                                item.path = item.path.substring(18);
                            }
                            // fileSize comes from the _size column, so the total adds up bytes as
                            // MediaStore reports them.
                            result.photoTotalSize += item.fileSize;
                            result.photoList.add(item);
                        }
                    } else if (mediaType == TYPE_AUDIO) {
                        // Recordings (recordingtype 1) are collected as voice memos instead
                        if (recordingType != 1 && category.equals("Music")) {
                            MediaListItem item = new MediaListItem();
                            item.mediaType = cursor.getInt(cursor.getColumnIndex("media_type"));
                            item.objectId = cursor.getInt(cursor.getColumnIndex("_id"));
                            item.path = cursor.getString(cursor.getColumnIndex("_data"));
                            item.dateModified = cursor.getString(cursor.getColumnIndex("date_modified"));
                            item.dateTaken = cursor.getString(cursor.getColumnIndex("datetaken"));
                            item.fileSize = cursor.getLong(cursor.getColumnIndex("_size"));
                            if (item.path.contains(smlModelDefine.getExternalStoragePath())) {
                                item.storageType = "Internal";
                                item.path = item.path.substring(19);
                            } else {
                                item.storageType = "External";
                                item.path = item.path.substring(18);
                            }
                            result.musicTotalSize += item.fileSize;
                            result.musicList.add(item);
                        }
                    } else if (mediaType == TYPE_VIDEO) {
                        if (category.equals("Video")) {
                            MediaListItem item = new MediaListItem();
                            item.mediaType = cursor.getInt(cursor.getColumnIndex("media_type"));
                            item.objectId = cursor.getInt(cursor.getColumnIndex("_id"));
                            item.path = cursor.getString(cursor.getColumnIndex("_data"));
                            item.dateModified = cursor.getString(cursor.getColumnIndex("date_modified"));
                            item.dateTaken = cursor.getString(cursor.getColumnIndex("datetaken"));
                            item.fileSize = cursor.getLong(cursor.getColumnIndex("_size"));
                            NpsLogger.log(1, "VIDEO size : " + item.fileSize);
                            if (item.path.contains(smlModelDefine.getExternalStoragePath())) {
                                item.storageType = "Internal";
                                item.path = item.path.substring(19);
                            } else {
                                item.storageType = "External";
                                item.path = item.path.substring(18);
                            }
                            result.videoTotalSize += item.fileSize;
                            result.videoList.add(item);
                        }
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }

    /**
     * Returns 0 on success, and 1 when no resolver is available or the batch fails. The parameter
     * hides the static entries field. Each entry must be a MediaFileEntry whose fullPath is an absolute
     * path, as filled in by loadMultiMediaFileList.
     */
    public static synchronized int updateDateTakenBatch(ArrayList entries) {
        NpsLogger.log(1, "addMultiMediaBatch");
        ContentResolver resolver = smlNpsService.appContext.getContentResolver();
        if (resolver == null) {
            return 1;
        }
        // Guards against the public static field having been set to null elsewhere.
        if (pendingOperations == null) {
            pendingOperations = new ArrayList<>();
        }
        Uri mediaUri = MediaStore.Files.getContentUri("external");
        try {
            // Queues one update per entry, each matching rows whose _data equals the entry's
            // fullPath exactly. An element that is not a MediaFileEntry throws ClassCastException,
            // which the catch turns into a return of 1.
            for (int i = 0; i < entries.size(); i++) {
                ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(mediaUri);
                builder.withSelection("_data= ?",
                        new String[]{((MediaFileEntry) entries.get(i)).fullPath});
                builder.withValue("datetaken", ((MediaFileEntry) entries.get(i)).dateTaken);
                pendingOperations.add(builder.build());
            }
            // All queued operations go to the Files URI's authority in one applyBatch call, so any
            // exception returns 1 and discards the whole queue.
            resolver.applyBatch(mediaUri.getAuthority(), pendingOperations);
            // Emptying the shared list after success means the next call starts fresh and never
            // reapplies these operations.
            pendingOperations.clear();
            NpsLogger.log(1, "MultiMedia applyBatch success");
        } catch (Exception e) {
            e.printStackTrace();
            pendingOperations.clear();
            return 1;
        }
        return 0;
    }

    /**
     * Must run before updateDateTakenBatch on the same list, since that method reads the fullPath
     * values set here from each entry's storage type and relative path.
     */
    public static void loadMultiMediaFileList(String fileName, ArrayList entries) {
        NpsLogger.log(1, "getMultiMediaFileList");
        // A missing file returns with the list untouched, so fullPath stays unset for whatever the
        // list already held.
        if (!smlModelDefine.isFileExist(fileName)) {
            NpsLogger.log(1, "MultiMediaFile not exist!!");
            return;
        }
        byte[] data = smlModelDefine.readFileBytes(fileName);
        // Decodes the bytes with the platform default charset.
        String xmlText = new String(data);
        FileListParser parser = new FileListParser(xmlText);
        // The parser fills the caller's list. The loop below then walks every element, including
        // any the list held before this call.
        parser.parseFiles(entries);
        String sdCardPath = smlModelDefine.getSdCardPath();
        // Rebuild absolute paths from the stored storage location and relative path
        for (int i = 0; i < entries.size(); i++) {
            // Putting the literal first avoids a NullPointerException when storageType is null;
            // such entries fall to the external branch.
            if ("Internal".equals(((MediaFileEntry) entries.get(i)).storageType)) {
                ((MediaFileEntry) entries.get(i)).fullPath = smlModelDefine.getExternalStoragePath()
                        .concat(((MediaFileEntry) entries.get(i)).path);
            } else {
                // With no SD card path, external entries are rebuilt under the external storage
                // root too. For example, a path "/Music/a.mp3" becomes the root followed by
                // "/Music/a.mp3".
                if (sdCardPath != null) {
                    ((MediaFileEntry) entries.get(i)).fullPath = sdCardPath.concat(((MediaFileEntry) entries.get(i)).path);
                } else {
                    ((MediaFileEntry) entries.get(i)).fullPath = smlModelDefine.getExternalStoragePath()
                            .concat(((MediaFileEntry) entries.get(i)).path);
                }
            }
        }
        // The check runs after the loop and only logs; an empty list is not treated as an error.
        if (entries.isEmpty()) {
            NpsLogger.log(1, "MultiMediaFile is Empty");
        }
    }

    /**
     * Runs the selection from buildVoiceMemoSelection with no sort order and adds every matching
     * row. Unlike collectMediaFiles, it takes no category and leaves mediaType unset. Returns 0
     * whether or not the query throws.
     */
    public static int collectVoiceMemos(MediaLists result) {
        NpsLogger.log(1, "getVoiceMemoData");
        Uri mediaUri = MediaStore.Files.getContentUri("external");
        String selection = buildVoiceMemoSelection();
        Cursor cursor = null;
        try {
            cursor = smlNpsService.appContext.getContentResolver()
                    .query(mediaUri, null, selection, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    MediaListItem item = new MediaListItem();
                    item.objectId = cursor.getInt(cursor.getColumnIndex("_id"));
                    item.path = cursor.getString(cursor.getColumnIndex("_data"));
                    item.dateModified = cursor.getString(cursor.getColumnIndex("date_modified"));
                    item.dateTaken = cursor.getString(cursor.getColumnIndex("datetaken"));
                    item.fileSize = cursor.getLong(cursor.getColumnIndex("_size"));
                    // Same fixed-length cut as in collectMediaFiles: 19 characters under the
                    // external root, 18 otherwise.
                    if (item.path.contains(smlModelDefine.getExternalStoragePath())) {
                        item.storageType = "Internal";
                        item.path = item.path.substring(19);
                    } else {
                        item.storageType = "External";
                        item.path = item.path.substring(18);
                    }
                    result.voiceMemoTotalSize += item.fileSize;
                    result.voiceMemoList.add(item);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }

    /**
     * Builds the WHERE clause. A row must end in .3ga or .amr, or in .m4a with recordingtype 1. It
     * must not be a file named .voice.3ga, .voice.amr or .voice.m4a. It must have one of three
     * audio MIME types and a nonzero size. For example, "/Sounds/rec.m4a" with recordingtype 0 is
     * rejected, while "/Sounds/rec.amr" of type audio/amr passes.
     */
    public static String buildVoiceMemoSelection() {
        StringBuilder builder = new StringBuilder();
        builder.append("((_data LIKE '%.3ga' ) or ");
        builder.append("_data LIKE '%.amr' or (_data LIKE '%.m4a' and recordingtype == '1'))");
        builder.append(" and (_data NOT LIKE '%/.voice.3ga' and _data NOT LIKE '%/.voice.amr' and _data NOT LIKE '%/.voice.m4a')");
        builder.append(" and (mime_type LIKE 'audio/3gpp' or mime_type LIKE 'audio/amr' or mime_type LIKE 'audio/mp4')").append(" and (_size != '0')");
        return builder.toString();
    }

    /**
     * Fills documentList and documentTotalSize. dateModified and mediaType stay unset. Always returns 0.
     */
    public static int collectDocuments(MediaLists result) {
        NpsLogger.log(1, "getDocumentData");
        Uri mediaUri = MediaStore.Files.getContentUri("external");
        String[] extensions = {"%.hwp", "%.gul", "%.pdf", "%.doc", "%.xls", "%.ppt", "%.docx", "%.xlsx", "%.pptx"};
        // Accepts media_type 0 or documentMediaType. The following clauses drop any path with a
        // segment starting with a dot, anything under LOST.DIR, and three folders under the
        // external root.
        String selection = "(media_type=0" + " OR media_type=" + documentMediaType + ")";
        selection = selection + " AND _data NOT LIKE '%/.%'";
        selection = selection + " AND _data NOT LIKE '%/LOST.DIR%'";
        // The root path is written straight into the SQL text, so these clauses are rebuilt on
        // every call from the current root.
        selection = selection + " AND _data NOT LIKE '" + smlModelDefine.getExternalStoragePath() + "/Android/%'";
        selection = selection + " AND _data NOT LIKE '" + smlModelDefine.getExternalStoragePath() + "/Application/%'";
        selection = selection + " AND _data NOT LIKE '" + smlModelDefine.getExternalStoragePath() + "/data/%'";
        // True for the fixed array. The loop joins the nine patterns with OR inside one
        // parenthesised group, giving "( _data LIKE '%.hwp' OR _data LIKE '%.gul' ... )". SQLite
        // LIKE ignores ASCII case, so "REPORT.PDF" also matches.
        if (extensions.length > 0) {
            selection = selection + " AND (";
            for (int i = 0; i < extensions.length; i++) {
                if (i == 0) {
                    selection = selection + "   _data LIKE '" + extensions[i] + "' ";
                } else {
                    selection = selection + "  OR _data LIKE '" + extensions[i] + "' ";
                }
            }
            selection = selection + ")";
        }
        Cursor cursor = null;
        try {
            cursor = smlNpsService.appContext.getContentResolver()
                    .query(mediaUri, null, selection, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    MediaListItem item = new MediaListItem();
                    item.objectId = cursor.getInt(cursor.getColumnIndex("_id"));
                    item.path = cursor.getString(cursor.getColumnIndex("_data"));
                    // Only id, path, date taken and size are read for documents.
                    item.dateTaken = cursor.getString(cursor.getColumnIndex("datetaken"));
                    item.fileSize = cursor.getLong(cursor.getColumnIndex("_size"));
                    if (item.path.contains(smlModelDefine.getExternalStoragePath())) {
                        item.storageType = "Internal";
                        // Same fixed-length cut as the other scans, so stored paths line up with
                        // those rebuilt by loadMultiMediaFileList.
                        item.path = item.path.substring(19);
                    } else {
                        item.storageType = "External";
                        item.path = item.path.substring(18);
                    }
                    result.documentTotalSize += item.fileSize;
                    result.documentList.add(item);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }
}
