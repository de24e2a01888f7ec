package com.evrevo.util;

/**
 * VCardCodec.write skips entries whose value is null. Empty nickname and note values are skipped
 * too.
 */
public class LabeledValue {
	/**Value*/
	public String value;
	
	/**Value type*/
	public int type;
	
	/**Custom type label*/
	public String label;
	
	public String extra;
	
	/**Description*/
	public String description;
	
}
