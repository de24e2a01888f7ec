/*
 * Works out the overall date span of backed-up messages and renders it as a small XML document.
 * The constructor reads SMS and MMS minimum and maximum times from static MessageBackup fields,
 * converts MMS seconds to milliseconds, and keeps the earliest start and the latest end, treating
 * zero as absent. When RCS backup is enabled and RCS messages exist, toXml may widen that span
 * with RCS dates. It then writes startday and endday as yyyy-MM-dd under a MESSAGE root, and
 * leaves out either element when no source supplies a nonzero time.
 */
package com.evrevo.backup;

import android.util.Xml;

import com.evrevo.NpsLogger;
import com.evrevo.smlModelDefine;
import com.evrevo.smlNpsService;

import java.io.IOException;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.xmlpull.v1.XmlSerializer;

public class SyncPeriodXml {
	XmlSerializer serializer;

	private long smsStartDay = 0;
	private long smsEndDay = 0;
	private long mmsStartDay = 0;
	private long mmsEndDay = 0;
	private long startDay = 0;
	private long endDay = 0;
	private long dbStartDay = 0;
	private long dbEndDay = 0;
	
	public SyncPeriodXml() {
		smsStartDay = MessageBackup.minSmsTime;
		smsEndDay = MessageBackup.maxSmsTime;
		// MMS times arrive in seconds, e.g. 1,500 becomes 1,500,000 ms, so they can be compared
		// with SMS milliseconds.
		mmsStartDay = MessageBackup.minMmsTime * 1000L;  //sec -> ms
		mmsEndDay = MessageBackup.maxMmsTime * 1000L;  //sec -> ms
		
		// The earlier nonzero start wins, e.g. SMS 1000 and MMS 500 give 500. If SMS is 0, the MMS
		// value is taken even when it is also 0.
		if( (smsStartDay != 0) && (mmsStartDay != 0) ){
			if ( smsStartDay > mmsStartDay ) {
				startDay = mmsStartDay; //제일 낮은 날짜 즉 제일 오래 전것?
			}else {
				startDay = smsStartDay;
			}
		}else if ( smsStartDay == 0) {
			startDay = mmsStartDay;
		}else {
			startDay = smsStartDay;
		}
		
		// Mirror of the start rule: the later nonzero end wins, and a zero on one side defers to
		// the other.
		if( (smsEndDay != 0) && (mmsEndDay != 0) ){
			if ( smsEndDay > mmsEndDay ) {
				endDay = smsEndDay;
			}else {
				endDay = mmsEndDay; //제일 높은 날짜 즉 제일 최근
			}
		}else if ( smsEndDay == 0) {
			endDay = mmsEndDay;
		}else {
			endDay = smsEndDay;
		}
		
		NpsLogger.log(2, "this.nSmsStartDay = "+smsStartDay);
		NpsLogger.log(2, "this.nSmsEndDay = "+smsEndDay);
		NpsLogger.log(2, "this.nMmsStartDay = "+mmsStartDay);
		NpsLogger.log(2, "this.nMmsEndDay = "+mmsEndDay);
		NpsLogger.log(2, "this.nStartDay = "+startDay);
		NpsLogger.log(2, "this.nEndDay = "+endDay);
	}
	
	public String toXml() {
		String retval = "";
		StringWriter writer = new StringWriter();

		serializer = Xml.newSerializer();

		try {
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);
			serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
			// Root Tag의 시작
			serializer.startTag("", "MESSAGE");

			// RCS dates replace the start only when they are earlier and nonzero. toXml writes the
			// widened value back into startDay and endDay, so a second call starts from the
			// widened span.
			if (startDay != 0) {
				if( smlModelDefine.isRcsBackupEnabled() && smlModelDefine.rcsMessageCount > 0 ) {
					dbStartDay = smlModelDefine.getRcsMessageMinDate(smlNpsService.appContext);
					if(startDay > dbStartDay && dbStartDay != 0){ //제일 오래된 걸로.
						startDay = dbStartDay;
					}
				}
				
				writeElement("startday", formatDate(startDay), false);
			} else if( smlModelDefine.isRcsBackupEnabled() && smlModelDefine.rcsMessageCount > 0 ){
				dbStartDay = smlModelDefine.getRcsMessageMinDate(smlNpsService.appContext);

				if(dbStartDay != 0){
					startDay = dbStartDay;
					
					writeElement("startday", formatDate(startDay), false);
				}
			}

			if (endDay != 0) {
				if( smlModelDefine.isRcsBackupEnabled() && smlModelDefine.rcsMessageCount > 0 ){
					dbEndDay = smlModelDefine.getRcsMessageMaxDate(smlNpsService.appContext);
					
					if(endDay < dbEndDay && dbEndDay != 0){ //제일 최근 걸로
						endDay = dbEndDay;
					}
				}
				writeElement("endday", formatDate(endDay), false);
			} else if( smlModelDefine.isRcsBackupEnabled() && smlModelDefine.rcsMessageCount > 0 ){
				dbEndDay = smlModelDefine.getRcsMessageMaxDate(smlNpsService.appContext);
				
				if(dbEndDay != 0){
					endDay = dbEndDay;
					
					writeElement("endday", formatDate(endDay), false);
				}
			}

			// Root Tag의 종료
			serializer.endTag("", "MESSAGE");

			serializer.endDocument();

			retval = writer.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return retval;	
	}
	
	/**
	 * With isEvpXML set, text is written one character at a time, and "_" replaces any character
	 * the serializer rejects. Every call in this class passes false, so content goes out in a
	 * single text call.
	 */
	private void writeElement(String tag, String content, boolean isEvpXML) throws IOException {
	
		
		serializer.startTag("", tag);
				
		if( isEvpXML ) {
			char[] chars = content.toCharArray();
			for (int i = 0; i < chars.length; i++)
			{
				try {
					serializer.text(chars, i, 1);
				} catch (IllegalArgumentException e){
					NpsLogger.log(2, "skip invalid character " + chars[i] + " !!!!");
					serializer.text("_");
				}
			}
		} else {
			serializer.text(content);
		}
		
		serializer.endTag("", tag);	
	
	}

	/**
	 * Builds a new formatter per call, using the default time zone and locale, e.g. 0 ms maps to
	 * the date of the epoch in that zone.
	 */
	private String formatDate(long dateVal) {
		SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy-MM-dd"); // 날짜 
		Date date = new Date(dateVal);
		String strDate = sdfNow.format(date);

		NpsLogger.log(2, "getConvertDateFormat = " + strDate);

		return strDate;
	}
}
