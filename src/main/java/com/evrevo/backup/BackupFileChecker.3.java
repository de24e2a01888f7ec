package com.evrevo.backup;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.evrevo.NpsLogger;
import com.evrevo.R;
import com.evrevo.smlModelDefine;
import com.evrevo.smlNpsService;
import com.evrevo.util.Marker;
import com.evrevo.util.VCard;
import com.evrevo.util.VCardCodec;
import com.evrevo.xml.BackupAppTable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Static helpers that read a vCard backup file chunk by chunk and restore it, either as groups or
 * as contacts. The class counters contactCount and progressCount are read here, but this class
 * never assigns them.
 */
public class BackupFileChecker implements Marker, BackupAppTable {
	static String pathBackupfile;
	/**
	 * Base total for the progress notification in importContacts. importGroups only logs
	 * totalProgress.
	 */
	static int contactCount;
	static int totalProgress;
	/**
	 * When nonzero, added to contactCount to give the progress total.
	 */
	static int progressCount;
	public static final byte[] HEADER_BYTES = {-127, 8, 3, 4};

	/**
	 * Returns 1 on success and 0 otherwise. For each parsed card, it reuses a group found by
	 * findGroupId or creates one with ContactBatch.insertGroup, then records the productId to
	 * group id pair through insertContactToHashMap. A null parse result returns 0 at once, and a
	 * missing file also gives 0.
	 */
	public static int importGroups(String backupfilePath,
			ArrayList<NameKey> myKeyArray) {
		File file;
		FileReader fin = null;
		StringBuffer buffer = new StringBuffer();
		char[] cbuf = null;

		// The read buffer is capped at 2,048,000 chars and shrunk to the file length when the file
		// is smaller, so a 5,000-char file gets a 5,000-char buffer.
		int cbufSize = 1024 * 1000 * 2;

		ContentResolver cr = null;

		boolean result = true;

		// Without an application context, cr stays null and is passed on as null.
		if (smlNpsService.appContext != null) {
			cr = smlNpsService.appContext.getContentResolver();
		}

		file = new File(backupfilePath);
		if (!file.exists()) {
			NpsLogger.log(1, "file is not exists!!");
			result = false;
		} else {
			int nTemp = 0;

			int nTotalDivideGroup = 0;
			int nTotalDivideCreateGroup = 0;
			int nTotalDivideSameGroup = 0;

			if (file.length() < cbufSize) {
				nTemp = (int) file.length();
				cbufSize = nTemp;
				NpsLogger.log(1, "file size : " + nTemp);
			}
			cbuf = new char[cbufSize];

			try {
				fin = new FileReader(file);
				String body = "";
				int numRead = 0;
				ArrayList<VCard> contactList = null;

				// Reads the file in chunks and parses only complete cards, carrying any partial
				// card over to the next pass.
				while (true) {
					numRead = fin.read(cbuf, 0, cbuf.length); // char형 배열 cbuf에 file을
																// 읽어들인다.
					if (numRead == -1)
						break; // EOF에 도달하면 -1을 리턴함.

					buffer.append(cbuf, 0, numRead);
					body = buffer.toString();
					// With no END:VCARD yet, the text stays in buffer and the next read appends to
					// it.
					if ((nTemp = body.lastIndexOf("END:VCARD")) == -1)
						continue;
					// Example: for body "A END:VCARDBEGIN:VC", contents is "A END:VCARD" and body
					// keeps "BEGIN:VC" for the next chunk.
					String contents = body.substring(0, nTemp
							+ "END:VCARD".length());
					body = body
							.substring(nTemp + "END:VCARD".length());

					contactList = VCardCodec.parseAll(contents);

					if (contactList == null) {
						NpsLogger.log(1, "contactdb is null");
						return 0;
					}

					NpsLogger.log(1, "BigGroup_Create count : "
							+ contactList.size() + " total : " + totalProgress);

					int nCount = 0;

					while (nCount < contactList.size()) {

						int nGID;
						boolean bCheckData = false;

						// entries whose key is in the given key list are skipped
						if (!TextUtils.isEmpty(contactList.get(nCount).account.name)
								&& !TextUtils.isEmpty(contactList.get(nCount).account.type)) {
							for (int i = 0; i < myKeyArray.size(); i++) {
								bCheckData = contactList.get(nCount).account.name
										.equals(myKeyArray.get(i).getName())
										&& contactList.get(nCount).account.type
												.equals(myKeyArray.get(i).getType());
								if (bCheckData)
									break;
							}

							if (bCheckData) {
								nCount++;
								continue;
							}
						}

						nGID = findGroupId(contactList.get(nCount), cr);

						// A positive id from findGroupId means the group already exists and is
						// reused rather than created.
						if (nGID > 0) { // Group이 이미 존재하는 경우
							NpsLogger.log(1, "GROUP sameGroupID : "
									+ nGID);

							// productId is parsed as an integer. A non-numeric value throws
							// NumberFormatException, which the outer catch takes, and reading
							// stops.
							insertContactToHashMap(Integer.valueOf(contactList
									.get(nCount).productId).intValue(), nGID);

							nTotalDivideSameGroup++;
						} else {
							ContactBatch ct = new ContactBatch(
									contactList.get(nCount));

							nGID = ContactBatch.insertGroup(cr, ct, 0);
							// insertGroup results of 0 and -10 are both treated as a failed
							// creation.
							if ((nGID != 0) && (nGID != -10)) {
								NpsLogger.log(1, "GROUP nLuid : "
										+ nGID);

								insertContactToHashMap(Integer.valueOf(ct.productId).intValue(), nGID);

								nTotalDivideCreateGroup++;
								result = true;
							} else {
								NpsLogger.log(1, "addGroup Create fail!!!!!");

								result = false;
							}
						}

						nCount++;

						nTotalDivideGroup++;
					}

					// The buffer is emptied and refilled with only the unparsed tail, so no card
					// is handled twice.
					contactList.clear();
					buffer.setLength(0);

					if (!TextUtils.isEmpty(body))
						buffer.append(body);

				}

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}

			catch (Exception ge) {
				ge.printStackTrace();
			} finally {
				if (fin != null) {
					try {
						fin.close();
					} catch (IOException e) {
						e.printStackTrace();
					} // 스트림을 닫아줌
				}
			}

			NpsLogger.log(1, "BigGroup_Create Result Same: " + nTotalDivideSameGroup + " Create: "
					+ nTotalDivideCreateGroup + " Total: " + nTotalDivideGroup);
		}

		if (result)
			return 1;
		else
			return 0;
	}

	/**
	 * Restores contacts from the backup file. New contacts go in via ContactBatch.bulkInsert in
	 * batches of up to 20, and contacts that match an existing one by name are updated in place.
	 * nIndex is a one-element counter that the caller sees advance as entries are handled, and it
	 * drives the progress notification.
	 */
	public static int importContacts(String backupfilePath,
			NotificationManager nm, Notification.Builder builder, int[] nIndex) {

		File file;
		FileReader fin = null;
		StringBuffer buffer = new StringBuffer();
		char[] cbuf = null;

		int cbufSize = 1024 * 1000 * 2;
		int nTotalDivideCreateContact = 0;
		int nTotalDivideSameContact = 0;
		int nTotalDivideNameContact = 0;

		ContentResolver cr = null;

		boolean result = true;

		NpsLogger.log(1, "BigContact_Create");

		if (smlNpsService.appContext != null) {
			cr = smlNpsService.appContext.getContentResolver();
		}

		file = new File(backupfilePath);
		if (!file.exists()) {
			NpsLogger.log(1, "file is not exists!!");

			// The missing-file case shows the bulk-update notification before returning 0.
			if (smlNpsService.appContext != null) {
				smlNpsService.showNotification(
						nm,
						builder,
						-65535,
						smlNpsService.appContext
								.getString(R.string.bulk_updating_Contact));
			}

			result = false;
		} else {
			int nTemp = 0;

			if (file.length() < cbufSize) {
				nTemp = (int) file.length();
				cbufSize = nTemp;
				NpsLogger.log(1, "file size : " + nTemp);
			}
			cbuf = new char[cbufSize];
			try {

				fin = new FileReader(file);
				String body = "";
				int numRead = 0;
				ArrayList<VCard> contactList = null;

				boolean contactRet = false;

				// accumulated over all chunks; only the user data length is reset after a stored batch
				int nUserDataLength = 0;
				int nNewDBLength = 0;
				int nAdddressLength = 0;

				String userDate = "";
				// Sorting by _id descending makes the first row the highest raw contact id. That
				// value is kept in userDate and handed to hasMatchingContact for every card.
				Cursor c = cr.query(ContactsContract.RawContacts.CONTENT_URI, null, null, null,
						"_id desc");

				if (c != null) {
					int nPos = c.getColumnIndex("_id");

					if (c.getCount() > 0 && c.moveToFirst()) {
						userDate = c.getString(nPos);
					}

					c.close();
				}

				while (true) {
					// char형 배열 cbuf에 file을 읽어들인다.
					numRead = fin.read(cbuf, 0, cbuf.length);
					// EOF에 도달하면 -1을 리턴함.
					if (numRead == -1)
						break;

					buffer.append(cbuf, 0, numRead);
					body = buffer.toString();
					if ((nTemp = body.lastIndexOf("END:VCARD")) == -1)
						continue;
					String contents = body.substring(0, nTemp
							+ "END:VCARD".length());
					body = body
							.substring(nTemp + "END:VCARD".length());

					contactList = VCardCodec.parseAll(contents);

					if (contactList == null) {
						NpsLogger.log(1, "contactdb is null");

						if (smlNpsService.appContext != null) {
							smlNpsService.showNotification(
									nm,
									builder,
									-65535,
									smlNpsService.appContext
											.getString(R.string.bulk_updating_Contact));
						}

						return 0;
					}

					// Bulk Insert
					ArrayList<ContactBatch> ctnArray = new ArrayList<ContactBatch>();
					NpsLogger.log(1, "BigContact_Create count : "
							+ contactList.size() + " total : " + contactCount);

					for (int nCount = 0; nCount < contactList.size(); nCount++) {

						// The progress total is contactCount alone while progressCount is 0, and
						// contactCount plus progressCount otherwise.
						if (progressCount == 0) {
							smlNpsService
									.updateProgress(nm,
											builder,
											-65535,
											nIndex[0], contactCount);
						} else {
							smlNpsService
									.updateProgress(nm,
											builder,
											-65535,
											nIndex[0], contactCount
													+ progressCount);
						}

						smlModelDefine.setMode("UP");

						// A one-element array used as an out parameter. hasMatchingContact may put
						// the id of a matching contact into it.
						int[] nLuidKey = {0};

						contactRet = hasMatchingContact(contactList, cr,
								userDate, nCount, nLuidKey);

						// An unmatched card is queued for the next bulk insert. The lengths of its
						// userData, newDbData and addressData values are added to the running
						// totals passed to bulkInsert.
						if (!contactRet) {
							if (contactList.get(nCount).userData.value != null) {
								nUserDataLength += contactList.get(nCount).userData.value
										.length();
							}

							if (contactList.get(nCount).newDbData.value != null) {
								nNewDBLength += contactList.get(nCount).newDbData.value
										.length();

							}

							if (contactList.get(nCount).addressData.value != null) {
								nAdddressLength += contactList.get(nCount).addressData.value
										.length();

							}

							ContactBatch ct = new ContactBatch(
									contactList.get(nCount));
							ctnArray.add(ct);
							nTotalDivideCreateContact++;

						} else {
							if (contactRet) {
								// With a matching id and all three data values present, the
								// existing contact's name card data is deleted and rewritten from
								// this card. The continue then skips both the batch check and the
								// nIndex increment.
								if (nLuidKey[0] != 0) { // 이름이 같은 연락처가 있는 경우
									if (contactList.get(nCount).userData.value != null
											&& contactList.get(nCount).newDbData.value != null
											&& contactList.get(nCount).addressData.value != null) {
										NpsLogger.log(1, "BigContact_Create NameContact Same");

										ContactBatch ct = new ContactBatch(
												contactList.get(nCount));
										ContactUpdater
												.deleteNameCardData(
														cr,
														String.valueOf(nLuidKey[0]));
										ContactUpdater.updateNameCard(
												ct,
												cr,
												nLuidKey[0]);

										nTotalDivideNameContact++;

										continue;
									} else {
										nTotalDivideSameContact++;
									}

								} else {
									nTotalDivideSameContact++;
								}
							}
						}

						// A batch is flushed when 20 cards are queued, or when this is the chunk's
						// last card and something is queued. Example: 45 unmatched cards flush at
						// nCount 19, 39 and 44, the last batch holding 5.
						if (ctnArray.size() != 20
								&& !(nCount == contactList.size() - 1 && ctnArray
										.size() > 0)) {
							nIndex[0]++;
							continue;
						}

						// array의 사이즈가 20개일때 bulk
						// list의 마지막일 경우 처리
						smlModelDefine.setMode("UP");

						String sRet = ContactBatch.bulkInsert(cr, ctnArray, 0, nUserDataLength,
								nNewDBLength, nAdddressLength);
						// An empty result or "-10" from bulkInsert counts as failure. On success
						// the queue and the userData length total are reset.
						if (!TextUtils.isEmpty(sRet) && !"-10".equals(sRet)) {
							result = true;
							nUserDataLength = 0;
							ctnArray.clear();
						} else {
							// a failed batch ends the work on this chunk
							result = false;
							break;
						}
						nIndex[0]++;

					}

					// A fresh buffer holds only the tail after the last END:VCARD, for the next
					// read.
					buffer = new StringBuffer();
					if (!TextUtils.isEmpty(body))
						buffer.append(body);
				}

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}

			catch (Exception ge) {
				ge.printStackTrace();
			} finally {
				if (fin != null) {
					try {
						fin.close();
					} catch (IOException e) {
						e.printStackTrace();
					} // 스트림을 닫아줌
				}
			}

			NpsLogger.log(1, "BigContact_Create Result Same: " + nTotalDivideSameContact
					+ "NameContactSame: " + nTotalDivideNameContact
					+ " Create: " + nTotalDivideCreateContact + " Total: "
					+ nIndex[0]);
		}

		// Maps the boolean outcome to the int 1 or 0 that both methods return.
		if (result)
			return 1;
		else
			return 0;
	}
}
