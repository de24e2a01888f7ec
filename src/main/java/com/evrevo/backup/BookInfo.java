package com.evrevo.backup;

/**
 * Plain holder. Every field starts as an empty string, never null.
 */
public class BookInfo {
    public String author = "";
    public String title = "";
    public String location = "";
    public String publisher = "";
}
