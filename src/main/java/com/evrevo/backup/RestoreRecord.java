package com.evrevo.backup;

/**
 * One started restore: its state (1 while it runs) and its type, the category code.
 */
public class RestoreRecord {
    public int state = 0;
    public int type = 0;
}
