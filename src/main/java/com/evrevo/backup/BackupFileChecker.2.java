/*
 * Imports contacts from a backup file and checks vCards against the device contacts provider. The
 * file holds an ID list ending in </IDList>, followed by vCards. importVcard reads the file in
 * chunks and parses the IDs and cards. A card whose ID is -1 goes to a batch insert; any other
 * card goes to a batch update keyed by its ID. Progress is shown through smlNpsService
 * notifications. findGroupId and hasMatchingContact query the Groups and Data tables by title and
 * account, or by name plus the first phone, email and IM values. importVcard reads the shared
 * m_savedContactTotal as its progress total but never sets it.
 */
package com.evrevo.backup;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;

import com.evrevo.NpsLogger;
import com.evrevo.R;
import com.evrevo.smlModelDefine;
import com.evrevo.smlNpsService;
import com.evrevo.util.LabeledValue;
import com.evrevo.util.Marker;
import com.evrevo.util.VCard;
import com.evrevo.util.VCardCodec;
import com.evrevo.xml.BackupAppTable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import org.xmlpull.v1.XmlPullParserException;

// Holds the vCard contact import and the lookups that match imported cards
// against existing contacts and groups.
public class BackupFileChecker implements Marker, BackupAppTable {
	static String m_path = null;
	/**
	 * Total contact count, used as the maximum for the progress notification in importVcard.
	 */
	static int m_savedContactTotal = 0;
	static int MAX_BULK = 0;
	static int m_fileVersion = 0;
	public static final byte[] M_VCALENDAR_ID = {-127, 8, 3, 4};

	/**
	 * Returns 1 or 0 from result, which holds the outcome of the most recent batch call, because
	 * each success sets it back to true. A missing file or unparsable cards return 0 at once.
	 * Exceptions are logged, and the completion notification is still shown.
	 */
	static public int importVcard(String path) {
		NpsLogger.log(1, "BigContact_Import");
		NotificationManager mNotificationManager = null;
		Notification.Builder mBuilder = null;
		// The manager and builder are only created when the service has an app context, otherwise
		// they stay null. The progress update inside the card loop is called with them either way.
		if (smlNpsService.appContext != null) {
			mNotificationManager = (NotificationManager) smlNpsService.appContext.getSystemService(Context.NOTIFICATION_SERVICE);
			mBuilder = new Notification.Builder(smlNpsService.appContext);
			smlNpsService.startProgressNotification(mNotificationManager, mBuilder, -65535,
					smlNpsService.appContext.getString(R.string.bulk_updating_Contact));
		}
		// Without an app context the resolver stays null and is passed as null to the batch calls.
		ContentResolver resolver = null;
		if (smlNpsService.appContext != null) {
			resolver = smlNpsService.appContext.getContentResolver();
		}
		FileReader fr = null;
		File f = new File(path);
		boolean result = true;
		// A missing file fails before any reader is opened, so there is nothing to close.
		if (!f.exists()) {
			NpsLogger.log(1, "file is not exists!!");
			if (smlNpsService.appContext != null) {
				smlNpsService.showFailureNotification(mNotificationManager, mBuilder, -65535,
						smlNpsService.appContext.getString(R.string.bulk_updating_Contact));
			}
			return 0;
		}
		int insert_cnt = 0;
		int update_cnt = 0;
		int current_Count = 0;
		StringBuffer buffer = new StringBuffer();
		// The buffer is capped at 2048000 chars, or the file length if smaller. A 5000-byte file
		// gets a 5000-char buffer. An empty file gets a zero-length buffer, so the first read
		// returns 0, the loop ends, and the method returns 1.
		int vFileSampleSize = 2048000;
		if (f.length() < vFileSampleSize) {
			vFileSampleSize = (int) f.length();
			NpsLogger.log(1, "file size : " + vFileSampleSize);
		}
		char[] in = new char[vFileSampleSize];
		String searchStr = "END:VCARD";
		// These carry over from one read chunk to the next.
		String groupContactIdList = "";
		String contactIdString = "";
		int insert_name_length = 0;
		int update_name_length = 0;
		try {
			fr = new FileReader(f);
			while (true) {
				// readBytes counts chars, not bytes, and 0 or -1 ends the file loop.
				int readBytes = fr.read(in, 0, in.length);
				if (readBytes <= 0)
					break;
				buffer.append(in, 0, readBytes);
				String data = buffer.toString();

				// Only text up to the last END:VCARD is processed. If none has arrived yet, the
				// loop reads again and the buffer keeps growing until a full card is present.
				int boundaryIndex = data.lastIndexOf(searchStr);
				if (boundaryIndex == -1)
					continue;
				String multiVcardString = data.substring(0, boundaryIndex + searchStr.length());
				String remainBuffer = data.substring(boundaryIndex + searchStr.length());
				// split drops the delimiter, so the first piece is treated as the ID list and the
				// second as the vCard text.
				String[] vcardStringArray = multiVcardString.split("</IDList>");
				// The delimiter is put back so the list text is closed again before
				// extractListValue parses it.
				vcardStringArray[0] += "</IDList>";
				try {
					// A parse failure is only logged, and the IDs from the previous chunk stay in
					// use.
					groupContactIdList = extractListValue(vcardStringArray[0]);
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

				ArrayList<ContactBatch> mContactBatchList_insert =
						new ArrayList<ContactBatch>();
				ArrayList<ContactBatch> mContactBatchList_update =
						new ArrayList<ContactBatch>();
				String[] contactIdList = new String[m_savedContactTotal];
				// The IDs are comma-separated, and entry i decides whether card i is inserted or
				// updated.
				contactIdList = groupContactIdList.split(",");

				ArrayList<VCard> contactDB = VCardCodec.parseAll(vcardStringArray[1].trim());

				// A null parse result ends the whole import with a failure notification and 0,
				// even if earlier chunks were already written.
				if (contactDB == null) {
					NpsLogger.log(1, "contactdb == null");
					if (smlNpsService.appContext != null) {
						smlNpsService.showFailureNotification(mNotificationManager, mBuilder, -65535,
								smlNpsService.appContext.getString(R.string.bulk_updating_Contact));
					}
					return 0;
				} else {
					for (int i = 0; i < contactDB.size(); i++) {
						smlNpsService.updateProgressNotification(mNotificationManager, mBuilder, -65535, current_Count, m_savedContactTotal);
						smlModelDefine.boostCpu("UP");
						// An ID of -1 means the card is inserted as new. Any other ID is appended
						// to contactIdString for the update batch; IDs 12 and 15 give "12,15,".
						if ("-1".equals(contactIdList[i]) ) {
							if (contactDB.get(i).primaryInfo.name != null) {
								insert_name_length += contactDB.get(i).primaryInfo.name.length();
							}
							mContactBatchList_insert.add(new ContactBatch(contactDB.get(i)));
							insert_cnt++;
						} else { 
							if (contactDB.get(i).primaryInfo.name != null) {
								update_name_length += contactDB.get(i).primaryInfo.name.length();
							}
							ContactBatch contactBatch = new ContactBatch(contactDB
									.get(i));
							contactIdString = contactIdString + contactIdList[i] + ",";
							mContactBatchList_update.add(contactBatch);
							update_cnt++;
						}
						// The insert batch is flushed at 20 cards, or at the last card of this
						// chunk. For example, 45 inserts in one chunk go out as 20, 20 and 5.
						if (mContactBatchList_insert.size() == 20
								|| (i == contactDB.size() - 1 && mContactBatchList_insert.size() > 0)) {
							smlModelDefine.boostCpu("UP");
							String executeResults = ContactBatch.insertBatch(resolver,
									mContactBatchList_insert, 0,
									insert_name_length, 0, 0);
							// A null or "-10" result sets result to false and stops the cards of
							// this chunk. The outer loop still goes on to read the next chunk.
							if (executeResults == null || executeResults == "-10") {
								result = false;
								break;
							}
							result = true;
							mContactBatchList_insert.clear();
							// The name length is summed per batch, so it is cleared along with the
							// list.
							insert_name_length = 0;
						}
						// Updates flush on the same rule. contactIdString is cleared together with
						// the list so its IDs always line up with the cards in the next batch.
						if (mContactBatchList_update.size() == 20
								|| (i == contactDB.size() - 1 && mContactBatchList_update.size() > 0)) {
							smlModelDefine.boostCpu("UP");
							String result_update = ContactBatch.updateBatch(resolver,
									mContactBatchList_update, contactIdString);
							if (result_update == null || result_update == "-10") {
								result = false;
								break;
							}
							result = true;
							contactIdString = "";
							update_name_length = 0;
							mContactBatchList_update.clear();
						}
						// Counts cards across all chunks, for progress and for the final log.
						current_Count++;
					}
					// The text after the last END:VCARD is carried into the buffer for the next
					// read.
					buffer.setLength(0);
					if (!TextUtils.isEmpty(remainBuffer)) {
						buffer.append(remainBuffer);
					}
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fr != null) {
				try {
					fr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// The completion notification is shown even after a failed batch or a caught exception.
		if (smlNpsService.appContext != null) {
			smlNpsService.showCompletionNotification(mNotificationManager, mBuilder, -65535,
					smlNpsService.appContext.getString(R.string.bulk_Contact));
		}
		NpsLogger.log(1, "Contact_Import Result " + " " + "Update: " + update_cnt + " Insert: " + insert_cnt + " Total: " + current_Count);
		return result ? 1 : 0;
	}

	/**
	 * Returns the _ID of the first group whose title equals the card's extras.title in the chosen
	 * account. Returns 0 when no row matches or the query returns null.
	 */
	static public int findGroupId(final VCard groupToAdd,
								  final ContentResolver resolver) {
		Cursor c = null;
		int groupId = 0;
		String groupName = groupToAdd.extras.title;
		String accountName = groupToAdd.formattedName.accountName;
		String accountType = groupToAdd.formattedName.accountType;

		// Only when both name and type differ from vnd.sec.contact.phone are both replaced. If
		// just one of them equals it, the other keeps its own value.
		if (!"vnd.sec.contact.phone".equals(accountName) &&
				!"vnd.sec.contact.phone".equals(accountType)) {
			accountName = "vnd.sec.contact.phone";
			accountType = "vnd.sec.contact.phone";
		}
		c = resolver.query(
				Groups.CONTENT_URI,
				null,
				Groups.TITLE + " = ? "
						+ " AND " + Groups.ACCOUNT_NAME + " = ? "
						+ " AND " + Groups.ACCOUNT_TYPE + " = ? ",
				new String[]{groupName, accountName, accountType},
				null
		);


		if (c != null) {
			if (c.getCount() > 0) {
				if (c.moveToFirst()) {
					int index = c.getColumnIndex(Groups._ID);
					groupId = c.getInt(index);
				}
			}
			c.close();
		}
		return groupId;
	}

	/**
	 * Reports whether card i matches an existing raw contact whose ID is at most contactId. It
	 * first searches the name rows, then checks the contact data of each candidate. id[0] ends up
	 * holding the raw contact ID of the last row examined. It returns false at once when contactId
	 * is empty, photoData is null, or all three name parts are empty.
	 */
	public static boolean hasMatchingContact(ArrayList<VCard> contactDB,
											 ContentResolver resolver, final String contactId, int i, int[] id) {
		Cursor c = null;
		boolean isExist = false;
		String[] phoneBookDataProjection = {
				RawContacts.ACCOUNT_NAME,
				RawContacts.ACCOUNT_TYPE,
				RawContacts.DIRTY,
				Data.RAW_CONTACT_ID,
				Data.MIMETYPE,
				Data.DATA1, Data.DATA2, Data.DATA3, Data.DATA4, Data.DATA5,
				Data.DATA6, Data.DATA7, Data.DATA8, Data.DATA9, Data.DATA10,
				Data.DATA13, Data.DATA15, Data._ID
		};
		String selection = "";
		// Single quotes are doubled so the values fit in SQL string literals.
		if (TextUtils.isEmpty(contactId)
				|| (((contactDB.get(i)).photoData == null)
				|| (TextUtils.isEmpty((contactDB.get(i)).photoData.givenName)
				&& TextUtils.isEmpty((contactDB.get(i)).photoData.middleName)
				&& TextUtils.isEmpty((contactDB.get(i)).photoData.familyName))
		)) {
			isExist = false;
		} else {
			// A given name of O'Neil produces GIVEN_NAME='O''Neil'. Without a given name, the
			// clause only filters by the StructuredName mimetype.
			if (!TextUtils.isEmpty((contactDB.get(i)).photoData.givenName)) {

				String validFirstName = "";
				for (int strIdx = 0; strIdx < (contactDB.get(i)).photoData.givenName.length(); strIdx++) {
					if ((contactDB.get(i)).photoData.givenName.charAt(strIdx) == '\'') {
						validFirstName += "''";
					} else {
						validFirstName += (contactDB.get(i)).photoData.givenName.
								substring(strIdx, strIdx + 1);
					}
				}

				selection = "mimetype=\"" + StructuredName.CONTENT_ITEM_TYPE
						+ "\" AND " + StructuredName.GIVEN_NAME + "='"
						+ validFirstName + "'";
			} else {
				selection = "mimetype=\"" + StructuredName.CONTENT_ITEM_TYPE
						+ "\"";
			}
			if (!TextUtils.isEmpty((contactDB.get(i)).photoData.middleName)) {

				String validMiddleName = "";
				for (int strIdx = 0; strIdx < (contactDB.get(i)).photoData.middleName.length(); strIdx++) {
					if ((contactDB.get(i)).photoData.middleName.charAt(strIdx) == '\'') {
						validMiddleName += "''";
					} else {
						validMiddleName += (contactDB.get(i)).photoData.middleName.
								substring(strIdx, strIdx + 1);
					}
				}

				selection += " AND " + StructuredName.MIDDLE_NAME + "='"
						+ validMiddleName + "'";
			}
			if (!TextUtils.isEmpty((contactDB.get(i)).photoData.familyName)) {

				String validFamilyName = "";
				for (int strIdx = 0; strIdx < (contactDB.get(i)).photoData.familyName.length(); strIdx++) {
					if ((contactDB.get(i)).photoData.familyName.charAt(strIdx) == '\'') {
						validFamilyName += "''";
					} else {
						validFamilyName += (contactDB.get(i)).photoData.familyName.
								substring(strIdx, strIdx + 1);
					}
				}

				selection += " AND " + StructuredName.FAMILY_NAME + "='"
						+ validFamilyName + "'";
			}
			// The only bound argument is contactId, which keeps candidates to raw contact IDs up
			// to it.
			selection += " AND " + Data.RAW_CONTACT_ID + "<=?";
			c = resolver.query(
					Data.CONTENT_URI,
					phoneBookDataProjection,
					selection,
					new String[]{contactId},
					null);

			if (c != null) {
				// The column index is taken once, and each candidate row reads its raw contact ID
				// from it.
				int index = c.getColumnIndex(Data.RAW_CONTACT_ID);
				if (c.getCount() > 0) {
					if (c.moveToFirst()) {
						do {
							boolean IsNameMatched = false;
							String newContactId = c.getString(index);
							String selPhoneNumber = "";
							String selEmailAddress = "";
							String selInstantMessenger = "";

							int count = 0;

							try {
								// A non-numeric ID closes the cursor and returns whatever isExist
								// holds so far.
								id[0] = Integer.parseInt(newContactId);
							} catch (Exception e) {
								e.printStackTrace();
								if (c != null) {
									c.close();
								}
								return isExist;
							}

							// Each candidate gets its own selection: its raw contact ID, then an
							// OR group of the data clauses built below.
							selection = Data.RAW_CONTACT_ID + "=\""
									+ newContactId + "\" AND (";

							// The card's first notes value is compared with DATA1 of Phone rows.
							// count records how many clauses were built.
							if ((contactDB.get(i)).notes.size() > 0
									&& !TextUtils.isEmpty(((LabeledValue) (contactDB.get(i))
									.notes.get(0)).value)) {

								String validOldPhoneNumber = "";
								for (int strIdx = 0; strIdx < ((LabeledValue) (contactDB.get(i)).notes
										.get(0)).value.length(); strIdx++) {
									if (((LabeledValue) (contactDB.get(i)).notes.get(0)).value
											.charAt(strIdx) == '\'') {
										validOldPhoneNumber += "''";
									} else {
										validOldPhoneNumber += ((LabeledValue) (contactDB
												.get(i)).notes.get(0)).value
												.substring(strIdx, strIdx + 1);
									}
								}

								selPhoneNumber = "("
										+ Data.MIMETYPE
										+ "=\"" + Phone.CONTENT_ITEM_TYPE
										+ "\" AND "
										+ Data.DATA1 + "='"
										+ validOldPhoneNumber + "')";
								count++;

							}

							// The card's first birthdays value is compared with DATA1 of Email
							// rows.
							if ((contactDB.get(i)).birthdays.size() > 0
									&& !TextUtils.isEmpty(((LabeledValue) (contactDB.get(i))
									.birthdays.get(0)).value)) {

								String validOldEmailAddress = "";
								for (int strIdx = 0; strIdx < ((LabeledValue) (contactDB.get(i)).birthdays
										.get(0)).value.length(); strIdx++) {
									if (((LabeledValue) (contactDB.get(i)).birthdays.get(0)).value
											.charAt(strIdx) == '\'') {
										validOldEmailAddress += "''";
									} else {
										validOldEmailAddress += ((LabeledValue) (contactDB
												.get(i)).birthdays.get(0)).value
												.substring(strIdx, strIdx + 1);
									}
								}

								selEmailAddress = "("
										+ Data.MIMETYPE
										+ "=\"" + Email.CONTENT_ITEM_TYPE
										+ "\" AND "
										+ Data.DATA1 + "='"
										+ validOldEmailAddress + "')";
								count++;

							}

							// The card's first speedDials value is compared with DATA1 of Im rows.
							if ((contactDB.get(i)).speedDials.size() > 0
									&& !TextUtils.isEmpty(((LabeledValue) (contactDB.get(i))
									.speedDials.get(0)).value)) {

								String validOldInstantMessenger = "";
								for (int strIdx = 0; strIdx < ((LabeledValue) (contactDB.get(i)).speedDials
										.get(0)).value.length(); strIdx++) {
									if (((LabeledValue) (contactDB.get(i)).speedDials.get(0)).value
											.charAt(strIdx) == '\'') {
										validOldInstantMessenger += "''";
									} else {
										validOldInstantMessenger += ((LabeledValue) (contactDB
												.get(i)).speedDials.get(0)).value
												.substring(strIdx, strIdx + 1);

									}
								}

								selInstantMessenger = "("
										+ Data.MIMETYPE
										+ "=\"" + Im.CONTENT_ITEM_TYPE
										+ "\" AND "
										+ Data.DATA1 + "='"
										+ validOldInstantMessenger + "')";
								count++;
							}

							// The clauses are joined with OR only between the present ones. A
							// phone and an IM clause give "(phone) OR (im)".
							if (!TextUtils.isEmpty(selPhoneNumber)) {
								selection += selPhoneNumber;
								if (!TextUtils.isEmpty(selPhoneNumber)
										&& (!TextUtils.isEmpty(selEmailAddress)
										|| !TextUtils.isEmpty(selInstantMessenger))) {
									selection += " OR ";
								}
							}
							if (!TextUtils.isEmpty(selEmailAddress)) {
								selection += selEmailAddress;
								if (!TextUtils.isEmpty(selInstantMessenger)) {
									selection += " OR " + selInstantMessenger;
								}

							} else if (!TextUtils.isEmpty(selInstantMessenger)) {
								selection += selInstantMessenger;
							}

							// With no clauses the selection ends in "AND ()", but the check below
							// then skips the query.
							selection += ")";

							if (!TextUtils.isEmpty(selPhoneNumber)
									|| !TextUtils.isEmpty(selEmailAddress)
									|| !TextUtils.isEmpty(selInstantMessenger)) {

								Cursor tempCursor = resolver.query(
										Data.CONTENT_URI,
										phoneBookDataProjection,
										selection, null, null);
								if (tempCursor != null) {
									// The query returns one row per matching data row. A card with
									// phone and email has count 2, so it needs at least 2 rows to
									// match.
									if (tempCursor.getCount() >= count) {
										IsNameMatched = true;
									}
									tempCursor.close();
								}
							}
							// A card with empty notes, birthdays and speedDials lists matches a
							// candidate that has no Phone, Email or Im rows at all. So a name-only
							// card matches a name-only contact.
							if (IsNameMatched == false
									&& isExist == false
									&& (contactDB.get(i)).notes.size() == 0
									&& (contactDB.get(i)).birthdays.size() == 0
									&& (contactDB.get(i)).speedDials.size() == 0) {
								selection = Data.RAW_CONTACT_ID + "=\""
										+ newContactId + "\" AND ("
										+ Data.MIMETYPE
										+ "=\""
										+ Phone.CONTENT_ITEM_TYPE
										+ "\" OR "
										+ Data.MIMETYPE + "=\""
										+ Email.CONTENT_ITEM_TYPE
										+ "\" OR "
										+ Data.MIMETYPE + "=\""
										+ Im.CONTENT_ITEM_TYPE + "\")";
								Cursor tempCursor = resolver.query(
										Data.CONTENT_URI,
										phoneBookDataProjection, selection,
										null, null);

								if (tempCursor != null) {
									if (tempCursor.getCount() == 0) {
										IsNameMatched = true;
									}
									tempCursor.close();
								}
							}
							// Once a match is found isExist stays true, but the loop still visits
							// the remaining rows and keeps updating id[0].
							if (IsNameMatched) {
								isExist = true;
							}
						} while (c.moveToNext());
					}
				}
				c.close();
			}
		}
		return isExist;
	}

}
