package com.evrevo.host;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Stream;

/**
 * Host stand-in for the phone's media scanner: a MEDIA_MOUNTED of a file: folder is answered with
 * MEDIA_SCANNER_STARTED, a scan that enters each file below that folder which the media provider
 * (content://media/external/file, when the host has it) does not list yet, with its path, size,
 * times, MIME type, media type (1 image, 2 audio, 3 video, 0 other) and recording type 0 (not a
 * call or voice recording), then MEDIA_SCANNER_FINISHED
 * for the same folder. Registered with register(context).
 */
public class MediaScanner extends BroadcastReceiver {
    private static final Uri FILES = MediaStore.Files.getContentUri("external");

    public static void register(Context context) {
        IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
        filter.addDataScheme("file");
        context.registerReceiver(new MediaScanner(), filter);
    }

    @Override
    public void onReceive(Context context, Intent mounted) {
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_STARTED, mounted.getData()));
        try (Cursor rows = context.getContentResolver().query(FILES, new String[] {"_data"}, null, null, null)) {
            if (rows != null) {
                Set<String> known = new HashSet<>();
                while (rows.moveToNext()) {
                    known.add(rows.getString(0));
                }
                try (Stream<Path> files = Files.walk(Path.of(mounted.getData().getPath()))) {
                    files.map(Path::toFile).filter(file -> file.isFile() && !known.contains(file.getPath()))
                            .forEach(file -> context.getContentResolver().insert(FILES, values(file)));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_FINISHED, mounted.getData()));
    }

    private static ContentValues values(File file) {
        String mime = URLConnection.guessContentTypeFromName(file.getName());
        String kind = mime == null ? "" : mime.substring(0, mime.indexOf('/'));
        ContentValues values = new ContentValues();
        values.put("_data", file.getPath());
        values.put("_size", file.length());
        values.put("date_modified", file.lastModified() / 1000);
        values.put("datetaken", file.lastModified());
        values.put("recordingtype", 0);
        values.put("mime_type", mime);
        values.put("media_type", kind.equals("image") ? 1 : kind.equals("audio") ? 2 : kind.equals("video") ? 3 : 0);
        return values;
    }
}
