/*
 * Reads e-book records from a content provider and turns them into text for a backup exchange.
 * queryIds returns three lines: a fixed 0, the row count, and then every _id followed by a comma.
 * Its indices argument is not read. buildMediaItem looks up one book by _id, derives file metadata
 * from its stored location, copies its cover image into a temp folder under external storage, and
 * emits a MediaItem XML fragment that holds only its non-empty fields. copyFile performs that
 * cover copy and reports success as a boolean.
 */
package com.evrevo.backup;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.Time;

import com.evrevo.NpsLogger;
import com.evrevo.smlModelDefine;
import com.evrevo.util.Marker;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

public class EbookMediaInfo implements Marker {

	
	/**
	 * Example: a provider with rows whose ids are 3 and 7 gives "0\n2\n3,7,\n". A null cursor
	 * gives just "\n".
	 */
	public static String queryIds(ContentResolver contentResolver, String indices) {
		StringBuilder ids = new StringBuilder();
		Uri uri = Uri.parse("content://com.samsung.android.elibrary");

		String[] projection = new String[] {
			"_id"
		};
		
		Cursor cursor = contentResolver.query(uri, projection, null, null, null);
		if (cursor != null) {
			int totalCount = cursor.getCount();
			final int CURSOR_NEXT = 0;

			ids.append(String.valueOf(CURSOR_NEXT)).append("\n").append(totalCount).append("\n");
			if (cursor.moveToFirst()) {
				do {
					int id = cursor.getInt(0);
					ids.append(String.valueOf(id)).append(",");
				} while (cursor.moveToNext());
			}

			cursor.close();
		}

		ids.append("\n");
		return ids.toString();
	}
	
	/**
	 * Returns null only when the query yields no cursor. An ID that matches no row gives the empty
	 * string. Otherwise the result is one tab-indented MediaItem element with CRLF line ends.
	 */
	public static String buildMediaItem(ContentResolver contentResolver, String ebookID) {
		Uri uri = Uri.parse("content://com.samsung.android.elibrary");
		
		String[] projection = new String[] {
			"author","title","location","rights", "publisher", "date", "cover_bookshelf", "isbn" 
		};

		String selection = "_id = ?";
		String[] selectionArgs = new String[] { String.valueOf(ebookID) };
		StringBuffer sb = new StringBuffer();

		Cursor cursor = contentResolver.query(uri, projection, selection, selectionArgs, null);
		if (cursor == null) {
			NpsLogger.log(1, "getMedia() cursor == null");
			return null;
		}

		if (cursor.moveToFirst()) {
			String creationTime = "";
			String size = "";
			String path = ""; // ePub folder path
			String title = "";
			String author = "";
			String date = "";
			String isbn = "";
			String rights = "";
			String publisher = "";

			// Column indexes follow the projection order: 0 author, 1 title, 2 location, 3 rights,
			// 4 publisher, 5 date, 6 cover, 7 isbn.
			title = cursor.getString(1);
			String filename = cursor.getString(2);

			rights = cursor.getString(3);
			publisher = cursor.getString(4);
			date = cursor.getString(5);		
			String coverPath = cursor.getString(6);
			isbn = cursor.getString(7);
			author = cursor.getString(0);

			if (!TextUtils.isEmpty(filename)) {
				Time lastModifiedTime = new Time();
				File file = new File(filename);
				lastModifiedTime.set(file.lastModified());

				// Time.month is zero-based, hence the +1: January becomes 01. Every field is
				// zero-padded in the form yyyy-MM-ddTHH:mm:ss.
				creationTime = String.format(Locale.US, "%04d-%02d-%02dT%02d:%02d:%02d", lastModifiedTime.year,
						lastModifiedTime.month + 1, lastModifiedTime.monthDay, lastModifiedTime.hour,
						lastModifiedTime.minute, lastModifiedTime.second);

				size = String.valueOf(file.length());

				// Splits the location into folder and bare name, e.g. "/a/b/book.epub" gives path
				// "/a/b" and filename "book.epub". Without a slash, path stays empty and filename
				// keeps the whole value.
				int idx = filename.lastIndexOf("/");
				if (idx != -1) {
					path = filename.substring(0, idx);
					filename = filename.substring(idx + 1);
					// replace the storage root with its internal/external label
					if (path.startsWith(smlModelDefine.getExternalStoragePath() + "/external_sd")) {
						path = "external:" + path.substring(23);
					} else if (path.startsWith( smlModelDefine.getExternalStoragePath())) {
						path = "internal:" + path.substring(11);
					}
				}
			} else {
				// An empty location leaves no Path, Filename, Size or CreateTime element, and the
				// cover temp folder gets an empty name segment.
				filename = "";
			}

			if (!TextUtils.isEmpty(coverPath)) {
				String filenameCover = null;

				int last = coverPath.lastIndexOf("/");
				if (last != -1) {
					filenameCover = coverPath.substring(last + 1, coverPath.length());
					
					// the cover image is copied into a temp folder named after the ebook file
					String coverTempPath = smlModelDefine.getExternalStoragePath() + "/temp/" + filename + "/";
					File coverFolder = new File(coverTempPath);
					File coverFileOrg = new File(coverPath);
					coverPath = coverTempPath.concat(filenameCover);
					File coverFileCopy = new File(coverPath);

					// If the folder is missing and mkdirs fails, coverPath becomes null. If the
					// copy fails, it becomes "". If a copy already exists, it is reused without
					// copying again. A null or empty coverPath suppresses the Image element.
					boolean result = true;
					if (!coverFolder.isDirectory()) {
						result = coverFolder.mkdirs();
						if (result == false) {
							coverPath = null;
							NpsLogger.log(1, "getMedia() mkdirs error");
						} else if (!copyFile(coverFileOrg, coverFileCopy)) {
							coverPath = "";
						}
					} else if (!coverFileCopy.isFile()) {
						if (!copyFile(coverFileOrg, coverFileCopy)) {
							coverPath = "";
						}
					}

					if (!TextUtils.isEmpty(coverPath)) {
						if (!TextUtils.isEmpty(coverPath)) {
							coverPath = "internal:" + coverPath.substring(11);
						}
					}
				} else {
					// A cover value with no slash is dropped as "".
					coverPath = "";
				}
			}

			// Text values pass through TextUtils.htmlEncode. The ID, size, creation time and DRM
			// value are inserted as they are.
			sb.append("\t<MediaItem ID=\"" + ebookID + "\" Type=\"Ebook\">\r\n");
			if (!TextUtils.isEmpty(path)) {
				sb.append("\t\t<Path>" + TextUtils.htmlEncode(path) + "</Path>\r\n");
			}

			if (!TextUtils.isEmpty(filename)) {
				sb.append("\t\t<Filename>" + TextUtils.htmlEncode(filename) + "</Filename>\r\n");
			}

			if (!TextUtils.isEmpty(size)) {
				sb.append("\t\t<Size>" + size + "</Size>\r\n");
			}

			if (!TextUtils.isEmpty(title)) {
				sb.append("\t\t<Title>" + TextUtils.htmlEncode(title) + "</Title>\r\n");
			}

			if (!TextUtils.isEmpty(author)) {
				sb.append("\t\t<Author>" + TextUtils.htmlEncode(author) + "</Author>\r\n");
			}

			if (!TextUtils.isEmpty(creationTime)) {
				sb.append("\t\t<CreateTime>" + creationTime + "</CreateTime>\r\n");
			}

			// read time
			String readtime = "";
			if (!TextUtils.isEmpty(readtime)) {
				sb.append("\t\t<Readtime>" + readtime + "</Readtime>\r\n");
			}

			// Every item is reported with DRM value Free.
			String drmType = "Free";
			if (!TextUtils.isEmpty(drmType)) {
				sb.append("\t\t<DRM>" + drmType + "</DRM>\r\n");
			}

			// add MediaArt
			if (!TextUtils.isEmpty(coverPath)) {
				sb.append("\t\t<Image type=\"path\">" + TextUtils.htmlEncode(coverPath) + "</Image>\r\n");
			}

			if (!TextUtils.isEmpty(publisher)) {
				sb.append("\t\t<Publisher>" + TextUtils.htmlEncode(publisher) + "</Publisher>\r\n");
			}

			if (!TextUtils.isEmpty(date)) {
				sb.append("\t\t<PublishDate>" + TextUtils.htmlEncode(date) + "</PublishDate>\r\n");
			}

			if (!TextUtils.isEmpty(isbn)) {
				sb.append("\t\t<ISBN>" + TextUtils.htmlEncode(isbn) + "</ISBN>\r\n");
			}

			if (!TextUtils.isEmpty(rights)) {
				sb.append("\t\t<Rights>" + TextUtils.htmlEncode(rights) + "</Rights>\r\n");
			}

			sb.append("\t</MediaItem>\r\n");
		}

		if (cursor != null) {
			cursor.close();
		}

		return sb.toString();
	}
	
	/**
	 * Copies in 8192-byte chunks. It returns false if opening, reading, writing or closing throws
	 * an IOException. Both streams are closed in finally even after a failure.
	 */
	private static boolean copyFile(File originfile, File copyfile) {
		boolean result = true;

		FileInputStream fs = null;
		FileOutputStream fos = null;

		try {
			fs = new FileInputStream(originfile);
			copyfile.createNewFile();
			fos = new FileOutputStream(copyfile);

			int dataRead = 0;
			byte[] buffer = new byte[8192];

			// read returns -1 at end of file. Only dataRead bytes are written, because the last
			// chunk is usually partial.
			while ((dataRead = fs.read(buffer)) != -1) {
				fos.write(buffer, 0, dataRead);
			}
		} catch (IOException e) {
			e.printStackTrace();
			result = false;
		} finally {
			if (fs != null) {
				try {
					fs.close();
				} catch (IOException e) {
					e.printStackTrace();
					result = false;
				}
			}

			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
					result = false;
				}
			}
		}

		return result;
	}
}
