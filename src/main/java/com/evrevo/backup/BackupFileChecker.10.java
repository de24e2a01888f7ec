package com.evrevo.backup;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.evrevo.ContactStore;
import com.evrevo.NpsLogger;
import com.evrevo.smlModelDefine;
import com.evrevo.smlNpsService;
import com.evrevo.util.Marker;
import com.evrevo.xml.BackupAppTable;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import org.xmlpull.v1.XmlPullParserException;

public class BackupFileChecker implements Marker, BackupAppTable {
	static byte[] mmsFileData;
	static String pendingPath = null;
	static int contactCount = 0;
	static int batchLimit = 0;
	static int resultCode = 0;
	static int calendarGroupCount = 0;
	static int memoCount = 0;
	static int smsCount = 0;
	static int mmsCount = 0;
	public static boolean appOpsHeld = false;
	public static boolean bulkPending = false;
	public static boolean cancelled = false;
	public static boolean isAborted = false;
	public static boolean enabled = true;
	public static String mmsBulkFile = "MMSBulk.bin";
	static String contactImportFileName = "ContactImport.bk";
	static String mmsImportFile = "MMSImport.bin";
	// Separator between the MMS records of a bulk file
	public static final byte[] commandSequence63 = { (byte) 0x81, (byte) 0x02, (byte) 0x7f, (byte) 0x04 };
	public static final byte[] secondaryCommandSequence = { (byte) 0x81, (byte) 0x08, (byte) 0x03, (byte) 0x04 };
	public static final byte[] commandSequence106 = { (byte) 0x81, (byte) 0x08, (byte) 0x02, (byte) 0x11 };
	static int mmsIndex = 0;
	static int actionIdStep1 = 479;
	static int actionIdStep2 = 480;
	static int actionIdStep3 = 481;
	static int actionIdStep4 = 482;
	static int actionIdStep5 = 483;

	public static int importMms(byte[] mms) {
		int cmd_id = 0;
		int Insert = 0;
		String[] result = new String[mmsCount];
		int[] totalLen = new int[mmsCount];

		NpsLogger.log(1, "MMS_Import");
		showAndroidMmsProgress(1, 0);

		int check_size = 0;
		int mms_index = 0;

		for (int i = 0; i < mms.length; i++) {
			if (mms[i] == commandSequence63[0] && mms[i + 1] == commandSequence63[1] && mms[i + 2] == commandSequence63[2]
					&& mms[i + 3] == commandSequence63[3]) {
				check_size += 10;
				totalLen[mms_index] = check_size;
				mms_index++;
				i += 4;
				check_size = 0;
			} else {
				check_size++;
			}
		}

		byte[] mms_temp = new byte[totalLen[0]];
		int temp_index = 0;
		mms_index = 0;
		for (int i = 0; i < mms.length; i++) {
			if (mms[i] == commandSequence63[0] && mms[i + 1] == commandSequence63[1] && mms[i + 2] == commandSequence63[2]
					&& mms[i + 3] == commandSequence63[3]) {
				result[mms_index] = parseFrame(mms_temp, temp_index);

				mms_index++;
				i += 4;
				if (mms_index < mmsCount) {
					mms_temp = new byte[totalLen[mms_index]];
					temp_index = 0;
				} else {
					temp_index = 0;
				}
			} else {
				mms_temp[temp_index] = mms[i];
				temp_index++;
			}
		}

		int Total = mms_index;

		for (int i = 0; i < Total; i++) {
			showAndroidMmsProgress(1, i);
			String[] temp = result[i].split("\r\r\r\n");
			switch (Integer.valueOf(temp[1])) {
			case 0x01:
				cmd_id = actionIdStep2;
				break;
			case 0x02:
				cmd_id = actionIdStep4;
				break;
			case 0x04:
				cmd_id = actionIdStep3;
				break;
			case 0x08:
				cmd_id = actionIdStep1;
				break;
			case 0x10:
				cmd_id = actionIdStep5;
				break;
			default:
				break;
			}
			String command = ContactStore.processRecord(cmd_id, temp);
			if (command.charAt(0) == '0') {
				Insert++;
			} else {
				break;
			}
		}

		int Success = 0;

		if (Insert == Total) {
			Success = 1;
		}

		showAndroidMmsProgress(1, mmsCount);

		NpsLogger.log(1, "MMS_Import Result  Insert: " + Insert + " Total: " + Total);

		return Success;

	}

	public static int createMms(byte[] mms) {
		int cmd_id = 0;
		int Insert = 0;
		int SameCount = 0;
		int Same = 0;
		int mms_len = 0;
		int mms_index = 0;
		int Success = 1;
		Cursor cursor = null;
		String local_id = "";
		String selection = "";
		String[] result = new String[mmsCount];
		int[] totalLen = new int[mmsCount];
		Uri localuri = Uri.parse("content://mms/");

		NpsLogger.log(1, "MMS_Create");
		showAndroidMmsProgress(1, 0);

		for (int i = 0; i < mms.length; i++) {
			if (mms[i] == commandSequence63[0] && mms[i + 1] == commandSequence63[1] && mms[i + 2] == commandSequence63[2]
					&& mms[i + 3] == commandSequence63[3]) {
				mms_len += 10;
				totalLen[mms_index] = mms_len;
				mms_index++;
				i += 4;
				mms_len = 0;
			} else {
				mms_len++;
			}
		}

		mms_index = 0;
		byte[] mms_temp = new byte[totalLen[0]];
		int temp_index = 0;
		for (int i = 0; i < mms.length; i++) {
			if (mms[i] == commandSequence63[0] && mms[i + 1] == commandSequence63[1] && mms[i + 2] == commandSequence63[2]
					&& mms[i + 3] == commandSequence63[3]) {
				result[mms_index] = parseFrame(mms_temp, temp_index);

				mms_index++;
				i += 4;
				temp_index = 0;
				if (mms_index < mmsCount) {
					mms_temp = new byte[totalLen[mms_index]];
				}
			} else {
				mms_temp[temp_index] = mms[i];
				temp_index++;
			}
		}
		ContentResolver contentResolver = null;
		if (smlNpsService.appContext != null) {
			contentResolver = smlNpsService.appContext.getContentResolver();
		}
		if (contentResolver == null) {
			return 0;
		}
		cursor = contentResolver.query(localuri, null, null, null,
				"_id desc");
		if (cursor != null) {
			int localid = cursor.getColumnIndex("_id");
			if (cursor.getCount() > 0 && cursor.moveToFirst()) {
				local_id = cursor.getString(localid);
			} else {
				local_id = "";
			}
			cursor.close();
		}

		int Total = mms_index;

		for (int i = 0; i < Total; i++) {
			showAndroidMmsProgress(1, i);
			Same = 0;
			String[] temp = null;
			temp = result[i].split("\r\r\r\n");
			int type = Integer.valueOf(temp[1]);

			switch (type) {
			case 0x01:
				cmd_id = actionIdStep2;
				selection = "msg_box = '1'";
				break;
			case 0x02:
				cmd_id = actionIdStep4;
				selection = "msg_box = '4'";
				break;
			case 0x04:
				cmd_id = actionIdStep3;
				selection = "msg_box = '3'";
				break;
			case 0x08:
				cmd_id = actionIdStep1;
				selection = "msg_box = '2'";
				break;
			case 0x10:
				cmd_id = actionIdStep5;
				selection = "";
				break;
			default:
				break;
			}

			if (!TextUtils.isEmpty(local_id)) {
				List<String> selectionArgs = new ArrayList<String>();
				if (!TextUtils.isEmpty(temp[5])) {
					selection = selection + " AND date=?";
					selectionArgs.add(temp[5]);
				}
				selection = selection + " AND _id<=?";
				selectionArgs.add(local_id);

				cursor = contentResolver.query(localuri, null, selection,
						selectionArgs.toArray(new String[selectionArgs.size()]), null);
				if (cursor != null) {
					int localid = cursor.getColumnIndex("_id");
					if (cursor.getCount() > 0 && cursor.moveToFirst()) {
						do {
							Uri addrUri = Uri.parse("content://mms/" + cursor.getString(localid) + "/addr");

							// The address filter reuses the message selection variable
							selection = "";
							String[] addrArgs = null;
							Cursor cursor1 = null;
							if (type == 0x01 && !TextUtils.isEmpty(temp[3])) {
								String _ID[] = temp[3].split(",");
								if (_ID != null) {
									int count = _ID.length;
									selection += "(address=?";
									for (int j = 0; j < count; j++) {
										if (count > j + 1) {
											selection += " OR address=?";
										}
									}
									selection += ") AND type=\"137\"";
									addrArgs = _ID;
								}
							} else if (!TextUtils.isEmpty(temp[4])) {
								String _ID[] = temp[4].split(",");
								if (_ID != null) {
									int count = _ID.length;
									selection += "(address=?";
									for (int j = 0; j < count; j++) {
										if (count > j + 1) {
											selection += " OR address=?";
										}
									}
									selection += ") AND type=\"151\"";
									addrArgs = _ID;
								}
							}
							cursor1 = contentResolver.query(addrUri, null,
									selection, addrArgs, null);
							if (cursor1 != null) {
								if (cursor1.getCount() > 0) {
									Same = 1;
								}
								cursor1.close();
							}
						} while (cursor.moveToNext());
					}
					cursor.close();
				}
			}

			if (Same == 0) {
				String command = ContactStore.processRecord(cmd_id, temp);
				if (command.charAt(0) == '0') {
					Insert++;
				} else {
					Success = 0;
					break;
				}
			} else {
				SameCount++;
			}
			Success = 1;
		}

		showAndroidMmsProgress(1, mmsCount);

		NpsLogger.log(1, "MMS_Create Result Same: " + SameCount + " Create: " + Insert + " Total: " + Total);

		return Success;

	}

	public static int createBulkMms(String mmsPath) {

		int ret = 1;

		NpsLogger.log(1, "BulkMMS_Create");

		bulkPending = true;

		if (mmsFileData == null) {
			NpsLogger.log(1, "File_MMS == null");
			bulkPending = false;
			ret = 0;
		} else {
			AppOpsManager appOpsMgr = getMessagePermission();
			int appOpsMode = getMessageMode(appOpsMgr);

			if (appOpsMode != AppOpsManager.MODE_ALLOWED) {
				setMessageMode(appOpsMgr, true);
			}

			if (mmsPath.equals(smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/MDG/" + mmsBulkFile)) {
				ret = createMms(mmsFileData);
			}

			if (mmsPath.equals(smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/MDG/" + mmsImportFile)) {
				ret = importMms(mmsFileData);
			}

			resetAsyncDb(smlNpsService.appContext, 13);

			try {
				Thread.sleep(8000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			deleteBackupFiles(mmsPath);

			bulkPending = false;

			updateMessageThreads();

			stopServiceIfIdle();

			if (!appOpsHeld && !bulkPending) {
				setMessageMode(appOpsMgr, false);
			}

			NpsLogger.log(1, "BulkMMS_Create Finish");
		}
		return ret;

	}

	public static int loadBulkMms(String mmsPath) {

		NpsLogger.log(1, "AsyncBulkMMSLoad ");
		int mms_count = 0;
		mmsFileData = readBytes(mmsPath);

		if (mmsFileData != null) {
			for (int i = 0; i < mmsFileData.length; i++) {
				if (mmsFileData[i] == commandSequence63[0] && mmsFileData[i + 1] == commandSequence63[1]
						&& mmsFileData[i + 2] == commandSequence63[2] && mmsFileData[i + 3] == commandSequence63[3]) {
					mms_count++;
				}
			}

			mmsIndex = 0;
			mmsCount = mms_count;

			NpsLogger.log(1, "AsyncBulkMMSLoad MMS count: " + mms_count);
			if (mmsPath.equals(smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/MDG/" + mmsImportFile)) {
				smlModelDefine.deleteFile(mmsPath);
			}
		}
		return mms_count;
	}

	public static String startBulkMmsCreate(String mmsPath) {
		int mms_count = 0;
		String status = "";
		NpsLogger.log(1, "AsyncBulkMMSCreate");

		File file = new File(mmsPath);
		if (file.length() > 0) {
			if (file.isFile()) {
				mms_count = loadBulkMms(mmsPath);
				if (mms_count == 0) {
					NpsLogger.log(1, "AsyncBulkMMSCreate mms_count Zero");
					deleteBackupFiles(mmsPath);
					status = "2\n0\n";
				} else {
					if (!bulkPending) {
						new Thread(new AsyncBulkMmsRestore(mmsPath)).start();
					}
					status = "0\n" + String.valueOf(mms_count) + "\n";
				}
			} else {
				NpsLogger.log(1, "AsyncBulkMMSCreate File Nothing");
				status = "2\n0\n";
			}
		} else {
			NpsLogger.log(1, "AsyncBulkMMSCreate File size Zero");
			deleteBackupFiles(mmsPath);
			status = "2\n0\n";
		}
		return status;
	}

	public static int importMemos(String data) {

		NotificationManager tempNotificationManager = null;
		Notification.Builder tempNotification = null;
		ContentResolver contentResolver = null;
		int ret = 0;
		int Insert = 0;
		int Update = 0;
		int Success = 1;
		int app_type = 0;
		String IDList = "";
		String local_update = "";
		String[] mids = new String[memoCount];
		NpsLogger.log(1, "Memo_Import");

		if (smlNpsService.appContext != null) {
			tempNotificationManager = (NotificationManager) smlNpsService.appContext
					.getSystemService(Context.NOTIFICATION_SERVICE);
			tempNotification = new Notification.Builder(smlNpsService.appContext);
			smlNpsService.startProgressNotification(tempNotificationManager, tempNotification, -65520,
					smlNpsService.appContext.getString(com.evrevo.R.string.bulk_updating_Memo));
		}

		if (smlNpsService.appContext != null) {
			contentResolver = smlNpsService.appContext.getContentResolver();
		}

		String[] gp = data.split("</IDList>");
		gp[0] += "</IDList>";
		try {
			local_update = extractListValue(gp[0]);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		IDList = local_update;
		mids = IDList.split(",");

		int i = 0;
		String[] memoStrings = gp[1].trim().split("END:VCALENDAR");
		for (i = 0; i < memoStrings.length; i++) {
			// Wait up to five seconds while importing is paused
			if (!enabled) {
				for (int cnt = 0; cnt < 500; cnt++) {
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (enabled) {
						break;
					}
				}
			}
			smlNpsService.updateProgressNotification(tempNotificationManager, tempNotification,
					-65520, i, memoStrings.length);

			smlModelDefine.boostCpu("UP");
			memoStrings[i] = memoStrings[i] + "END:VCALENDAR";
			Memo memoItem = Memo.fromSyncString(memoStrings[i]);
			if (memoItem == null) {
				NpsLogger.log(1, "memoItem == null");
				return 0;
			}
			if (smlNpsService.appContext != null) {
				app_type = smlModelDefine.getMemoAppType(smlNpsService.appContext);
			}
			if ("-1".equals(mids[i])) {
				if (app_type == 1) {
					ret = Memo.insertMemo(contentResolver, memoItem, 0);
				} else if (app_type == 3) {
					ret = Memo.insertPenMemo(contentResolver, memoItem, 0);

					ActivityManager activityManager = (ActivityManager) smlNpsService.appContext
							.getSystemService(Context.ACTIVITY_SERVICE);
					List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
					if (procInfos != null) {
						for (int y = 0; y < procInfos.size(); y++) {
							if ("com.sec.android.widgetapp.diotek.smemo".equals(procInfos.get(y).processName)
									&& procInfos.get(y).importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
								try {
									Thread.sleep(2000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								NpsLogger.log(1, "IMPORTANCE_FOREGROUND , sleep");
							}
						}
					}

				} else if (app_type == 2) {
					ret = Memo.sendMemoIntent(contentResolver, memoItem, 0);
				} else if (app_type == 4) {
					ret = Memo.sendPenMemoIntent(contentResolver, memoItem, 0);
				} else if (app_type == 6) {
					ret = Memo.sendNewMemoIntent(contentResolver, memoItem, 0);
				}

				if (ret == 0) {
					Success = 0;
					break;
				}
				Insert++;
			} else {
				if (app_type == 1) {
					ret = Memo.updateMemo(contentResolver, memoItem, Integer.parseInt(mids[i]));
				}
				if (ret == 0) {
					Success = 0;
					break;
				}
				Update++;
			}
			Success = 1;
		}
		if (smlNpsService.appContext != null && tempNotification != null && tempNotificationManager != null) {
			smlNpsService.showCompletionNotification(tempNotificationManager, tempNotification, -65520,
					smlNpsService.appContext.getString(com.evrevo.R.string.bulk_Memo));
		}

		NpsLogger.log(1, "Memo_Import Result  Update: " + Update + " Insert: " + Insert + " Total: " + memoStrings.length);
		return Success;
	}

	public static int createMemos(String data) {

		NotificationManager tempNotificationManager = null;
		Notification.Builder tempNotification = null;
		int Same = 0;
		int SameCount = 0;
		int Insert = 0;
		int ret = 0;
		Cursor cursor = null;
		String local_id = "";
		int Success = 1;
		NpsLogger.log(1, "Memo_Create");

		if (smlNpsService.appContext != null) {
			tempNotificationManager = (NotificationManager) smlNpsService.appContext
					.getSystemService(Context.NOTIFICATION_SERVICE);
			tempNotification = new Notification.Builder(smlNpsService.appContext);
			smlNpsService.startProgressNotification(tempNotificationManager, tempNotification, -65520,
					smlNpsService.appContext.getString(com.evrevo.R.string.bulk_updating_Memo));
		}

		ContentResolver contentResolver = null;
		if (smlNpsService.appContext != null) {
			contentResolver = smlNpsService.appContext.getContentResolver();
		}

		String[] memoStrings = data.split("END:VCALENDAR");
		int total_count = memoStrings.length;

		int app_type = 0;
		if (smlNpsService.appContext != null) {
			app_type = smlModelDefine.getMemoAppType(smlNpsService.appContext);
		}
		if (app_type == 1) {
			Uri localUri = null;

			if ("Tablet".equals(smlModelDefine.getDeviceType())) {
				localUri = Uri.parse("content://com.sec.android.app/memo/all");
			} else {
				localUri = Uri.parse("content://com.samsung.sec.android/memo/all");
			}
			cursor = contentResolver.query(localUri, null, null, null, "_id desc");
			if (cursor != null) {
				int localid = cursor.getColumnIndex("_id");
				if (cursor.getCount() > 0 && cursor.moveToFirst()) {
					local_id = cursor.getString(localid);
				} else {
					local_id = "";
				}
				cursor.close();
			} else {
				local_id = "";
			}
		} else if (app_type == 3) {
			Uri localUri = Uri.parse("content://com.sec.android.widgetapp.q1_penmemo/" + "PenMemo");
			cursor = contentResolver.query(localUri, null, null, null, "_id desc");
			if (cursor != null) {
				int localid = cursor.getColumnIndex("_id");
				if (cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						local_id = cursor.getString(localid);
					}
				}
				cursor.close();
			}

		} else if (app_type == 2) {
			local_id = "";
		} else if (app_type == 4) {
			local_id = "";
		} else if (app_type == 6) {
			local_id = "";
		}
		for (int i = 0; i < total_count; i++) {
			// Wait up to five seconds while importing is paused
			if (!enabled) {
				for (int cnt = 0; cnt < 500; cnt++) {
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (enabled) {
						break;
					}
				}
			}
			smlNpsService.updateProgressNotification(tempNotificationManager, tempNotification,
					-65520, i, total_count);
			smlModelDefine.boostCpu("UP");
			Same = 0;
			memoStrings[i] = memoStrings[i] + "END:VCALENDAR";
			Memo memoItem = Memo.fromSyncString(memoStrings[i]);

			if (memoItem == null) {
				NpsLogger.log(1, "memoItem is null");
				return 0;
			}
			if (!TextUtils.isEmpty(local_id) && !TextUtils.isEmpty(memoItem.text)) {
				if (app_type == 1) {
					Uri localUri = null;

					if ("Tablet".equals(smlModelDefine.getDeviceType())) {
						localUri = Uri.parse("content://com.sec.android.app/memo/all");
					} else {
						localUri = Uri.parse("content://com.samsung.sec.android/memo/all");
					}
					cursor = contentResolver.query(localUri, null, "_id<=\"" + local_id + "\"", null, null);
					if (cursor != null) {
						if (cursor.getCount() > 0) {
							if (cursor.moveToFirst()) {
								do {
									if (!TextUtils.isEmpty(memoItem.text) && memoItem.text.equals(cursor.getString(cursor.getColumnIndex("content")))) {
										Same = 1;
									}
								} while (cursor.moveToNext());

							}
						}
						cursor.close();
					}
				} else if (app_type == 3) {
					Uri localUri = Uri.parse("content://com.sec.android.widgetapp.q1_penmemo/" + "PenMemo");
					String[] strContent = null;
					if ("Tablet".equals(smlModelDefine.getDeviceType())) {
						strContent = MemoRecord.paginateLargeText(memoItem.text);
					} else {
						strContent = MemoRecord.paginateText(memoItem.text);
					}
					cursor = contentResolver.query(localUri, null, "_id<=\"" + local_id + "\"", null, null);
					if (cursor != null) {
						if (cursor.getCount() > 0) {
							if (cursor.moveToFirst()) {
								do {
									if (strContent.length > 1) {
										if (strContent[0].toString().equals(cursor.getString(cursor.getColumnIndex("Text")))) {
											Same = 1;
										}
									} else {
										if (!TextUtils.isEmpty(memoItem.text)
												&& memoItem.text.equals(cursor.getString(cursor.getColumnIndex("Text")))) {
											Same = 1;
										}
									}
								} while (cursor.moveToNext());
							}
						}
						cursor.close();
					}

				}
			}
			if (Same == 0) {
				if (app_type == 1) {
					ret = Memo.insertMemo(contentResolver, memoItem, 0);
				} else if (app_type == 3) {
					ret = Memo.insertPenMemo(contentResolver, memoItem, 0);

					ActivityManager activityManager = (ActivityManager) smlNpsService.appContext
							.getSystemService(Context.ACTIVITY_SERVICE);
					List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
					if (procInfos != null) {
						for (int y = 0; y < procInfos.size(); y++) {
							if ("com.sec.android.widgetapp.diotek.smemo".equals(procInfos.get(y).processName)
									&& procInfos.get(y).importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
								try {
									Thread.sleep(2000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								NpsLogger.log(1, "IMPORTANCE_FOREGROUND , sleep");
							}
						}
					}

				} else if (app_type == 2) {
					ret = Memo.sendMemoIntent(contentResolver, memoItem, 0);
				} else if (app_type == 4) {
					ret = Memo.sendPenMemoIntent(contentResolver, memoItem, 0);
				} else if (app_type == 6) {
					ret = Memo.sendNewMemoIntent(contentResolver, memoItem, 0);
				}
				if (ret == 0) {
					Success = 0;
					break;
				}
				Insert++;
			} else {
				SameCount++;
			}
			Success = 1;
		}
		if (smlNpsService.appContext != null) {
			smlNpsService.showCompletionNotification(tempNotificationManager, tempNotification, -65520,
					smlNpsService.appContext.getString(com.evrevo.R.string.bulk_Memo));
		}

		NpsLogger.log(1, "Memo_Create Result Same: " + SameCount + " Create: " + Insert + " Total: " + memoStrings.length);
		return Success;
	}
}
