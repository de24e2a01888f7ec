package com.evrevo.item;

/**
 * Item constants shared by the status code; BackupFileChecker uses none of them yet.
 */
public interface ItemDefines {
}
