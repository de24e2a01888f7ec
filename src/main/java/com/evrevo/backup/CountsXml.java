/*
 * Copies six message counts and the start time of each counting range from static fields of
 * MessageBackup when it is constructed, then renders them as an indented UTF-8 XML document. The
 * constructor must run after those static fields are filled, because later changes to
 * MessageBackup are not seen by an existing instance. toXml writes a COUNTS root holding YEAR_ALL,
 * YEAR_2, YEAR_1, MONTH_6, MONTH_3 and MONTH_1 in that order, and each of these has a COUNT child
 * and a CalcTime child.
 */
package com.evrevo.backup;

import android.util.Xml;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class CountsXml {
	/**
	 * Replaced by a fresh serializer on every toXml call, so no output from an earlier document
	 * carries over.
	 */
	XmlSerializer serializer;
	
	/**
	 * Counts for each range, copied once in the constructor and never changed afterwards.
	 */
	private long yearAllCount = 0;     //All data
	private long year2Count = 0;
	private long year1Count = 0;
	private long month6Count = 0;
	private long month3Count = 0;
	private long month1Count = 0;
	
	/**
	 * Range start times, copied alongside the counts and written as raw long values with no date
	 * formatting.
	 */
	private long yearAllCalcTime = 0;
	private long year2CalcTime = 0;
	private long year1CalcTime = 0;
	private long month6CalcTime = 0;
	private long month3CalcTime = 0;
	private long month1CalcTime = 0;
	
	public CountsXml() {
		yearAllCount = MessageBackup.countAllData;
		year2Count = MessageBackup.count2Years;
		year1Count = MessageBackup.count12Months;
		month6Count = MessageBackup.count6Months;
		month3Count = MessageBackup.count3Months;
		month1Count = MessageBackup.count30Days;
		
		yearAllCalcTime = MessageBackup.allDataStartTime; //계산한 시작시간
		year2CalcTime = MessageBackup.start2YearsTime;
		year1CalcTime = MessageBackup.start12MonthsTime;
		month6CalcTime = MessageBackup.start6MonthsTime;
		month3CalcTime = MessageBackup.start3MonthsTime;
		month1CalcTime = MessageBackup.start30DaysTime;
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
			serializer.startTag("", "COUNTS");
					
		
			serializer.startTag("", "YEAR_ALL");

			serializer.startTag("", "COUNT");
			// Numbers are written as plain decimal text, e.g. a count of 42 becomes
			// <COUNT>42</COUNT>.
			serializer.text(String.valueOf(yearAllCount));
			serializer.endTag("", "COUNT");
			
			serializer.startTag("", "CalcTime");
			serializer.text(String.valueOf(yearAllCalcTime));
			serializer.endTag("", "CalcTime");

			serializer.endTag("", "YEAR_ALL");

			
			serializer.startTag("", "YEAR_2");
			
			serializer.startTag("", "COUNT");
			serializer.text(String.valueOf(year2Count));
			serializer.endTag("", "COUNT");
			
			serializer.startTag("", "CalcTime");
			serializer.text(String.valueOf(year2CalcTime));
			serializer.endTag("", "CalcTime");
			
			serializer.endTag("", "YEAR_2");
			
			
			serializer.startTag("", "YEAR_1");
			
			serializer.startTag("", "COUNT");
			serializer.text(String.valueOf(year1Count));
			serializer.endTag("", "COUNT");
			
			serializer.startTag("", "CalcTime");
			serializer.text(String.valueOf(year1CalcTime));
			serializer.endTag("", "CalcTime");

			
			serializer.endTag("", "YEAR_1");

			
			serializer.startTag("", "MONTH_6");
			
			serializer.startTag("", "COUNT");
			serializer.text(String.valueOf(month6Count));
			serializer.endTag("", "COUNT");
			
			serializer.startTag("", "CalcTime");
			serializer.text(String.valueOf(month6CalcTime));
			serializer.endTag("", "CalcTime");
			
			serializer.endTag("", "MONTH_6");

			
			serializer.startTag("", "MONTH_3");
			
			serializer.startTag("", "COUNT");
			serializer.text(String.valueOf(month3Count));
			serializer.endTag("", "COUNT");
	
			serializer.startTag("", "CalcTime");
			serializer.text(String.valueOf(month3CalcTime));
			serializer.endTag("", "CalcTime");
			
			serializer.endTag("", "MONTH_3");

			
			serializer.startTag("", "MONTH_1");
			
			serializer.startTag("", "COUNT");
			serializer.text(String.valueOf(month1Count));
			serializer.endTag("", "COUNT");
			
			serializer.startTag("", "CalcTime");
			serializer.text(String.valueOf(month1CalcTime));
			serializer.endTag("", "CalcTime");

			serializer.endTag("", "MONTH_1");

			// Root Tag의 종료
			serializer.endTag("", "COUNTS");

			serializer.endDocument();

			// Reached only when every serializer call succeeded. Any exception leaves retval
			// empty, so callers get an empty string rather than a partial document.
			retval = writer.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return retval;
	}
}
