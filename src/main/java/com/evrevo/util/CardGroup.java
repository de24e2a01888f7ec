package com.evrevo.util;

/**
 * Plain holder. Fields may be null or zero when not set.
 */
public class CardGroup {
	/**Group name*/
	public String name;
	
	/**Group type*/
	public int type;
	
	/**Group icon*/
	public String icon;

	public String displayName;
	
}
