package com.evrevo.util;

/**
 * Plain holder built by parseAttachedImage and written by formatAttachedImage.
 */
public class AttachedImage {
    public String filePath;
    public Long offset;
    public String key;
}
