package com.evrevo.util;

/**
 * Element type of CalendarEvent.penNotes, written by formatAttachedPenNote.
 */
public class AttachedPenNote {
    public int memoId;
    public int locked;
    public String filePath;
    public long pageNo;
    public int date;
    public String imagePath;
}
