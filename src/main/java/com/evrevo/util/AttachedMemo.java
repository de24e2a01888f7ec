package com.evrevo.util;

/**
 * Element type of CalendarEvent.memos, built by parseAttachedMemo.
 */
public class AttachedMemo {
	public int memoId;
}
