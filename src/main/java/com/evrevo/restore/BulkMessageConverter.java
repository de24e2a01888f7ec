/*
 * Contract for the converters that MmsFormatDetector returns; each bulk method returns a boolean
 * result.
 */
package com.evrevo.restore;

public interface BulkMessageConverter {
  boolean convertSmsBulk();

  boolean convertMmsBulk();
}
