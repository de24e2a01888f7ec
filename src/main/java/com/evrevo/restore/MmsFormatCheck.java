package com.evrevo.restore;

/**
 * Implemented by both restore paths that detectFormat can return.
 */
public interface MmsFormatCheck {
  boolean isValid();

  boolean isEmpty2();
}
