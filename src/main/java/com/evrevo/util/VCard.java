/*
 * Holds one contact card as public fields with no behaviour; readers and writers fill and read it
 * directly. The list fields are raw ArrayLists, so elements come back as Object and need a cast.
 */
package com.evrevo.util;

import java.util.ArrayList;

/**
 * Every list field starts as an empty raw ArrayList, so callers can add without a null check. The
 * structured and formatted names, version, groupId, uid and name start null. rawText starts
 * empty, not null.
 */
public class VCard { 
    
    public VCardStructuredField structuredName; 
    public ArrayList postalAddresses = new ArrayList(); 
    public ArrayList emailAddresses = new ArrayList();
    public VCardStructuredField formattedName;
    public ArrayList telephones = new ArrayList();
    public ArrayList notes = new ArrayList();
    public ArrayList organizations = new ArrayList();
    public ArrayList titles = new ArrayList();
    public ArrayList birthdays = new ArrayList();
    public ArrayList photos = new ArrayList();    
    public VCardVersion version;
    public ArrayList speedDial = new ArrayList();
    public ArrayList groups = new ArrayList();
    public ArrayList relations = new ArrayList();
    /**
     * group, photo, the two name-card images and account start as new objects rather than null.
     */
    public CardGroup group = new CardGroup();    
    public String groupId;
    public String rawText = new String();
    /**
     * -1 is the initial order value; flags and encodingFlags start at 0.
     */
    public int order = -1;
    public Category photo = new Category();
    public Category nameCardImage = new Category();
    public Category nameCardReverseImage = new Category();
    public ArrayList customFields = new ArrayList();    
    /**
     * speedDials is a separate list from speedDial, and title is a separate field from the titles
     * list; nothing in this class keeps them in step.
     */
    public ArrayList speedDials = new ArrayList();
    public ArrayList events = new ArrayList();    
    public ArrayList urls = new ArrayList();    
    /**
     * sortName, fileName, mimeType, revisionDate, title, role, favorite, photoTag, sipAddress and
     * extension start null.
     */
    public String sortName;
    public int flags;
    public ArrayList imAccounts = new ArrayList();    
    public String uid;
    public String fileName;
    public String mimeType;
    public String revisionDate;
    public CardName name;
    public int encodingFlags;
    public ArrayList nicknames = new ArrayList();
    public ArrayList labeledDates = new ArrayList();
    public ArrayList anniversaries = new ArrayList();
    public String title;
    public String role;
    public String favorite;
    public String photoTag;
    public String sipAddress;
    public LabeledValue extension;
    public CardAccount account = new CardAccount();
      
}
