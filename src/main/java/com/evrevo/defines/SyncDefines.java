package com.evrevo.defines;

/**
 * Sync constants shared by the status code; BackupFileChecker uses none of them yet.
 */
public interface SyncDefines {
}
