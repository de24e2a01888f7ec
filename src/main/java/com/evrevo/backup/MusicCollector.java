/*
 * Finds music files in the media store that lie under the internal or external storage root. It
 * keeps those whose files exist with a nonzero length and reports their count, total size and item
 * list. scanFiles runs the query once and caches the list and size in files and totalSize, which
 * getCount, getSize and toJson all read, so every later call returns the first scan's result.
 */
package com.evrevo.backup;

import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class MusicCollector extends StatCollector {
    /**
     * Null means not yet scanned; once set it is never reset, even when the scan stopped early.
     */
    List files = null;
    long totalSize = 0;

    MusicCollector(CategoryCollector host) {
        super(host);
    }

    @Override
    protected String getName() {
        return "Music";
    }

    @Override
    protected JSONObject toJson() {
        // getCount is evaluated first and fills files, which the next lines serialize, so keep
        // that order.
        JSONObject obj = new StatItem(getName(), getCount(), getSize()).toJson();
        if (obj != null) {
            JSONArray array = MediaItem.toJsonArray(files);
            obj = FileUtils.putArray(obj, "MediaList", array);
        }
        return obj;
    }

    List scanFiles() {
        if (files == null) {
            long timer = System.currentTimeMillis();

            files = new ArrayList();
            totalSize = 0;

            Cursor musicCursor = null;
            // An exception stops the scan but keeps the items gathered so far; since files is
            // already non-null, no rescan happens.
            try {
                String[] projection = {
                        MediaStore.Audio.Media.DATA,
                        MediaStore.Audio.Media.TITLE};
                // Keeps rows flagged as music whose recordingtype is not 1, limited to paths that
                // start with either storage root.
                String where = "is_music != 0 AND recordingtype != 1";
                where += " AND (" + MediaStore.Audio.Media.DATA + " LIKE " + "'" + MediaItem.INTERNAL_SD_CARD_PATH + "%'";
                where += "       OR " + MediaStore.Audio.Media.DATA + " LIKE '" + MediaItem.extSdCardPath + "%')";
                musicCursor = host.context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        projection, where, null, null);
                if ((musicCursor != null) && (musicCursor.getCount() > 0) && musicCursor.moveToFirst()) {
                    int countCommon = 0;
                    int countSd = 0;

                    do {
                        String filePath = musicCursor.getString(0);
                        File file = new File(filePath);
                        // File.length returns 0 for a missing file, so media store rows without a
                        // file are skipped along with directories.
                        if (file.length() <= 0 || file.isDirectory()) {
                            continue;
                        }

                        MediaItem item = new MediaItem(file);
                        // Only items with one of these two storageId values are kept; anything
                        // else is left out of both the list and the size.
                        if (item.storageId != 65537
                                && item.storageId != 131074) {
                            continue;
                        }

                        if (item.storageId == 65537) {
                            countCommon++;
                        } else {
                            countSd++;
                        }

                        files.add(item);
                        totalSize += item.size;
                    } while (musicCursor.moveToNext());
                }
            } catch (Exception e) {

            } finally {
                if (musicCursor != null) {
                    musicCursor.close();
                }
            }
        }

        return files;
    }

    @Override
    protected int getCount() {
        return scanFiles().size();
    }

    @Override
    protected long getSize() {
        // Called to make sure totalSize is filled on first use.
        scanFiles();
        return totalSize;
    }
}
