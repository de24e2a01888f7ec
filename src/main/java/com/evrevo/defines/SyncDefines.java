package com.evrevo.defines;

/**
 * Implemented by BackupFileChecker, which takes no constant from it, so it declares none.
 */
public interface SyncDefines {
}
