/*
 * Keeps a two-way mapping between names and int codes in two Hashtables, plus an optional Vector
 * of codes in registration order. register writes all three, while getCode and getName only read.
 */
package com.evrevo.util;

import java.util.Hashtable;
import java.util.Vector;

public class StringIntMap {

    public Hashtable nameToCode;
    public Hashtable codeToName;
    public Vector orderedCodes; 
    
    public StringIntMap(boolean isOrdered) {
        nameToCode = new Hashtable();
        codeToName = new Hashtable();
        if (isOrdered) {
            // When isOrdered is false, orderedCodes stays null and register skips it.
            orderedCodes = new Vector();    
        }        
    }
    
    /**
     * Re-registering a name or a code overwrites only one direction, so the old code still maps to
     * the name. Hashtable rejects null keys and values, so a null name throws
     * NullPointerException.
     */
    public void register(int code, String name) {
        codeToName.put(Integer.valueOf(code), name);
        nameToCode.put(name, Integer.valueOf(code));
        if (orderedCodes != null) {
            orderedCodes.add(Integer.valueOf(code));
        }
    }
    
    /**
     * Returns null for an unknown name, and getName returns null for an unknown code.
     */
    public Integer getCode(String name) {
        return (Integer)nameToCode.get(name);
    }
    
    public String getName(int code) {
        return (String)codeToName.get(Integer.valueOf(code));
    }
}
