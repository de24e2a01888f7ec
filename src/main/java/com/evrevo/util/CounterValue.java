package com.evrevo.util;

/**
 * Element type of CalendarEvent.memos, built by parseCounter.
 */
public class CounterValue {
	public int index;
}
