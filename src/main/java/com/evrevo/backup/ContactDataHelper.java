/*
 * Reads contacts from the platform contacts provider for backup, turns each raw contact's data
 * rows into AccountDocument objects, and writes photo, name card and profile phone rows back
 * during restore. Account discovery through getContactAccounts and addAccountIfAbsent yields
 * AccountInfo entries whose kind feeds appendRawContactIds. That method's comma-terminated id
 * string is the input of loadContactsData, which groups data rows by raw contact and hands batches
 * to BackupState.writeContacts. The personal profile follows a parallel path: fetchMyProfile
 * collects profile ids, loads them with loadMyProfileContacts into the static profileContacts and
 * exports their phone lists, and updateMyProfile later inserts phone rows into the profile raw
 * contact recorded there, so fetchMyProfile must run first. Photos and name card images travel as
 * base64 text folded into 76-character lines, and updateNameCard and deleteNameCardData insert or
 * remove those rows by raw contact id.
 */
package com.evrevo.backup;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.evrevo.NpsLogger;
import com.evrevo.smlModelDefine;
import com.evrevo.smlNpsService;
import com.evrevo.util.Base64Helper;
import com.evrevo.util.Marker;
import com.evrevo.util.SmlDbResult;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * All members are static and work on a resolver that is either passed in or obtained from
 * smlNpsService.appContext or a given context; the only state kept between calls is
 * profileContacts.
 */
public class ContactDataHelper implements Marker {
    
    /**
     * Profile documents from the last fetchMyProfile call that reached its loading step; it stays
     * null until then, and updateMyProfile reads its first element's profileRawContactId, so that
     * method depends on this having been set.
     */
    static ArrayList profileContacts = null;
    
	/**
	 * Appends the id of each non-deleted raw contact that belongs to an aggregate contact and
	 * whose account_id equals info.getKind(), each followed by a comma, in ascending id order, so
	 * three matches give e.g. "4,9,12,". Returns the SML_DB_FAIL ordinal only when there is no
	 * application context or resolver; a null cursor or no match still returns success with outIds
	 * unchanged. The trailing comma and the ascending order are what loadContactsData relies on.
	 */
	public static int appendRawContactIds(StringBuilder outIds, AccountInfo info) {
        NpsLogger.log(1, "getRawContactId");
        int nRet = SmlDbResult.SML_DB_SUCCESS.ordinal();

        if (smlNpsService.appContext == null) {
            return SmlDbResult.SML_DB_FAIL.ordinal();
        }
        
        ContentResolver resolver = smlNpsService.appContext.getContentResolver();
        if (resolver == null) {
            return SmlDbResult.SML_DB_FAIL.ordinal();
        }

        String[] projection = new String[] {
                ContactsContract.RawContacts._ID,
        };
        // contact_id is NOT NULL drops raw contacts not joined to an aggregate, and deleted = 0
        // drops rows marked for deletion; the kind value is placed inside quotes in the SQL text.
        String selection = ContactsContract.RawContacts.CONTACT_ID + " is NOT NULL" +
                " AND " + ContactsContract.RawContacts.DELETED + " = 0" +
                " AND (" + "(account_id = '" + info.getKind() + "'))";

        // Sorting by _id ascending matches the raw_contact_id asc order of the data query in
        // loadContactsData, which walks the id list and the data rows in step.
        Cursor cursor = resolver.query(ContactsContract.RawContacts.CONTENT_URI, projection, selection, null, "_id asc");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    int rawContactId = cursor.getInt(0);
                    outIds.append(rawContactId).append(",");
                } while (cursor.moveToNext());
            }

            cursor.close();
        }

        return nRet;
    }
    
    /**
     * Profile version of appendRawContactIds: appends the id of each non-deleted profile raw
     * contact under one fixed local account type, comma terminated, and fails only without a
     * context or resolver. Ids are read as long, and unlike appendRawContactIds no sort order is
     * requested.
     */
    public static int appendProfileRawContactIds(StringBuilder outIds) {
        NpsLogger.log(1, "getRawContactId");
        int nRet = SmlDbResult.SML_DB_SUCCESS.ordinal();

        if (smlNpsService.appContext == null) {
            return SmlDbResult.SML_DB_FAIL.ordinal();
        }

        ContentResolver resolver = smlNpsService.appContext.getContentResolver();
        if (resolver == null) {
            return SmlDbResult.SML_DB_FAIL.ordinal();
        }

        String[] projection = new String[] {
                ContactsContract.RawContacts._ID,
        };
        String selection = ContactsContract.RawContacts.CONTACT_ID + " is NOT NULL" +
                " AND " + ContactsContract.RawContacts.DELETED + " = 0" +
                " AND (" + "(account_type = 'vnd.sec.contact.phone'))";

        // Profile raw contacts live under their own URI, separate from the regular RawContacts
        // table, so the regular query would not return them.
        Cursor cursor = resolver.query(ContactsContract.Profile.CONTENT_RAW_CONTACTS_URI, projection, selection, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    long rawContactId = cursor.getLong(0);
                    outIds.append(rawContactId).append(",");
                } while (cursor.moveToNext());
            }

            cursor.close();
        }

        return nRet;
    }
    
 
	/**
	 * Loads all data rows of the raw contacts listed in contactIds, a comma-terminated list such
	 * as "12,15,", builds one AccountDocument per raw contact and writes them to outPath through
	 * BackupState.writeContacts in chunks of up to 100. A nonzero photo flag asks for full-size
	 * photos instead of stored thumbnails. Returns the last writeContacts result, or 1 when no
	 * rows were read; a nonzero result from a chunk write stops the scan and is returned at once.
	 * contactIds must not be empty, since its last character is cut off.
	 */
	public static int loadContactsData(ContentResolver resolver, String contactIds, int photo, String outPath)
    {
        NpsLogger.log(1, "getBulkContactData");
        // Starts at 1 so that a query with no rows, which never reaches writeContacts, still
        // reports a nonzero result.
        int nOffset = 1;

		ArrayList contactList = null;
        // The two speed-dial maps hold the same pairs in both directions: the data id of a phone
        // row to its key number, and a key number to the data id. Several keys may point at one
        // phone, so the first map keeps only the last key read for that phone while the second
        // keeps all of them.
        Hashtable speedDialKeyValueTable = new Hashtable();
        HashMap speedDialValueKeyTable = new HashMap();

		// Column order here defines the indexes stored in columnIndex below; every column read by
		// the mimetype branches must appear in this list or its lookup returns null.
		String[] projection = new String[] {           
			"account_name",
			"account_type",
			"is_primary",
			"is_super_primary",
			"dirty",
			"starred",
			"mimetype",
			"data1",
			"data2",
			"data3",
			"data4",
			"data5",
			"data6",
			"data7",
			"data8",
			"data9",
			"data10",
			"data11",
			"data12",
			"data13",
			"data14",
			"data15",
			"_id",
			"raw_contact_id",
		};

		speedDialKeyValueTable.clear();
		speedDialValueKeyTable.clear();
		// Speed-dial data is queried only when smlModelDefine.isSupportedDevice() is true;
		// otherwise both maps stay empty and phone rows get no speed-dial entries at all.
		if (smlModelDefine.isSupportedDevice()) {
			Cursor speedDialCursor = resolver.query(Uri.parse("content://com.android.contacts/contacts/speeddial"), null, null, null, null);
            if (speedDialCursor != null) {
                if (speedDialCursor.moveToFirst()) {
                    do {
                        // Each speed-dial row pairs a key_number with the speed_dial_data_id of
                        // the phone data row it dials.
                        int nSpeedDialKey = speedDialCursor.getInt(speedDialCursor.getColumnIndex("key_number"));
                        int nSpeedDialValue = speedDialCursor.getInt(speedDialCursor.getColumnIndex("speed_dial_data_id"));
                        speedDialKeyValueTable.put(nSpeedDialValue, nSpeedDialKey);
                        speedDialValueKeyTable.put(nSpeedDialKey, nSpeedDialValue);
    				} while (speedDialCursor.moveToNext());
                }
                speedDialCursor.close();
            }
		}

		// Maps each projected column name to its cursor position, e.g. "mimetype" to 6, "data15"
		// to 21 and "raw_contact_id" to 23, so rows are read by name.
		Hashtable columnIndex = new Hashtable();

		for (int x = 0; x < projection.length; x++) {
			columnIndex.put(projection[x], x);
		}

		StringBuffer buf = new StringBuffer();

		// Drops the trailing comma: "12,15," becomes raw_contact_id IN (12,15). split below
		// discards the trailing empty piece, giving the array ["12","15"].
		String selection = "raw_contact_id IN (" + contactIds.substring(0, contactIds.length() -1) + ")";
        String[] contactIdsArray = contactIds.split(",");
		// nRawContactId is the id of the contact being filled, taken from the id list;
		// nContactIndex is the next unread list position; nContactSize is the list slot of the
		// current document rather than a size.
		int nRawContactId = 0;
		int cursor_nRawContactId = 0;
		int nContactIndex = 0;
		int nContactSize = 0;

		String CRLF = "\r\n";
		String SPC  = " ";

		// Ascending raw_contact_id keeps all rows of one raw contact together, so a change of id
		// marks the start of the next contact.
		Cursor cursor = resolver.query(ContactsContract.Data.CONTENT_URI, projection, selection, null, "raw_contact_id asc");

        if (cursor != null && cursor.moveToFirst()) {
            AccountDocument contactDocument = new AccountDocument();

            // The mimetype index is fetched once before the loop; the other columns are looked up
            // by name on every read.
            int i = ((Integer) columnIndex.get("mimetype")).intValue();

            do {
                String type = cursor.getString(i);

                cursor_nRawContactId = cursor.getInt(((Integer) columnIndex.get("raw_contact_id")).intValue());

                // A new raw contact starts whenever the cursor's id differs from the one taken
                // from the list. Trace with ["12","15"]: the first row with id 12 differs from the
                // initial 0, reserves a slot, sets nRawContactId to 12 and nContactIndex to 1;
                // later rows of 12 skip this block; the first row of 15 repeats it and leaves the
                // index at 2. Both sides being ascending keeps the cursor id equal to the list
                // entry at that position.
                if (nRawContactId != cursor_nRawContactId) {

                    // Every listed id is already used yet the cursor shows another id: both ids
                    // are logged, whatever was collected is written, and the method returns that
                    // write result, or 1 if nothing was collected.
                    if (contactIdsArray.length == nContactIndex) {

                        NpsLogger.log(1, "Miss Macth ContactId Size, Cursor Size");

                        // Steps back to the last valid position so the log line can print the last
                        // listed id without indexing past the array.
                        nContactIndex--;

                        NpsLogger.log(1, "Not Macth ContactId = " + contactIdsArray[nContactIndex] + ", CursorId = " + cursor.getInt((Integer) columnIndex.get("raw_contact_id")));

                        if (contactList != null) {

                            if (contactList.size() > 0) {
                                nOffset = BackupState.writeContacts(contactList, outPath);
                            } else {
                                NpsLogger.log(1, "Contact Size Zero");
                            }
                        }

                        if (cursor != null) {
                            cursor.close();
                        }

                        return nOffset;
                    }

                    if (contactList == null) {
                        contactList = new ArrayList();
                    }

                    // write out the collected contacts in chunks of 100
                    if (100 <= contactList.size()) {
                        // The size check runs before the new contact is added, so only finished
                        // contacts are written; when the 101st contact starts, the 100 finished
                        // ones are written and the list is emptied.
                        nOffset = BackupState.writeContacts(contactList, outPath);
                        // A nonzero write result ends the whole export with that value; the list
                        // is cleared only after a zero result, so a failed chunk is never dropped
                        // silently here.
                        if (nOffset != 0) {
                            if (cursor != null) {
                                cursor.close();
                            }

                            return nOffset;
                        }
                        contactList.clear();
                    }

                    // A placeholder reserves the list slot for the new raw contact; at the end of
                    // every row the filled document overwrites that slot, so the placeholder never
                    // survives past the contact's first row.
                    AccountDocument contactDocument2 = new AccountDocument();

                    contactDocument2.rawContactId = cursor.getInt(((Integer) columnIndex.get("raw_contact_id")).intValue());
                    contactList.add(contactDocument2);
                    // After a chunk write and clear, this index restarts at 0 because the
                    // placeholder is the first element of the emptied list.
                    nContactSize = contactList.indexOf(contactDocument2);

                    // If the list entry does not parse, the exception is only printed and
                    // nRawContactId and contactDocument keep their previous values while the index
                    // still advances.
                    try {
                        int ret = Integer.parseInt(contactIdsArray[nContactIndex]);
                        nRawContactId = ret;
                        contactDocument = new AccountDocument();
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    nContactIndex++;
                }

                // These per-contact fields are rewritten from every row of the contact, so the
                // values of its last row are the ones kept.
                contactDocument.rawContactId = cursor.getInt(((Integer) columnIndex.get("raw_contact_id")).intValue());

                contactDocument.account.setAccountName(cursor.getString(((Integer) columnIndex.get("account_name")).intValue()));
                contactDocument.account.setAccountType(cursor.getString(((Integer) columnIndex.get("account_type")).intValue()));
                contactDocument.dirty = cursor.getString(((Integer) columnIndex.get("dirty")).intValue());
                contactDocument.starred = cursor.getString(((Integer) columnIndex.get("starred")).intValue());

                // Each branch compares the row's mimetype and copies only the generic data columns
                // that kind uses; a row matching no branch adds nothing beyond the per-contact
                // fields above.
                if (type.compareTo("vnd.android.cursor.item/name") == 0) {
                    ContactDataItem data = new ContactDataItem();
                    data.data3 = cursor.getString(((Integer) columnIndex.get("data3")).intValue());
                    data.data2 = cursor.getString(((Integer) columnIndex.get("data2")).intValue());
                    data.data5 = cursor.getString(((Integer) columnIndex.get("data5")).intValue());
                    data.data4 = cursor.getString(((Integer) columnIndex.get("data4")).intValue());
                    data.data6 = cursor.getString(((Integer) columnIndex.get("data6")).intValue());
                    data.data9 = cursor.getString(((Integer) columnIndex.get("data9")).intValue());
                    data.data7 = cursor.getString(((Integer) columnIndex.get("data7")).intValue());
                    data.data8 = cursor.getString(((Integer) columnIndex.get("data8")).intValue());
                    contactDocument.names.add(data);
                }

                if (type.compareTo("vnd.android.cursor.item/note") == 0) {
                    ContactDataItem data = new ContactDataItem();
                    data.data1 = cursor.getString(((Integer) columnIndex.get("data1")).intValue());
                    contactDocument.notes.add(data);
                }

                if (type.compareTo("vnd.android.cursor.item/nickname") == 0) {
                    ContactDataItem data = new ContactDataItem();
                    data.data1 = cursor.getString(((Integer) columnIndex.get("data1")).intValue());
                    contactDocument.nicknames.add(data);
                }

                // speedDialKey gets exactly one entry per phone row, its single key or "", so it
                // lines up with the phones list; speedDialKeys gets all keys of the phone, the
                // last one ending in ";" so a reader can tell where one phone's keys stop, or a
                // single "" when the phone has none.
                if (type.compareTo("vnd.android.cursor.item/phone_v2") == 0) {
                    if (smlModelDefine.isSupportedDevice()) {
                        ArrayList speedDialKeys = new ArrayList();

                        // The _id of a phone data row is the value stored as speed_dial_data_id,
                        // which links this row to its keys in both maps.
                        int nIdOfPhone = cursor.getInt(((Integer) columnIndex.get("_id")).intValue());

                        speedDialKeys.clear();

                        if (speedDialKeyValueTable.get(nIdOfPhone) != null) {
                            contactDocument.speedDialKey.add(Integer.toString(((Integer) speedDialKeyValueTable.get(nIdOfPhone)).intValue()));
                        } else {
                            contactDocument.speedDialKey.add("");
                        }

                        // containsValue scans every entry of the map; findSpeedDialKeys then scans
                        // again to collect the matching keys.
                        if (speedDialValueKeyTable.containsValue(nIdOfPhone)) {
                            speedDialKeys = findSpeedDialKeys(speedDialValueKeyTable, nIdOfPhone);

                            // Example: for a phone with data id 40 and keys 2 and 5, speedDialKeys
                            // receives "2" then "5;", or "5" then "2;", since HashMap iteration
                            // order is not fixed.
                            for (int z = 0; z < speedDialKeys.size(); z++) {
                                if (z == (speedDialKeys.size() - 1)) {
                                    NpsLogger.log(1, "Last Speed Dial");
                                    contactDocument.speedDialKeys.add(Integer.toString(((Integer) speedDialKeys.get(z)).intValue()) + ";");
                                } else {
                                    contactDocument.speedDialKeys.add(Integer.toString(((Integer) speedDialKeys.get(z)).intValue()));
                                }
                            }
                        } else {
                            contactDocument.speedDialKeys.add("");
                        }
                    }

                    ContactDataItem data = new ContactDataItem();
                    data.data2 = cursor.getString(((Integer) columnIndex.get("data2")).intValue());
                    data.data1 = cursor.getString(((Integer) columnIndex.get("data1")).intValue());
                    data.data3 = cursor.getString(((Integer) columnIndex.get("data3")).intValue());
                    data.isPrimary = cursor.getString(((Integer) columnIndex.get("is_primary")).intValue());
                    data.isSuperPrimary = cursor.getString(((Integer) columnIndex.get("is_super_primary")).intValue());
                    contactDocument.phones.add(data);
                }

                if (type.compareTo("vnd.android.cursor.item/email_v2") == 0) {
                    ContactDataItem data = new ContactDataItem();
                    data.data2 = cursor.getString(((Integer) columnIndex.get("data2")).intValue());
                    data.data1 = cursor.getString(((Integer) columnIndex.get("data1")).intValue());
                    data.data3 = cursor.getString(((Integer) columnIndex.get("data3")).intValue());
                    data.isPrimary = cursor.getString(((Integer) columnIndex.get("is_primary")).intValue());
                    data.isSuperPrimary = cursor.getString(((Integer) columnIndex.get("is_super_primary")).intValue());
                    contactDocument.emails.add(data);
                }

                if (type.compareTo("vnd.android.cursor.item/im") == 0) {
                    ContactDataItem data = new ContactDataItem();
                    data.data1 = cursor.getString(((Integer) columnIndex.get("data1")).intValue());
                    data.data2 = cursor.getString(((Integer) columnIndex.get("data2")).intValue());
                    data.data5 = cursor.getString(((Integer) columnIndex.get("data5")).intValue());
                    data.data6 = cursor.getString(((Integer) columnIndex.get("data6")).intValue());
                    contactDocument.ims.add(data);
                }

                if (type.compareTo("vnd.android.cursor.item/postal-address_v2") == 0) {
                    ContactDataItem data = new ContactDataItem();
                    data.data1 = cursor.getString(((Integer) columnIndex.get("data1")).intValue());
                    data.data2 = cursor.getString(((Integer) columnIndex.get("data2")).intValue());
                    data.data4 = cursor.getString(((Integer) columnIndex.get("data4")).intValue());
                    data.data5 = cursor.getString(((Integer) columnIndex.get("data5")).intValue());
                    data.data6 = cursor.getString(((Integer) columnIndex.get("data6")).intValue());
                    data.data7 = cursor.getString(((Integer) columnIndex.get("data7")).intValue());
                    data.data8 = cursor.getString(((Integer) columnIndex.get("data8")).intValue());
                    data.data9 = cursor.getString(((Integer) columnIndex.get("data9")).intValue());
                    data.data10 = cursor.getString(((Integer) columnIndex.get("data10")).intValue());
                    data.data3 = cursor.getString(((Integer) columnIndex.get("data3")).intValue());
                    contactDocument.postalAddresses.add(data);
                }

                if (type.compareTo("vnd.android.cursor.item/website") == 0) {
                    ContactDataItem data = new ContactDataItem();
                    data.data1 = cursor.getString(((Integer) columnIndex.get("data1")).intValue());
                    contactDocument.websites.add(data);
                }

                if (type.compareTo("vnd.android.cursor.item/contact_event") == 0) {
                    ContactDataItem data = new ContactDataItem();
                    data.data1 = cursor.getString(((Integer) columnIndex.get("data1")).intValue());
                    data.data2 = cursor.getString(((Integer) columnIndex.get("data2")).intValue());
                    data.data3 = cursor.getString(((Integer) columnIndex.get("data3")).intValue());
                    data.data15 = cursor.getString(((Integer) columnIndex.get("data15")).intValue());

                    // data2 holds the event type, which in the platform's Event constants is 3 for
                    // birthday, 1 for anniversary, 2 for other and 0 for custom; a row with any
                    // other type value is read but stored in none of the lists.
                    if ("3".equals(data.data2)) {
                        contactDocument.birthdays.add(data);
                    }
                    if ("1".equals(data.data2)) {
                        contactDocument.anniversaries.add(data);
                    }
                    if ("2".equals(data.data2)) {
                        contactDocument.otherEvents.add(data);
                    }
                    if ("0".equals(data.data2)) {
                        contactDocument.customEvents.add(data);
                    }
                }

                if (type.compareTo("vnd.android.cursor.item/relation") == 0) {
                    ContactDataItem data = new ContactDataItem();
                    data.data1 = cursor.getString(((Integer) columnIndex.get("data1")).intValue());
                    data.data2 = cursor.getString(((Integer) columnIndex.get("data2")).intValue());
                    data.data3 = cursor.getString(((Integer) columnIndex.get("data3")).intValue());
                    contactDocument.relations.add(data);
                }

                // Only one SIP address is kept: the field is set to an empty string first so a sip
                // row with a null data1 still leaves it non-null, and a later sip row overwrites
                // an earlier one.
                if (type.compareTo("vnd.android.cursor.item/sip_address") == 0) {
                    contactDocument.sipAddress = new String();
                    if (cursor.getString(((Integer) columnIndex.get("data1")).intValue()) != null) {
                        contactDocument.sipAddress = cursor.getString(((Integer) columnIndex.get("data1")).intValue());
                    }
                }

                if (type.compareTo("vnd.android.cursor.item/organization") == 0) {
                    ContactDataItem data = new ContactDataItem();
                    data.data1 = cursor.getString(((Integer) columnIndex.get("data1")).intValue());
                    data.data2 = cursor.getString(((Integer) columnIndex.get("data2")).intValue());
                    data.data4 = cursor.getString(((Integer) columnIndex.get("data4")).intValue());
                    data.data3 = cursor.getString(((Integer) columnIndex.get("data3")).intValue());
                    data.data5 = cursor.getString(((Integer) columnIndex.get("data5")).intValue());
                    contactDocument.organizations.add(data);
                }

                if (type.compareTo("vnd.android.cursor.item/group_membership") == 0) {
                    ContactDataItem data = new ContactDataItem();
                    data.data1 = cursor.getString(((Integer) columnIndex.get("data1")).intValue());
                    contactDocument.groups.add(data);
                }

                // A name card row carries two image ids, data14 for the front and data12 for the
                // reverse side; each non-empty id is opened as a full-size display photo and
                // stored as folded base64 text. This branch does not depend on the photo flag.
                if (type.compareTo("vnd.sec.cursor.item/name_card") == 0) {
                    StringBuffer sb1 = new StringBuffer();

                    StringBuffer sb2 = new StringBuffer();
                    // One 16 KB read buffer serves both images; only bytesRead bytes of each read
                    // are copied, so leftover bytes from an earlier read never reach the output.
                    byte[] buffer1 = new byte[16384];
                    String fileId1 = cursor.getString(((Integer) columnIndex.get("data14")).intValue());
                    String fileId2 = cursor.getString(((Integer) columnIndex.get("data12")).intValue());

                    if (!TextUtils.isEmpty(fileId1)) {
                        ByteArrayOutputStream bos = null;
                        AssetFileDescriptor fd = null;
                        BufferedInputStream bis = null;
                        FileInputStream fis = null;
                        try {
                            // A non-numeric id throws here and lands in the catch below, which
                            // logs it and leaves the image unset; the finally block closes
                            // whichever streams were opened.
                            int photoId = Integer.parseInt(fileId1);
                            Uri contactPhotoUri = ContentUris.withAppendedId(ContactsContract.DisplayPhoto.CONTENT_URI, photoId);
                            fd = resolver.openAssetFileDescriptor(contactPhotoUri, "r");

                            if (fd != null) {
                                fis = fd.createInputStream();
                                bis = new BufferedInputStream(fis);
                                bos = new ByteArrayOutputStream();
                                int bytesRead = 0;
                                // Reads until end of stream, holding the whole image in memory
                                // before encoding.
                                while ((bytesRead = bis.read(buffer1)) != -1) {
                                    bos.write(buffer1, 0, bytesRead);
                                }

                                // Base64 output consists only of ASCII characters, so turning the
                                // bytes into a String loses nothing.
                                StringBuffer buffer2 = new StringBuffer(new String(Base64Helper.encodeBase64(bos.toByteArray())));

                                // fold the base64 text into 76-character lines, each starting with a space
                                for (int j = 0; j < buffer2.length(); j++) {
                                    if ((j % 76) == 0) sb1.append(CRLF).append(SPC);
                                    sb1.append(buffer2.charAt(j));
                                }

                                // Example: 152 base64 characters become CRLF, space, 76
                                // characters, CRLF, space, 76 characters, and this final CRLF.
                                sb1.append(CRLF);
                                contactDocument.nameCardImage = sb1.toString();
                            }
                        } catch (Exception e) {
                            NpsLogger.log(1, "Load Full Size Contact Photo Exception" + e);
                        } finally {
                            try {
                                // A failure while closing one stream is logged and skips the
                                // closes that follow it in this block.
                                if (bos != null) {
                                    bos.close();
                                }
                                if (bis != null) {
                                    bis.close();
                                }
                                if (fis != null) {
                                    fis.close();
                                }
                                if (fd != null) {
                                    fd.close();
                                }
                            } catch (Exception e2) {
                                NpsLogger.log(1, "Load Full Size Contact Photo Close Exception" + e2);
                            }
                        }
                    }

                    // The reverse side repeats the same steps with its own streams, writing into
                    // sb2 and nameCardReverseImage.
                    if (!TextUtils.isEmpty(fileId2)) {
                        ByteArrayOutputStream bos = null;
                        AssetFileDescriptor fd = null;
                        BufferedInputStream bis = null;
                        FileInputStream fis = null;
                        try {
                            int photoId = Integer.parseInt(fileId2);
                            Uri contactPhotoUri = ContentUris.withAppendedId(ContactsContract.DisplayPhoto.CONTENT_URI, photoId);
                            fd = resolver.openAssetFileDescriptor(contactPhotoUri, "r");
                            if (fd != null) {
                                fis = fd.createInputStream();
                                bis = new BufferedInputStream(fis);
                                bos = new ByteArrayOutputStream();
                                int bytesRead = 0;
                                while ((bytesRead = bis.read(buffer1)) != -1) {
                                    bos.write(buffer1, 0, bytesRead);
                                }

                                StringBuffer buffer2 = new StringBuffer(new String(Base64Helper.encodeBase64(bos.toByteArray())));

                                for (int j = 0; j < buffer2.length(); j++) {
                                    if ((j % 76) == 0) sb2.append(CRLF).append(SPC);
                                    sb2.append(buffer2.charAt(j));
                                }

                                sb2.append(CRLF);
                                contactDocument.nameCardReverseImage = sb2.toString();
                            }
                        } catch (Exception e) {
                            NpsLogger.log(1, "Load Full Size Contact Photo Exception" + e);
                        } finally {
                            try {
                                if (bos != null) {
                                    bos.close();
                                }
                                if (bis != null) {
                                    bis.close();
                                }
                                if (fis != null) {
                                    fis.close();
                                }
                                if (fd != null) {
                                    fd.close();
                                }
                            } catch (Exception e2) {
                                NpsLogger.log(1, "Load Full Size Contact Photo Close Exception" + e2);
                            }
                        }
                    }
                }

                // photoTag comes from data11 for every photo row. With a nonzero photo flag and a
                // non-empty data14 file id, the full-size image is streamed from DisplayPhoto;
                // otherwise the thumbnail bytes in data15 are used. A failure on the full-size
                // path leaves photo unset rather than falling back to the thumbnail.
                if (type.compareTo("vnd.android.cursor.item/photo") == 0) {

                    byte[] buffer1 = new byte[16384];

                    ByteArrayOutputStream bos = null;
                    AssetFileDescriptor fd = null;
                    BufferedInputStream bis = null;
                    FileInputStream fis = null;

                    contactDocument.photoTag = cursor.getString(((Integer) columnIndex.get("data11")).intValue());
                    String fileId = cursor.getString(((Integer) columnIndex.get("data14")).intValue());

                    if (!TextUtils.isEmpty(fileId) && photo != 0) {
                        try {
                            int photoId = Integer.parseInt(fileId);
                            Uri contactPhotoUri = ContentUris.withAppendedId(ContactsContract.DisplayPhoto.CONTENT_URI, photoId);
                            fd = resolver.openAssetFileDescriptor(contactPhotoUri, "r");

                            if (fd != null) {
                                fis = fd.createInputStream();
                                bis = new BufferedInputStream(fis);
                                bos = new ByteArrayOutputStream();
                                int bytesRead = 0;
                                while ((bytesRead = bis.read(buffer1)) != -1) {
                                    bos.write(buffer1, 0, bytesRead);
                                }

                                StringBuffer buffer2 = new StringBuffer(new String(Base64Helper.encodeBase64(bos.toByteArray())));

                                for (int j = 0; j < buffer2.length(); j++) {
                                    if ((j % 76) == 0) buf.append(CRLF).append(SPC);
                                    buf.append(buffer2.charAt(j));
                                }
                                buf.append(CRLF);

                                contactDocument.photo = buf.toString();

                                // buf lives for the whole call and is shared by all rows, so it is
                                // emptied after each use; without this the next photo would be
                                // appended after this one.
                                buffer2.delete(0, buffer2.length());
                                buf.delete(0, buf.length());
                            }
                        } catch (Exception e) {
                            NpsLogger.log(1, "Load Full Size Contact Photo Exception" + e);
                        } finally {
                            try {
                                if (bos != null) {
                                    bos.close();
                                }
                                if (bis != null) {
                                    bis.close();
                                }
                                if (fis != null) {
                                    fis.close();
                                }
                                if (fd != null) {
                                    fd.close();
                                }
                            } catch (Exception e2) {
                                NpsLogger.log(1, "Load Full Size Contact Photo Close Exception" + e2);
                            }
                        }
                    } else {
                        // getBlob returns the stored thumbnail bytes; a null or empty blob leaves
                        // photo unchanged.
                        byte[] byteSmallPhoto = cursor.getBlob(((Integer) columnIndex.get("data15")).intValue());

                        if (byteSmallPhoto != null && byteSmallPhoto.length != 0) {
                            StringBuffer buffer2 = new StringBuffer(new String(Base64Helper.encodeBase64(byteSmallPhoto)));

                            for (int j = 0; j < buffer2.length(); j++) {
                                if ((j % 76) == 0) buf.append(CRLF).append(SPC);
                                buf.append(buffer2.charAt(j));
                            }
                            buf.append(CRLF);

                            contactDocument.photo = buf.toString();

                            buffer2.delete(0, buffer2.length());
                            // Same reset as in the full-size branch, so the next contact's photo
                            // starts from an empty buffer.
                            buf.delete(0, buf.length());
                        }
                    }
                }

                // When the data row carries no account name, the name and type are read from the
                // RawContacts row with this id instead. Because every row refills the name from
                // the data cursor first, this lookup repeats for each row of such a contact.
                if (TextUtils.isEmpty(contactDocument.account.getAccountName())) {
                    String[] simProjection = new String[] {
            			"account_name",
            			"account_type",
            			"dirty",
                    };

                    // The raw contact id selects exactly its own RawContacts row.
                    String selection1 = "_id = " + contactDocument.rawContactId;
                    Cursor simCursor = resolver.query(ContactsContract.RawContacts.CONTENT_URI, simProjection, selection1, null, null);
                    if (simCursor != null) {
                        simCursor.moveToFirst();

                        contactDocument.account.setAccountName(simCursor.getString(0));
                        contactDocument.account.setAccountType(simCursor.getString(1));

                        simCursor.close();
                    }
                }
        
                if (contactList != null) {
                    // Replaces the placeholder, or the previous state of the same document, with
                    // the document built so far.
                    contactList.set(nContactSize, contactDocument);
                }
             
            } while (cursor.moveToNext());
        
        }

        if (cursor != null) {
            cursor.close();
        }

        if (contactList != null) {
            // Writes the final partial chunk; when no rows were read contactList is still null and
            // nOffset stays 1.
            if (contactList.size() > 0) {
                nOffset = BackupState.writeContacts(contactList, outPath);
            } else {
                NpsLogger.log(1, "Contact Size Zero!!");
            }
        }
        
        return nOffset;
    } 


	/**
	 * Profile counterpart of loadContactsData: the same grouping of data rows by raw contact id,
	 * but read from the profile data URI, with long ids stored in profileRawContactId, and
	 * returning the documents instead of writing them, so there is no chunking. Only one
	 * speed-dial key per phone is kept and only the front name card image is read. If the cursor
	 * shows an id past the end of the list, the documents built so far are returned.
	 */
	public static ArrayList loadMyProfileContacts(ContentResolver resolver, String contactIds, int photo)
    {
        NpsLogger.log(1, "getBulkMyProfileContactData");

        // Keys are Long here because the data id is read with getLong, matching the long
        // nIdOfPhone used for lookup below.
        Hashtable speedDialKeyValueTable = new Hashtable();

		// This projection has no data12 or data13, so positions differ from loadContactsData's
		// from data14 on: data14 is 18, data15 is 19 and raw_contact_id is 21.
		String[] projection = new String[] {           
			"account_name",
			"account_type",
			"is_primary",
			"is_super_primary",
			"dirty",
			"starred",
			"mimetype",
			"data1",
			"data2",
			"data3",
			"data4",
			"data5",
			"data6",
			"data7",
			"data8",
			"data9",
			"data10",
			"data11",
			"data14",
			"data15",
			"_id",
			"raw_contact_id",
		};

		speedDialKeyValueTable.clear();
		if (smlModelDefine.isSupportedDevice()) {
			Cursor speedDialCursor = resolver.query(Uri.parse("content://com.android.contacts/contacts/speeddial"), null, null, null, null);
            if (speedDialCursor != null) {
                if (speedDialCursor.moveToFirst()) {
                    do {
                        int nSpeedDialKey   = speedDialCursor.getInt(speedDialCursor.getColumnIndex("key_number"));
                        long nSpeedDialValue = speedDialCursor.getLong(speedDialCursor.getColumnIndex("speed_dial_data_id"));
                        speedDialKeyValueTable.put(nSpeedDialValue, nSpeedDialKey);
    				} while (speedDialCursor.moveToNext());
                }
                speedDialCursor.close();
            }
		}
		
		Hashtable columnIndex = new Hashtable();
		
		for (int x = 0; x < projection.length; x++) {
			columnIndex.put(projection[x], x);
		}

		// Created up front, unlike loadContactsData, so a null or empty cursor returns an empty
		// list instead of null.
		ArrayList contactList = new ArrayList();

		// Same trailing-comma handling as loadContactsData: "7," becomes raw_contact_id IN (7) and
		// the array ["7"].
		String selection = "raw_contact_id IN (" + contactIds.substring(0, contactIds.length() -1) + ")";
		String[] contactIdsArray = contactIds.split(",");
				   
		long nRawContactId 			= 0;
		long cursor_nRawContactId 	= 0;
		int nContactIndex 			= 0;
		int nContactSize 			= 0;

		String CRLF = "\r\n";
		String SPC  = " ";

		Cursor cursor = resolver.query(Uri.withAppendedPath(ContactsContract.Profile.CONTENT_URI, "data"), projection, selection, null, "raw_contact_id asc");

		if (cursor != null && cursor.moveToFirst()) {	
			AccountDocument contactDocument = new AccountDocument();

			int i = ((Integer)columnIndex.get("mimetype")).intValue();
						
		    do {		           
		    	String type = cursor.getString(i);

				cursor_nRawContactId = cursor.getLong(((Integer)columnIndex.get("raw_contact_id")).intValue());

				// Same boundary logic as loadContactsData, compared as long values.
				if(nRawContactId != cursor_nRawContactId) {
					if (contactIdsArray.length == nContactIndex) {
						NpsLogger.log(1, "Miss Macth MyProfile ContactId Size, Cursor Size");
						nContactIndex--;
						NpsLogger.log(1, "Not Macth ContactId = " + contactIdsArray[nContactIndex] + ", CursorId = " + cursor.getInt(((Integer)columnIndex.get("raw_contact_id")).intValue()));

						if (cursor != null) {
							cursor.close();
						}

						return contactList;
					}
					   	
					AccountDocument contactDocument2 = new AccountDocument();
					contactDocument2.profileRawContactId = cursor.getLong(((Integer)columnIndex.get("raw_contact_id")).intValue());
					contactList.add(contactDocument2); 
					nContactSize = contactList.indexOf(contactDocument2);

					try {
						long ret = Long.parseLong(contactIdsArray[nContactIndex]);					 
						nRawContactId = ret;	
						contactDocument = new AccountDocument();		
					} catch(NumberFormatException e) {
					    e.printStackTrace();
					} catch (Exception e) {
					    e.printStackTrace();
					}
				
					nContactIndex++;
				}

                   contactDocument.profileRawContactId = cursor.getLong(((Integer)columnIndex.get("raw_contact_id")).intValue());
                   contactDocument.account.setAccountName(cursor.getString(((Integer)columnIndex.get("account_name")).intValue()));
                   contactDocument.account.setAccountType(cursor.getString(((Integer)columnIndex.get("account_type")).intValue()));
                   contactDocument.dirty = cursor.getString(((Integer)columnIndex.get("dirty")).intValue()); 
                   contactDocument.starred = cursor.getString(((Integer)columnIndex.get("starred")).intValue());
       
                   if(type.compareTo("vnd.android.cursor.item/name") == 0) {
                       ContactDataItem data = new ContactDataItem();
                       data.data3 = cursor.getString(((Integer)columnIndex.get("data3")).intValue());
                       data.data2 = cursor.getString(((Integer)columnIndex.get("data2")).intValue());
                       data.data5 = cursor.getString(((Integer)columnIndex.get("data5")).intValue());
                       data.data4 = cursor.getString(((Integer)columnIndex.get("data4")).intValue());
                       data.data6 = cursor.getString(((Integer)columnIndex.get("data6")).intValue());
                       data.data9 = cursor.getString(((Integer)columnIndex.get("data9")).intValue());
                       data.data7 = cursor.getString(((Integer)columnIndex.get("data7")).intValue());
                       data.data8 = cursor.getString(((Integer)columnIndex.get("data8")).intValue());
                       contactDocument.names.add(data);
                   }
       
                   if(type.compareTo("vnd.android.cursor.item/note") == 0) {
                       ContactDataItem data = new ContactDataItem();
                       data.data1 = cursor.getString(((Integer)columnIndex.get("data1")).intValue());
                       contactDocument.notes.add(data);
                   }
       
                   if(type.compareTo("vnd.android.cursor.item/nickname") == 0) {
                       ContactDataItem data = new ContactDataItem();
                       data.data1 = cursor.getString(((Integer)columnIndex.get("data1")).intValue());
                       contactDocument.nicknames.add(data);
                   }
       
                   if(type.compareTo("vnd.android.cursor.item/phone_v2") == 0) {
                       // Only speedDialKey is filled for profile phones; speedDialKeys is never
                       // touched here.
                       if (smlModelDefine.isSupportedDevice()) {
                           long nIdOfPhone   = 0; 

                           nIdOfPhone = cursor.getLong(((Integer)columnIndex.get("_id")).intValue());
        
                           if(speedDialKeyValueTable.get(nIdOfPhone) != null) {
                               contactDocument.speedDialKey.add(Integer.toString(((Integer)speedDialKeyValueTable.get(nIdOfPhone)).intValue())); 
                           } else {
                               contactDocument.speedDialKey.add("");
                           }
                       }
       
                       ContactDataItem data = new ContactDataItem();
                       data.data2 = cursor.getString(((Integer)columnIndex.get("data2")).intValue());
                       data.data1 = cursor.getString(((Integer)columnIndex.get("data1")).intValue());
                       data.data3 = cursor.getString(((Integer)columnIndex.get("data3")).intValue());
                       data.isPrimary = cursor.getString(((Integer)columnIndex.get("is_primary")).intValue());
                       data.isSuperPrimary = cursor.getString(((Integer)columnIndex.get("is_super_primary")).intValue());  
                       contactDocument.phones.add(data);
                   }
       
                   if(type.compareTo("vnd.android.cursor.item/email_v2") == 0) {
                       ContactDataItem data = new ContactDataItem();
                       data.data2 = cursor.getString(((Integer)columnIndex.get("data2")).intValue());
                       data.data1 = cursor.getString(((Integer)columnIndex.get("data1")).intValue());
                       data.data3 = cursor.getString(((Integer)columnIndex.get("data3")).intValue());
                       data.isPrimary = cursor.getString(((Integer)columnIndex.get("is_primary")).intValue());
                       data.isSuperPrimary = cursor.getString(((Integer)columnIndex.get("is_super_primary")).intValue());  
                       contactDocument.emails.add(data);
                   }
                   
                   if(type.compareTo("vnd.android.cursor.item/im") == 0) {
                       ContactDataItem data = new ContactDataItem();
                       data.data1 = cursor.getString(((Integer)columnIndex.get("data1")).intValue());
                       data.data2 = cursor.getString(((Integer)columnIndex.get("data2")).intValue());
                       data.data5 = cursor.getString(((Integer)columnIndex.get("data5")).intValue());
                       data.data6 = cursor.getString(((Integer)columnIndex.get("data6")).intValue());
                       contactDocument.ims.add(data);
                   }
       
                   if(type.compareTo("vnd.android.cursor.item/postal-address_v2") == 0) {
                       ContactDataItem data = new ContactDataItem();
                       data.data1 = cursor.getString(((Integer)columnIndex.get("data1")).intValue());
                       data.data2 = cursor.getString(((Integer)columnIndex.get("data2")).intValue());
                       data.data4 = cursor.getString(((Integer)columnIndex.get("data4")).intValue());
                       data.data5 = cursor.getString(((Integer)columnIndex.get("data5")).intValue());
                       data.data6 = cursor.getString(((Integer)columnIndex.get("data6")).intValue());
                       data.data7 = cursor.getString(((Integer)columnIndex.get("data7")).intValue());
                       data.data8 = cursor.getString(((Integer)columnIndex.get("data8")).intValue());
                       data.data9 = cursor.getString(((Integer)columnIndex.get("data9")).intValue());
                       data.data10 = cursor.getString(((Integer)columnIndex.get("data10")).intValue());
                       data.data3 = cursor.getString(((Integer)columnIndex.get("data3")).intValue());
                       contactDocument.postalAddresses.add(data);
                   }
       
                   if(type.compareTo("vnd.android.cursor.item/website") == 0) {
                       ContactDataItem data = new ContactDataItem();
                       data.data1 = cursor.getString(((Integer)columnIndex.get("data1")).intValue());
                       contactDocument.websites.add(data);
                   }
                   if(type.compareTo("vnd.android.cursor.item/contact_event") == 0) {      
                       ContactDataItem data = new ContactDataItem(); 
                       data.data1 = cursor.getString(((Integer)columnIndex.get("data1")).intValue());
                       data.data2 = cursor.getString(((Integer)columnIndex.get("data2")).intValue());
                       data.data3 = cursor.getString(((Integer)columnIndex.get("data3")).intValue());  
                       data.data15 = cursor.getString(((Integer)columnIndex.get("data15")).intValue()); 
       
                       if("3".equals(data.data2)) {
                           contactDocument.birthdays.add(data);
                       }
                       if("1".equals(data.data2)) {
                           contactDocument.anniversaries.add(data); 
                       }       
                       if("2".equals(data.data2)) {
                           contactDocument.otherEvents.add(data);
                       }
                       if("0".equals(data.data2)) {
                           contactDocument.customEvents.add(data);
                       } 
                   }
       
                   if(type.compareTo("vnd.android.cursor.item/relation") == 0) {
                       ContactDataItem data = new ContactDataItem();
                       data.data1 = cursor.getString(((Integer)columnIndex.get("data1")).intValue());
                       data.data2 = cursor.getString(((Integer)columnIndex.get("data2")).intValue());
                       data.data3 = cursor.getString(((Integer)columnIndex.get("data3")).intValue());
                       contactDocument.relations.add(data);
                   }
       
                   if(type.compareTo("vnd.android.cursor.item/sip_address") == 0) {
                       contactDocument.sipAddress = new String();

                       if(cursor.getString(((Integer)columnIndex.get("data1")).intValue()) != null) {
                           contactDocument.sipAddress = cursor.getString(((Integer)columnIndex.get("data1")).intValue());
                       }
                   }
       
                   if(type.compareTo("vnd.android.cursor.item/organization") == 0) {  
                       ContactDataItem data = new ContactDataItem();
                       data.data1 = cursor.getString(((Integer)columnIndex.get("data1")).intValue());
                       data.data2 = cursor.getString(((Integer)columnIndex.get("data2")).intValue());
                       data.data4 = cursor.getString(((Integer)columnIndex.get("data4")).intValue());
                       data.data3 = cursor.getString(((Integer)columnIndex.get("data3")).intValue()); 
                       data.data5 = cursor.getString(((Integer)columnIndex.get("data5")).intValue()); 
                       contactDocument.organizations.add(data);
                   }
       
                   if(type.compareTo("vnd.android.cursor.item/group_membership") == 0) {
                       ContactDataItem data = new ContactDataItem();
                       data.data1 = cursor.getString(((Integer)columnIndex.get("data1")).intValue());
                       contactDocument.groups.add(data);
                   }
       
                   // Only the front image in data14 is read, with no emptiness check: a null or
                   // non-numeric id makes parseInt throw, and the catch logs it and leaves
                   // nameCardImage unset.
                   if(type.compareTo("vnd.sec.cursor.item/name_card") == 0) {  
                       StringBuffer s32 = new StringBuffer();
       
                       byte[] buffer1 = new byte[16384];
       
                       String fileId1 = cursor.getString(((Integer)columnIndex.get("data14")).intValue());
       
                       ByteArrayOutputStream bos = null;
                       AssetFileDescriptor fd = null;
                       BufferedInputStream bis = null;
                       FileInputStream fis = null;
       
                       try {
                       
                           int photoId = Integer.parseInt(fileId1);
        
                           Uri contactPhotoUri = ContentUris.withAppendedId(ContactsContract.DisplayPhoto.CONTENT_URI, photoId); 
                           fd = resolver.openAssetFileDescriptor(contactPhotoUri, "r");
                           if(fd != null) {
                               fis = fd.createInputStream();
                               bis = new BufferedInputStream(fis);
                               bos = new ByteArrayOutputStream();

                               int bytesRead = 0;	
        
                               while ((bytesRead = bis.read(buffer1)) != -1) {
                                   bos.write(buffer1, 0, bytesRead);
                               }	
          
                               StringBuffer buffer2 = new StringBuffer(new String(Base64Helper.encodeBase64(bos.toByteArray())));

                               // fold the base64 text into 76-character lines, each starting with a space
                               for( int i2 = 0;  i2 < buffer2.length(); i2++ ){
                                   if((i2 % 76) == 0) s32.append(CRLF).append(SPC);
                                   s32.append(buffer2.charAt(i2));
                               }
                               s32.append(CRLF);
                               contactDocument.nameCardImage = s32.toString(); 
                           }
                       } catch(Exception e) {
                           NpsLogger.log(1, "Load Full Size Contact Photo Exception" + e);
                       }finally {
                           try {
                               if(bos != null) {
                                   bos.close();
                               }
                               if(bis != null) {
                                   bis.close();
                               }
                               if(fis != null) {
                                   fis.close();
                               }
                               if(fd != null) {
                                   fd.close();
                               }
                           } catch (Exception e2) {
                               NpsLogger.log(1, "Load Full Size Contact Photo Close Exception" + e2);
                           }
                       }
                   }
       
                   // Same full-size or thumbnail choice as loadContactsData; s3 is a fresh buffer
                   // for each row, so no clearing is needed, and the full-size id is parsed as
                   // long here.
                   if(type.compareTo("vnd.android.cursor.item/photo") == 0) {  
       
                       StringBuffer s3 = new StringBuffer();
       
                       byte[] buffer1 = new byte[16384]; 
       
                       ByteArrayOutputStream bos = null;
                       AssetFileDescriptor fd = null;
                       BufferedInputStream bis = null;
                       FileInputStream fis = null;
       
                       contactDocument.photoTag = cursor.getString(((Integer)columnIndex.get("data11")).intValue());
                       
                       String fileId1 = cursor.getString(((Integer)columnIndex.get("data14")).intValue());
       
                       if(!TextUtils.isEmpty(fileId1) && photo != 0) {
                           try {	 				
         
                               long photoId = Long.parseLong(fileId1);  
        
                               Uri contactPhotoUri = ContentUris.withAppendedId(ContactsContract.DisplayPhoto.CONTENT_URI, photoId); 
                               fd = resolver.openAssetFileDescriptor(contactPhotoUri, "r");
                               if(fd != null){
                                   fis = fd.createInputStream();
                                   bis = new BufferedInputStream(fis);
                                   bos = new ByteArrayOutputStream();

                                   int bytesRead = 0;		
        
                                   while ((bytesRead = bis.read(buffer1)) != -1) {
                                       bos.write(buffer1, 0, bytesRead);
                                   }		
                               
                                   StringBuffer buffer3 = new StringBuffer(new String(Base64Helper.encodeBase64(bos.toByteArray())));
        
                                   for( int x2 = 0;  x2 < buffer3.length(); x2++ ) {
                                       if((x2 % 76) == 0) s3.append(CRLF).append(SPC);
                                       s3.append(buffer3.charAt(x2));
                                   }
                                   s3.append(CRLF);        
        
                                   contactDocument.photo = s3.toString();       
                               	}
                          } catch(Exception e) {
                              NpsLogger.log(1, "Load Full Size Contact Photo Exception" + e);
                          } finally {
                              try {
                                  if(bos != null) {
                                      bos.close();
                                  }
                                  if(bis != null) {
                                      bis.close();
                                  }
                                  if(fis != null) {
                                      fis.close();
                                  }
                                  if(fd != null) {
                                      fd.close();
                                  }
                              } catch (Exception e2) {
                                NpsLogger.log(1, "Load Full Size Contact Photo Close Exception" + e2);
                              }				
                          }
                       } else {
                       	
                           byte[] byteSmallPhoto = cursor.getBlob(((Integer)columnIndex.get("data15")).intValue());
                           if(byteSmallPhoto != null && byteSmallPhoto.length != 0) {
                              StringBuffer buffer3 = new StringBuffer(new String(Base64Helper.encodeBase64(byteSmallPhoto)));
        
                              for( int w3 = 0;  w3 < buffer3.length(); w3++ ) {
                                  if((w3 % 76) == 0) s3.append(CRLF).append(SPC);
                                  s3.append(buffer3.charAt(w3));
                              }
                              s3.append(CRLF);        
                
                              contactDocument.photo = s3.toString();
                           } 
                       }
                   }     			   
				// Every row overwrites the reserved slot with the current document.
				contactList.set(nContactSize, contactDocument); 
			 } while (cursor.moveToNext());
		}

        if (cursor != null) {
		    cursor.close();
		}
		
        return contactList;
    } 

    /**
     * Returns "2" when the resolver is null, the id lookup fails or no profile raw contact exists,
     * "8" for the one sales code checked below, and "0" after loading. On load it stores the
     * documents in profileContacts and adds each document's phones list to outContactList, so
     * outContactList receives lists of ContactDataItem rather than single items. The ids come from
     * appendProfileRawContactIds, which uses the application context's resolver, not the one
     * passed in.
     */
    public static String fetchMyProfile(ContentResolver resolver, ArrayList outContactList){

        String returnCount = "2";

        StringBuilder contactIds = new StringBuilder();

        if(resolver != null) {
            int nOffset = appendProfileRawContactIds(contactIds);

            // TextUtils.isEmpty takes the builder as a CharSequence; an empty builder means no
            // profile raw contact matched.
            if (nOffset ==  SmlDbResult.SML_DB_SUCCESS.ordinal() && !TextUtils.isEmpty(contactIds)) {
                // For this sales code nothing is loaded, profileContacts keeps whatever it held
                // before, and "8" is returned.
                if ("ATT".equals(smlModelDefine.getSalesCode())) {
                    NpsLogger.log(1, "ATT MyProfile Restore Cancel");
                    returnCount = "8";
                } else {	
                    // A photo flag of 1 asks for full-size profile photos.
                    profileContacts = loadMyProfileContacts(resolver, contactIds.toString(), 1);
					for (int k = 0; k < profileContacts.size(); k++) {
						outContactList.add(((AccountDocument)profileContacts.get(k)).phones);
					}
                    // If ids existed but none produced data rows, the profile raw contact with the
                    // first listed id is deleted; contactIdsArray[0] is that id, e.g. "7" from
                    // "7,".
                    if(profileContacts.isEmpty()){
                        NpsLogger.log(1, "contactList is empty, Delete");
                        String [] contactIdsArray = contactIds.toString().split(",");
                        resolver.delete(ContentUris.withAppendedId(ContactsContract.Profile.CONTENT_RAW_CONTACTS_URI, Long.parseLong(contactIdsArray[0])), null, null);
                    }
                    returnCount = "0";
                }
            }
        }
        return returnCount;
    }
    
    /**
     * Inserts every phone item from outContactList, a list of lists as built by fetchMyProfile, as
     * new phone rows of the first profile raw contact in profileContacts, all in one batch.
     * profileContacts must have been set by fetchMyProfile; when it is empty the raw contact id
     * passed on is an empty string. Batch failures are only printed.
     */
    public static void updateMyProfile(ArrayList outContactList, ContentResolver resolver) {
        NpsLogger.log(1, "setUpdateMyProfile");

        String profileRawContactId = "";
        if(profileContacts.size() > 0) {
            profileRawContactId = String.valueOf(((AccountDocument)profileContacts.get(0)).profileRawContactId);
        }
        
        // All inserts are collected here and applied below in a single applyBatch call.
        ArrayList<ContentProviderOperation> arrOpt = new ArrayList<>();

        // Outer entries are the phones lists of profile documents; inner entries are single phone
        // items.
        for(int i=0; i<outContactList.size(); i++){
            for(int j=0; j<((ArrayList)outContactList.get(i)).size(); j++){
                ContactDataItem dataItem = new ContactDataItem();
                dataItem = ((ContactDataItem)((ArrayList)outContactList.get(i)).get(j));
                addProfilePhoneOperation(dataItem, resolver, profileRawContactId, arrOpt);
            }
    	}
        try {	
            if(resolver != null) {
                resolver.applyBatch(ContactsContract.AUTHORITY, arrOpt);	   
            } 
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        } 
    }
    
    /**
     * Appends, without applying, an insert of one phone data row into the profile data URI for the
     * given profile raw contact, copying number, type, label and both primary flags from pv.
     * withYieldAllowed lets the provider yield between operations of a long batch.
     */
    public static void addProfilePhoneOperation(ContactDataItem pv, ContentResolver resolver, String ProfileRawContactId, ArrayList operationList) {
        NpsLogger.log(1, "setUpdateMyProfileTel");

        operationList.add(ContentProviderOperation.newInsert(Uri.withAppendedPath(ContactsContract.Profile.CONTENT_URI, "data"))
                .withValue("raw_contact_id", ProfileRawContactId)
                .withValue("mimetype", "vnd.android.cursor.item/phone_v2")
                .withValue("data1", pv.data1)
                .withValue("data2", pv.data2)
                .withValue("data3", pv.data3)
                .withValue("is_primary", pv.isPrimary)
                .withValue("is_super_primary", pv.isSuperPrimary)	
                .withYieldAllowed(true)
                .build());

    }

    
    /**
     * Builds and applies one batch that restores a contact's photo and name card images for
     * nRawContactId. Each base64 string is decoded back to bytes; the photo row gets its bytes in
     * data15, plus data11 only when a tag was saved, and the name card row gets the front image in
     * data15 and, if present, the reverse image in data13. Null fields add no operation, so with
     * none set an empty batch is applied. All exceptions are printed and swallowed.
     */
    public static void updateNameCard(AccountDocument pv, ContentResolver resolver, int nRawContactId) {
        NpsLogger.log(1, "setUpdateNameCard");

        ArrayList<ContentProviderOperation> arrOpt = new ArrayList<>();

        if (pv.photo != null) {
            byte[] pBuffer = Base64Helper.decodeBase64((pv.photo).getBytes());			

            // A null tag leaves data11 out of the insert entirely instead of writing null into it.
            if (pv.photoTag == null) {
                arrOpt.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                                            .withValue("raw_contact_id", nRawContactId)                                             
                                            .withValue("mimetype", "vnd.android.cursor.item/photo")
                                            .withValue("data15", pBuffer)
                                            .withYieldAllowed(true)
                                            .build());
            } else {
                arrOpt.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                                            .withValue("raw_contact_id", nRawContactId)                                             
                                            .withValue("mimetype", "vnd.android.cursor.item/photo")
                                            .withValue("data11", pv.photoTag)
                                            .withValue("data15", pBuffer)
                                            .withYieldAllowed(true)
                                            .build());
            }
        }

        if (pv.nameCardImage != null) {
            byte[] pBuffer = Base64Helper.decodeBase64((pv.nameCardImage).getBytes());

            // With a reverse image both sides go into one name card row; without it the row holds
            // only the front image.
            if (pv.nameCardReverseImage != null) {
                NpsLogger.log(1, "insert namecard and namecard-reverse image");
                byte[] pBufferReverse = Base64Helper.decodeBase64((pv.nameCardReverseImage).getBytes());

                    arrOpt.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                                                .withValue("raw_contact_id", nRawContactId)                                             
                                                .withValue("mimetype", "vnd.sec.cursor.item/name_card")
                                                .withValue("data15", pBuffer)
                                                .withValue("data13", pBufferReverse)
                                                .withYieldAllowed(true)
                                                .build());
                
            } else {
                NpsLogger.log(1, "insert namecard image");
                    arrOpt.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                                                .withValue("raw_contact_id", nRawContactId)                                             
                                                .withValue("mimetype", "vnd.sec.cursor.item/name_card")
                                                .withValue("data15", pBuffer)
                                                .withYieldAllowed(true)
                                                .build());

            }
        }

        // With a null resolver the collected operations are dropped without being applied.
        if(resolver != null) {
            try {	
                resolver.applyBatch(ContactsContract.AUTHORITY, arrOpt);
            }catch (RemoteException e) {
                e.printStackTrace();
            } catch (OperationApplicationException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Removes every photo row and every name card row of one raw contact in a single batch. The
     * string is bound to a single raw_contact_id=? placeholder, so it is matched as one id value.
     */
    public static void deleteNameCardData(ContentResolver resolver, String rawContactIds) {

        ArrayList<ContentProviderOperation> arrOpt = new ArrayList<>();
        arrOpt.add(ContentProviderOperation.newDelete(ContactsContract.Data.CONTENT_URI)
                .withSelection("raw_contact_id=? AND mimetype=?", new String[]{rawContactIds, "vnd.android.cursor.item/photo"})               
                .withYieldAllowed(true)
                .build());
        arrOpt.add(ContentProviderOperation.newDelete(ContactsContract.Data.CONTENT_URI)
                .withSelection("raw_contact_id=? AND mimetype=?", new String[]{rawContactIds, "vnd.sec.cursor.item/name_card"})               
                .withYieldAllowed(true)
                .build());
        if(resolver != null) {
            try {	
                resolver.applyBatch(ContactsContract.AUTHORITY, arrOpt);
            }catch (RemoteException e) {
                e.printStackTrace();
            } catch (OperationApplicationException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Fills info with one AccountInfo per distinct non-empty account name and type pair from the
     * provider's accounts list, keeping the row _id as kind; pairs already present in info are not
     * added again. Without an application context or resolver nothing is added, and query errors
     * are printed and swallowed.
     */
    public static void getContactAccounts(ArrayList info) {

        NpsLogger.log(1, "getContactAccountData");

        final String accountsUri = "content://com.android.contacts/accounts";
        Uri u = Uri.parse(accountsUri);
        ContentResolver resolver = null;

        if (smlNpsService.appContext != null) {
            resolver = smlNpsService.appContext.getContentResolver();
        }

  		Cursor cursor = null;
        try {
    		if (resolver != null) {
    			cursor = resolver.query(u, null, null, null, null);
    		}
    
    		if (cursor != null) {					
    			if (cursor.moveToFirst()) {
    				do{
     					// The accounts row _id is passed as kind; appendRawContactIds later
     					// compares info.getKind() with the account_id of raw contacts.
     					addAccountIfAbsent(cursor.getString(cursor.getColumnIndex("account_name"))
     							, cursor.getString(cursor.getColumnIndex("account_type"))
     							, cursor.getInt( cursor.getColumnIndex("_id")), info);
      				} while(cursor.moveToNext());
    			}
    			cursor.close();
    		}
        } catch (Exception e) {
		    e.printStackTrace();
        }
	}	

    /**
     * Counts the same distinct accounts as getContactAccounts, using a temporary list: rows (a,
     * t1), (a, t1), (b, t1) and ("", t2) give 2. Returns 0 without a context or resolver, or when
     * the query fails before any row is added.
     */
    public static int getContactAccountCount(){ 
        NpsLogger.log(1, "getContactAccountCount"); 
        int nCount = 0; 
        ArrayList info = new ArrayList(); 
 
        final String accountsUri = "content://com.android.contacts/accounts"; 
        Uri u = Uri.parse(accountsUri); 
 
 		ContentResolver resolver = null;

        if (smlNpsService.appContext != null) {
            resolver = smlNpsService.appContext.getContentResolver();
        }
 		Cursor cursor = null; 
        try { 
    		if (resolver != null) {
    			cursor = resolver.query(u, null, null, null, null); 
    		}
    
    		if (cursor != null) {                    
    			if (cursor.moveToFirst()) { 
    				do{ 
     					addAccountIfAbsent(cursor.getString(cursor.getColumnIndex("account_name")) 
     							, cursor.getString(cursor.getColumnIndex("account_type")) 
     							, cursor.getInt( cursor.getColumnIndex("_id")), info); 
      				} while(cursor.moveToNext()); 
    			} 
    			cursor.close(); 
    		}
        } catch (Exception e) {
		    e.printStackTrace();
        }
        nCount = info.size(); 
        info.clear(); 

        NpsLogger.log(1, "nCount : " + nCount); 
 
        return nCount; 
    }
     /**
      * Adds an AccountInfo unless the name or type is empty or the same name and type pair is
      * already present. The check is a linear scan, so when two rows share a pair but have
      * different ids, only the first id is kept as kind.
      */
     public static void addAccountIfAbsent(String accountName, String accountType, int kind, ArrayList info) { 

        if (TextUtils.isEmpty(accountName) || TextUtils.isEmpty(accountType)) { 
            return; 
        } 
         
        boolean isExistsSameAccount = false; 

        for (int i = 0; i < info.size(); i++) { 
            if (accountName.equals(((AccountInfo)info.get(i)).getAccountName()) && accountType.equals(((AccountInfo)info.get(i)).getAccountType())) { 
                isExistsSameAccount = true; 
                break; 
            } 
        } 
         
        if (!isExistsSameAccount) { 
            AccountInfo item = new AccountInfo(); 
            item.setAccountName(accountName); 
            item.setAccountType(accountType); 
            item.setKind(kind); 
            info.add(item); 
        } 
    }
    /**
     * Collects every key whose mapped data id equals value by scanning the whole map. Example:
     * {2→40, 5→40, 7→41} with value 40 gives 2 and 5, in HashMap iteration order, which is not
     * guaranteed.
     */
    public static ArrayList findSpeedDialKeys (HashMap speedDialValueKeyTable, int value){
        ArrayList speedDialKeys = new ArrayList();
        Iterator mapIt = speedDialValueKeyTable.entrySet().iterator();
        speedDialKeys.clear();
     
        while(mapIt.hasNext()){
            Map.Entry e = (Map.Entry)mapIt.next();
            
            if(value == ((Integer)e.getValue()).intValue()){
                NpsLogger.log(1, "nSpeedDialValue : "+ e.getKey());
                speedDialKeys.add(e.getKey());
            }
        }
        return speedDialKeys;
    }
    
    /**
     * Returns the profile's phone number: an empty string when context is null, null when no
     * profile raw contact or phone row is found, otherwise one number chosen among the profile's
     * phone rows. It first takes the contact_id of the non-deleted profile raw contact with the
     * highest _id, then reads all entity rows of that contact in descending data_id order.
     */
    public static String getPhoneNumberFromProfile(Context context) {

        NpsLogger.log(1, "getPhoneNumberFromProfile");

        String phoneNumber = null; 
        Cursor profileCursor = null; 
        Cursor dataCursor = null; 
        // 0 doubles as "not found"; the second query runs only for a positive contact id.
        long contactRowId = 0l;

        if(context != null){	
            String [] projection1 = new String [] {
                "contact_id", 
                "_id" 
            };

        try{	 
            profileCursor = context.getContentResolver().query(ContactsContract.Profile.CONTENT_RAW_CONTACTS_URI, 
                projection1, 
                "deleted=0", 
                null, 
                "_id desc");
                if (profileCursor != null && profileCursor.getCount() > 0 && profileCursor.moveToFirst()) { 
                        // Column 0 is contact_id from projection1, so contactRowId holds the
                        // aggregate contact id, not the raw contact id.
                        contactRowId = profileCursor.getLong(0); 
                } 
            } catch (Exception ex) { 
                ex.printStackTrace(); 
            } finally { 
                if (profileCursor != null) { 
                    profileCursor.close(); 
                } 
            }

            if (contactRowId > 0) { 
				// RawContactsEntity returns one row per data item joined with its raw contact, so
				// filtering by contact_id covers all data of the profile contact.
				String where = "contact_id=" + contactRowId;
				String[] projection = { 
                    "data_id", 
                    "data1", 
                    "is_primary", 
                    "is_super_primary", 
                    "mimetype" 
                };

            try { 
                dataCursor = context.getContentResolver().query( 
                    ContactsContract.RawContactsEntity.PROFILE_CONTENT_URI, 
                    projection, 
                    where, 
                    null, 
                    "data_id desc"); 


                if(dataCursor != null && dataCursor.moveToFirst() && dataCursor.getCount() > 0) { 
                    do{ 
                        // Column 4 is mimetype; only phone rows take part in the choice.
                        if ("vnd.android.cursor.item/phone_v2".equalsIgnoreCase(dataCursor.getString(4))) { 
                            String currentNumber = dataCursor.getString(1); 
                            // is_primary plus is_super_primary; any sum above 0 marks the row as
                            // primary.
                            int priority = dataCursor.getInt(2) + dataCursor.getInt(3); 
                            // the first number found, or a primary one, wins
                            if (phoneNumber == null || priority > 0) { 
                                // Because rows arrive in descending data_id and every primary row
                                // overwrites, the result is the last primary row seen, which is
                                // the primary with the lowest data_id, or the number with the
                                // highest data_id when none is primary. Trace: rows 30 (not
                                // primary), 20 (primary), 10 (primary) return row 10's number.
                                phoneNumber = currentNumber; 
                            } 
                        } 
                    } while (dataCursor.moveToNext()); 
                } 

            } catch (Exception ex) { 
                ex.printStackTrace(); 
            } finally { 
                if (dataCursor != null) { 
                    dataCursor.close(); 
                } 
            } 
        } 
        } else {
            NpsLogger.log(1, "context is null");
            return "";
        }
        
        NpsLogger.log(1, "phoneNumber : " + phoneNumber);
        return phoneNumber;
    }

}
