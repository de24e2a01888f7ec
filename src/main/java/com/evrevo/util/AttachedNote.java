package com.evrevo.util;

/**
 * Element type of CalendarEvent.notes, read by parseAttachedNote and written by formatAttachedNote.
 */
public class AttachedNote {
    public String imagePath;
    public String filePath;
    public long pageNo;
    public int locked;
}
