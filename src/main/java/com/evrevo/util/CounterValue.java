package com.evrevo.util;

/**
 * Element type of CalendarEvent.counters, built by parseCounter.
 */
public class CounterValue {
	public int index;
}
