package com.evrevo.util;

/**
 * Plain holder pairing a numeric id with a display label.
 */
public class Category {
	/**Category id*/
	public int id;
	
	/**Category label*/
	public String label;	
}
