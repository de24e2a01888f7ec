/*
 * Restores backed-up contacts and calendar data from files on the device. Contact restore is only
 * checked and counted here, then handed to a background AsyncContactBatchRestore thread, and the
 * caller gets a two-line status string. Calendar files are read in chunks and cut at the last
 * END:VCALENDAR marker, so only whole entries are handled and any tail is carried into the next
 * read. Group creation matches each calendar to an existing one by name and account, or inserts
 * it, and records the result through putCalendarId under the entry's category. Event import pairs
 * each entry with an ID list to insert or update. Progress goes through smlNpsService
 * notifications and the static counters shared by these methods.
 */
package com.evrevo.backup;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.CalendarContract;
import android.text.TextUtils;

import com.evrevo.ContactStore;
import com.evrevo.NpsLogger;
import com.evrevo.R;
import com.evrevo.smlNpsService;
import com.evrevo.util.Marker;
import com.evrevo.xml.BackupAppTable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import org.xmlpull.v1.XmlPullParserException;

public class BackupFileChecker implements Marker, BackupAppTable{
    static String pendingText = null;
    /**
     * importCalendarFile reads this as the total for progress updates, against an index that keeps
     * counting across every block of the file.
     */
    static int bulkTotalCount = 0;
    static int pendingCode = 0;
    static int pendingCount = 0;
    static String resultText = null;
    static int bulkCountF = 0;
    static int resultCount = 0;
    static String extraText = null;
    /**
     * When true, startAsyncBulkCreate starts no new restore thread but still reports the count as
     * accepted.
     */
    public static boolean bulkInProgress = false;
    static String contactImportFileName = "ContactImport.bk";
    public static final byte[] HEADER_BYTES = {-127, 8, 3, 4};
    public static final byte[] ALT_HEADER_BYTES = {-127, 8, 2, 16};

 /**
  * Returns "status\ncount\n": "2\n0\n" when there is nothing to restore, or "0\n<count>\n" once
  * the restore has been handed off.
  */
 public static String startAsyncBulkCreate(String fileName){
        
  NpsLogger.log(1, "AsyncBulkContactCreate");
        File file = new File(fileName);
        // File.length() is 0 for a missing path, so a missing file takes this branch and has its
        // backup files deleted before the isFile check is ever reached.
        int size = (int) file.length();
        String arg = null;
        if( size <= 0 ) {
            NpsLogger.log(1, "AsyncBulkContactCreate File size Zero");
            deleteBackupFiles(fileName);
            return "2" + "\n" + "0" + "\n";
        } else {
            if( !file.isFile() ) {
                // file nothing
                NpsLogger.log(1, "AsyncBulkContactCreate File Nothing");
                return "2" + "\n" + "0" + "\n";
            }else{
        // A readable file holding zero contacts is treated like an empty one: its backup files are
        // removed and status 2 is returned.
        int contact_count = loadBulkContactCount(fileName);
        if(contact_count == 0){
            NpsLogger.log(1, "AsyncBulkContactCreate contact_count Zero");
            deleteBackupFiles(fileName);
            return "2" + "\n" + "0" + "\n";
        }else{
             // create new thread
         if(!bulkInProgress){
                    Thread th = new Thread(new AsyncContactBatchRestore(fileName));
                    th.start();
                }
                // The count is reported with status 0 even when bulkInProgress blocked a new
                // thread; for example, 120 contacts gives "0\n120\n".
                arg = "0" + "\n" + String.valueOf(contact_count) + "\n";
                return arg;
            
        }
    }
   }
 }

/**
 * Returns 0 only when the file is missing; in every other case it returns 1, including when
 * reading or merging threw an exception that was only printed.
 */
public static int importCalendarFile(String fileName)
	{
		// The cap is 2,048,000 chars per read; a smaller non-empty file gets a buffer of its own
		// length instead, e.g. a 500,000-byte file uses a 500,000-char buffer.
		int maxByte = 2000 * 1024;
		StringBuffer strbuf = new StringBuffer();
        String resultFileData="";
        String resultIDListData ="";
        String[] eventList = null;

        FileReader fr = null;

		int updateInsertNewItemCount =0;
		int updateInsertAlreadyItemCount =0;
		
		NpsLogger.log(1, "BigCalendar_Import");
		Notification.Builder builder=null;
		NotificationManager manager=null;
		// The same notification id, -65534, is used for start, update, fail and complete. Without
		// a service instance, manager and builder stay null.
		if(smlNpsService.instance != null){
			manager = (NotificationManager)smlNpsService.instance.getSystemService(Context.NOTIFICATION_SERVICE);
			builder = new Notification.Builder(smlNpsService.instance);
			smlNpsService.startNotification(manager,builder,
	        		-65534,smlNpsService.instance.getString(R.string.bulk_updating_Calendar));
		}
		File fi = new File(fileName);
 
        if (fi.exists() == false) {
                NpsLogger.log(1, "file is not exists!!");
                if(smlNpsService.instance != null){
                    smlNpsService.failNotification(manager,builder,
            				-65534,smlNpsService.instance.getString(R.string.bulk_updating_Calendar));
                }
                return 0;
        } else {
                int nRetLen = 0;
                if (fi.length() > 0 && fi.length() < maxByte) { // 최대 byte 비교 
                        maxByte = (int) fi.length();
                        NpsLogger.log(1, "file size : " + maxByte);
                }
                char[] buffer = new char[maxByte];

                try{
                    fr = new FileReader(fi);
                    
                    int indexNotiForTotalCnt = 0;
                    
					while ((nRetLen = fr.read(buffer, 0, maxByte)) != -1) {
						strbuf.append(buffer, 0, nRetLen);
						String lastData = strbuf.toString();
						// Only text up to the last complete END:VCALENDAR is merged; a partly read
						// entry waits in strbuf for the next read.
						int findTail = lastData.lastIndexOf("END:VCALENDAR");
						if (findTail != -1) {
							resultFileData = lastData.substring(0, findTail + "END:VCALENDAR".length());
							lastData = lastData.substring(findTail + "END:VCALENDAR".length());

							// The ID list ends with </IDList>; the events follow it.
							String[] splitResult = resultFileData.split("</IDList>");
							// split removes the </IDList> delimiter, so it is added back to give
							// extractListValue a closed element.
							splitResult[0] = splitResult[0] + "</IDList>";

							try {
								resultIDListData = extractListValue(splitResult[0]);
							} catch (XmlPullParserException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}

							String[] idNodeList = new String[bulkCountF];
							// IDs pair with events by position: the n-th comma-separated ID
							// decides what happens to the n-th event in the block.
							idNodeList = resultIDListData.split(",");
							resultFileData = splitResult[1];

							// END:VCALENDAR 를 만났을때 BEGIN ID를 갱신하거나 새로 삽입한다.
							//===================머지 하는 부분 =======================================
							resultFileData = resultFileData.trim();
							// String.split drops the delimiter and any trailing empty piece. For
							// example, "E1END:VCALENDARE2END:VCALENDAR" becomes ["E1","E2"], and
							// the marker is re-appended below so each event is whole again.
							eventList = resultFileData.split("END:VCALENDAR");

							for (int idx = 0; idx < eventList.length; ++idx) {
								smlNpsService.updateNotification(manager,builder,	-65534, indexNotiForTotalCnt, bulkTotalCount);      
								eventList[idx] = eventList[idx] + "END:VCALENDAR";
								// An ID of "-1" inserts the event as new; any other value updates
								// the event with that ID.
								if ("-1".equals(idNodeList[idx])) {
									// CID 가 -1이면 insert 
									ContactStore.insertEvent(eventList[idx]);    
									updateInsertNewItemCount++;
								} else {
									// CID 가 -1이 아니면 update
									ContactStore.updateEvent(idNodeList[idx], eventList[idx]);    
									updateInsertAlreadyItemCount++;
								}
								indexNotiForTotalCnt++;
							}
							// ========================= end of 머지 =======================================
							// 다음 파일을 위해 StringBuffer 정리
							strbuf.setLength(0);
							// The tail after the last marker seeds the buffer, so the next read
							// continues the partial entry. Each new block must again start with
							// its own ID list, because it is split on </IDList>.
							if (!TextUtils.isEmpty(lastData)) {
								strbuf.append(lastData);
							}
						}
					}
    	        } catch (FileNotFoundException fnfe) {
    		        fnfe.printStackTrace();
		        } catch (Exception e) {
			        e.printStackTrace();
		        } finally{
			        if ( null != fr) {
				        try {
					        fr.close();
				        } catch (IOException e) {
					        e.printStackTrace();
				        }
			        }
		        }
				if (smlNpsService.instance != null)       smlNpsService.completeNotification(manager,builder,-65534,smlNpsService.instance.getString(R.string.bulk_Calendar));
                if (eventList != null)
                    NpsLogger.log(1, "Calendar_Import Result  Update: "+updateInsertAlreadyItemCount +" Insert: "+updateInsertNewItemCount+" Total: "+eventList.length);
                else
                    NpsLogger.log(1, "Calendar_Import Result  Update: "+updateInsertAlreadyItemCount +" Insert: "+updateInsertNewItemCount);
                return 1;
        }
	}

/**
 * Returns the _ID of the first calendar whose name, account_name and account_type all match the
 * event's, or 0 when there is no match or the query gives no cursor. A null projection fetches
 * every column.
 */
public static int findCalendarId(CalendarEvent calendarEvent,ContentResolver resolver)
	{
		int calendarId = 0;
		String arrAllColumns[] = null;
		String selectionClause = "name = ? "
			+ " AND account_name = ? "
			+ " AND account_type = ? ";
		String roughGroupName = calendarEvent.calendarName;
		String roughAccountName = calendarEvent.accountName;
		String roughAccountType = calendarEvent.accountType;
		
		Cursor cursor = resolver.query(
				CalendarContract.Calendars.CONTENT_URI,
			arrAllColumns,
			selectionClause,
			new String[]{roughGroupName, roughAccountName, roughAccountType},
			null
		);
		
		if ( cursor != null ) {
			if ( cursor.getCount() > 0 && cursor.moveToFirst() ) {
                calendarId = cursor.getInt(cursor.getColumnIndex(CalendarContract.Calendars._ID));
            }
			cursor.close();
		}
		return calendarId;
	}

    /**
     * Returns false right away when bufferlastluid is empty or the item has no title, description,
     * start, end or calendar id. Otherwise it searches non-deleted events with matching times and
     * calendar whose _ID is at most bufferlastluid.
     */
    public static boolean eventExists(final CalendarEvent item,final ContentResolver resolver, String bufferlastluid) 
    {
        String calSelection1 = CalendarContract.Events.DELETED + "=\""
                + 0 + "\"";
        ArrayList<String> selectionArgs = new ArrayList<String>();
        /* Query by start time, end time and calendar id; title and description are compared per row. */
        if (!TextUtils.isEmpty(bufferlastluid)) {

            if (!TextUtils.isEmpty(item.title) || !TextUtils.isEmpty(item.description) || item.startTime != 0   
                    || item.endTime != 0 || !TextUtils.isEmpty(item.calendarId) ) {
                    if (item.startTime != 0) { calSelection1 += " AND " + CalendarContract.Events.DTSTART + "=\"" + item.startTime + "\""; } 
                    // DTEND is matched only for events without a duration, since a recurring event
                    // stores a duration rather than a fixed end.
                    if (TextUtils.isEmpty(item.duration) && item.endTime != 0) { calSelection1 += " AND " + CalendarContract.Events.DTEND + "=\"" + item.endTime + "\"";  }
                    if (!TextUtils.isEmpty(item.calendarId)) { calSelection1 += " AND " + CalendarContract.Events.CALENDAR_ID + "=?"; selectionArgs.add(item.calendarId); }
                    // case of original_sync_id NULL, using _id
                    calSelection1 += " AND "+ CalendarContract.Events._ID +"<=?"; 
                    selectionArgs.add(bufferlastluid);
                }else{
                    return false;
                }
        }else{
            return false;
        }
        // Start and end times go into the selection text as quoted literals. The calendar id and
        // the luid bound are passed as ? arguments, in the order they were appended.
        final Cursor eventsCursor = resolver.query(CalendarContract.Events.CONTENT_URI, null, calSelection1,
                selectionArgs.toArray(new String[0]), null);
        if (eventsCursor != null) {
            boolean result = false;
            if (eventsCursor.getCount() > 0 && eventsCursor.moveToFirst()) {
                // Every row is scanned even after a match. result only ever turns from false to
                // true, so one matching row is enough.
                do {
                    if (!TextUtils.isEmpty(item.title)) {
                        final String title = 
                            eventsCursor.getString(eventsCursor.getColumnIndex(CalendarContract.Events.TITLE));
                        // With a title, a row matches on equal title, and also on equal
                        // description when the item has one.
                        if (item.title.equals(title)) {
                            if (!TextUtils.isEmpty(item.description)) {
                                String description = eventsCursor.getString(eventsCursor.getColumnIndex(CalendarContract.Events.DESCRIPTION));
                                if (item.description.equals(description)) {
                                    result = true;
                                }
                            } else {
                                result = true;
                            }
                        }
                    } else {
                        // Without a title, any candidate row that carries an ORIGINAL_SYNC_ID
                        // counts as an existing event.
                        String originalSyncId = eventsCursor.getString(eventsCursor.getColumnIndex(CalendarContract.Events.ORIGINAL_SYNC_ID));
                        if (!TextUtils.isEmpty(originalSyncId)) {
                            result = true;
                        }
                    }
                } while (eventsCursor.moveToNext());
            }
            eventsCursor.close();
            return result;
        } else {
            return false;
        }
    }

    /**
     * Returns 0 if the file is missing, if an entry fails to parse, or if the last insert attempt
     * failed; otherwise it returns 1. Groups matched to existing calendars never change the
     * result.
     */
    public static int createCalendarGroup(String filePath){    
    	int result = 1;
    	int maxByte = 2000 * 1024;
    	StringBuffer strbuf = new StringBuffer();
    	String[] eventList  = null;
    	CalendarEvent calendardb = null;
    	int groupCid = 0;
    	int sameGroupID = 0;
    	int sameGroupCount = 0;
    	int newGroupID = 0;
		NpsLogger.log(1, "AsyncCalendarGroup_Create");
		ContentResolver resolver = null;
		if(smlNpsService.instance != null){
			resolver = smlNpsService.instance.getContentResolver();
		}
		File fi = new File(filePath);
	    if (fi.exists() == false) {
	            NpsLogger.log(1, "file is not exists!!");
	            return 0; // file not exists.    
	    } else {
			    int nRetLen = 0;
				// big file.
			    if( fi.length() > 0 && fi.length() < maxByte )
			    {
					maxByte = (int) fi.length();
					
			        NpsLogger.log(1, "file size : " + maxByte);
			    }
			    char[] buffer = new char[maxByte];
			    FileReader fr = null;
			    try { // big file
			    	fr = new FileReader(fi); 
					while ((nRetLen = fr.read(buffer, 0, maxByte)) != -1) {
			        strbuf.append(buffer, 0, nRetLen);
			        String lastData = strbuf.toString();
			        int findTail = lastData.lastIndexOf("END:VCALENDAR");
			        if(findTail != -1)
			        {
			        	// The same chunking as importCalendarFile, but with no ID list: every
			        	// complete entry in the block describes one calendar group.
			        	eventList = lastData.substring(0, findTail + "END:VCALENDAR".length()).split("END:VCALENDAR");
			        	lastData = lastData.substring(findTail + "END:VCALENDAR".length());
			        	// END:VCALENDAR 를 만났을때  BEGIN ID를 갱신하거나 새로 삽입한다.
						//===================머지 하는 부분 ======================================= 
			            for (int idx = 0; idx < eventList.length; ++idx) {
			            	eventList[idx] = eventList[idx] + "END:VCALENDAR";
			        	    calendardb = CalendarEvent.parse(eventList[idx]);
							// One unparsable entry aborts the whole run with 0. The finally block
							// still closes the reader.
							if(calendardb == null) {
											NpsLogger.log(1, "calendardb == null");
											return 0;
								} 
							sameGroupID = findCalendarId(calendardb,resolver);
								if(sameGroupID > 0){
											// GROUP ID already exists!!
											NpsLogger.log(1, "Calendar GROUP sameGroupID : "+ sameGroupID);
											// category is parsed as an int. A non-numeric value
											// throws NumberFormatException, which the outer catch
											// swallows, ending the read loop.
											putCalendarId(Integer.valueOf(calendardb.category),sameGroupID);
											sameGroupCount = sameGroupCount + 1;
										} else {
											groupCid = CalendarEvent.insertCalendarGroup(resolver, calendardb,0);         
											if( groupCid > 0 ){
                            NpsLogger.log(1, "AsyncCalendarGroup_Create add luid: " + groupCid);
												putCalendarId(Integer.valueOf(calendardb.category), groupCid);
												result = 1;
												newGroupID = newGroupID + 1;
											}else{
												// a failed group stops this block; reading goes on with the next one
												NpsLogger.log(1, "AsyncCalendarGroup_Create add fail id : "+ calendardb.category);
												// result can return to 1 if a group in a later block
												// inserts successfully, so the final value reflects
												// only the last insert attempt.
												result = 0;
												break;
											}
										}		
			            }
			            // 다음 파일을 위해 StringBuffer 정리
			            strbuf.setLength(0);
			            if(!TextUtils.isEmpty(lastData))
			            {
			               strbuf.append(lastData);
			            }
			        }
				 }
			    } catch (FileNotFoundException e) {
		            e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
			    } finally { 
		            if (null != fr) { 
		               try { 
		                fr.close(); 
		               } catch (IOException e) { 
		                e.printStackTrace(); 
		               } 
		              } 
		        }  

				if(eventList != null)
					NpsLogger.log(1, "Calendar_Create Result Same: "+sameGroupCount +
							   " Create: "+newGroupID+" Total: "+eventList.length);
				else
					NpsLogger.log(1, "Calendar_Create Result Same: "+sameGroupCount +
					   " Create: "+newGroupID);

	      }
		return result;
    }
    
    
}
