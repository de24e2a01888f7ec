package com.evrevo.item;

/**
 * Implemented by BackupFileChecker, which takes no constant from it, so it declares none.
 */
public interface ItemDefines {
}
