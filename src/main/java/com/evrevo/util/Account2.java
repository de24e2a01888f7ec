package com.evrevo.util;

/**
 * Plain holder. Fields may be null or zero when not set.
 */
public class Account2 {
	/**Account name*/
	public String name;
	
	/**Account type*/
	public int type;
	
	/**Account icon*/
	public String icon;

	public String displayName;
	
}
