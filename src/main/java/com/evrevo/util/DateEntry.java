package com.evrevo.util;

/**
 * VCardCodec skips any entry whose year is 0 or less.
 */
public class DateEntry {

	public int year;
	/**
	 * In birthdays, a non-negative value is written on its own line.
	 */
	public int flag;
	public int month;
	public int day;
	public int extra;
	/** date type label */
	public int type;
	/** custom date type label */
	public String label;
}
