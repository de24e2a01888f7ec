/*
 * Finds images in the media store that lie under the internal or external storage root. It keeps
 * those whose files exist with a nonzero length, and reports their count, total size and item
 * list, including each image's date taken. scanFiles queries once and caches the list and size in
 * files and totalSize, which getCount, getSize and toJson share, so later calls reuse the first
 * scan.
 */
package com.evrevo.backup;

import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class PhotoCollector extends StatCollector {
    /**
     * Null means not yet scanned; once assigned it is never cleared, even if the scan failed
     * partway.
     */
    List files = null;
    long totalSize = 0;

    PhotoCollector(CategoryCollector host) {
        super(host);
    }

    @Override
    protected String getName() {
        return "Photo";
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

            Cursor cursor = null;
            // An exception ends the scan but keeps the items added so far, and because files is
            // non-null no rescan follows.
            try {
                String[] projection = {
                        MediaStore.Images.Media.DATA,
                        MediaStore.Images.Media.DATE_TAKEN};
                // Unlike the music query there is no type filter: every image row under either
                // storage root is read.
                String where = "";
                where += " (" + MediaStore.Images.Media.DATA + " LIKE " + "'" + MediaItem.INTERNAL_SD_CARD_PATH + "%'";
                where += "   OR " + MediaStore.Images.Media.DATA + " LIKE '" + MediaItem.extSdCardPath + "%')";

                cursor = host.context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        projection, where, null, null);
                if ((cursor != null) && (cursor.getCount() > 0) && cursor.moveToFirst()) {
                    int countCommon = 0;
                    int countSd = 0;

                    do {
                        String filePath = cursor.getString(0);
                        File file = new File(filePath);
                        // The date taken is read before the file check and passed to MediaItem
                        // together with the file.
                        long date = cursor.getLong(1);
                        // A missing file reports length 0 through File.length, so such rows are
                        // skipped like directories.
                        if (file.length() <= 0 || file.isDirectory()) {
                            continue;
                        }

                        MediaItem item = new MediaItem(file, date);
                        // Only the two accepted storageId values pass; other items add nothing to
                        // the list or the size.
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
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {

            } finally {
                if (cursor != null) {
                    cursor.close();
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
        // Ensures the scan has run so totalSize is filled.
        scanFiles();
        return totalSize;
    }
}
