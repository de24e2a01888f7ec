/*
 * Builds five fixed two-way name/code tables once, in a static initializer that runs when the
 * class is first used: vCard properties, calendar properties, note properties, parameters and
 * categories. Only propertyTable is built without ordering; the other four also record codes in
 * registration order. The tables are public and mutable, so any later register call changes them
 * for every user. Codes are per table, and one name may carry different codes in different tables,
 * such as X-GROUPID, which is 39 here and 30 among calendar properties.
 */
package com.evrevo.util;

public class VCardDictionary {

    static public StringIntMap propertyTable;
    static public StringIntMap paramTable;
    static public StringIntMap icalPropertyTable;
    static public StringIntMap noteTable;
    static public StringIntMap categoryTable;
    
    //setup hash tables
    static {
        // The boolean chooses whether a table keeps orderedCodes; propertyTable's stays null, so
        // it has no registration order to walk.
        propertyTable = new StringIntMap(false);
        paramTable = new StringIntMap(true);
        icalPropertyTable = new StringIntMap(true);
        categoryTable = new StringIntMap(true);
        noteTable = new StringIntMap(true);
        //vcard properties
        propertyTable.register(0, "BEGIN");
        // Property codes are not contiguous: 18 to 20, 24 to 29, 33 and 34 have no entry, so
        // getName returns null for them.
        propertyTable.register(1, "END");
        propertyTable.register(2, "FN");
        propertyTable.register(3, "N");
        propertyTable.register(4, "NICKNAME");
        propertyTable.register(5, "TEL");
        propertyTable.register(6, "EMAIL");
        propertyTable.register(7, "TITLE");
        propertyTable.register(8, "ROLE");
        propertyTable.register(9, "ORG");
        propertyTable.register(10, "ADR");
        propertyTable.register(11, "BDAY");
        propertyTable.register(12, "PHOTO");
        propertyTable.register(13, "URL");
        propertyTable.register(14, "NOTE");
        propertyTable.register(15, "VERSION");
        propertyTable.register(16, "X-GROUP");
        propertyTable.register(17, "X-SDIAL");
        propertyTable.register(21, "GN");
        propertyTable.register(22, "GT");
        propertyTable.register(23, "X-SPEEDDIAL"); 
        propertyTable.register(30, "X-ACCOUNT");
        propertyTable.register(31, "X-IM");
        propertyTable.register(35, "X-ANNIVERSARY");
        // Registering 35 before 32 has no effect here, because this table keeps no order.
        propertyTable.register(32, "X-EVENT");
        propertyTable.register(36, "X-RELATION");
        propertyTable.register(37, "X-BDAY-YEAR");
        propertyTable.register(38, "X-FAVORITE");
        propertyTable.register(39, "X-GROUPID");
        propertyTable.register(40, "X-NAMECARDPHOTO");
        propertyTable.register(41, "X-NAMECARDPHOTO-REVERSE");
        propertyTable.register(42, "X-PHOTOSTATE");
        propertyTable.register(43, "X-SPEEDDIALS");
                
        //icalendar
        icalPropertyTable.register(0, "BEGIN");
        // Calendar codes are registered out of numeric order (14 before 7, 43 before 8), and
        // orderedCodes keeps that registration order, not sorted order; 15 to 18 have no entry.
        icalPropertyTable.register(1, "END");
        icalPropertyTable.register(2, "SUMMARY");
        icalPropertyTable.register(3, "DTSTART");
        icalPropertyTable.register(4, "DTEND");
        icalPropertyTable.register(5, "RRULE");    
        icalPropertyTable.register(6, "DALARM");
        icalPropertyTable.register(14, "AALARM");
        icalPropertyTable.register(7, "CATEGORIES");
        icalPropertyTable.register(13, "LOCATION");
        icalPropertyTable.register(9, "DESCRIPTION");
        icalPropertyTable.register(10, "PRIORITY");        
        icalPropertyTable.register(11, "STATUS");
        icalPropertyTable.register(12, "DUE");
        icalPropertyTable.register(43, "X-UTCDUE");
        icalPropertyTable.register(8, "CLASS");
        icalPropertyTable.register(19, "ATTENDEE");
        icalPropertyTable.register(20, "COLOR");
        icalPropertyTable.register(21, "X-ALLDAY");
        icalPropertyTable.register(25, "X-LUNAR");
        icalPropertyTable.register(22, "UID");
        icalPropertyTable.register(23, "X-EXTYPE");
        icalPropertyTable.register(24, "EXDATE");
        icalPropertyTable.register(41, "X-TIMEZONE");
        icalPropertyTable.register(42, "X-RRULEVER");
        
        //extended properties
        icalPropertyTable.register(26, "X-SS-ATTACH-IMAGE");
        icalPropertyTable.register(27, "X-SS-ATTACH-SMEMO");
        icalPropertyTable.register(28, "X-SS-ATTACH-SMEMO2");
        icalPropertyTable.register(29, "X-SS-ATTACH-SNOTE");
        icalPropertyTable.register(30, "X-GROUPID");
        icalPropertyTable.register(31, "X-ACCOUNT_N");
        icalPropertyTable.register(32, "X-ACCOUNT_T");
        // GN is 33 in this table but 21 in propertyTable.
        icalPropertyTable.register(33, "GN");    
        icalPropertyTable.register(34, "X-GDISCOLOR");
        icalPropertyTable.register(35, "X-CALENDARGROUP");
        icalPropertyTable.register(36, "X-TITLESTICKER");
        icalPropertyTable.register(38, "X-GSELECTED");
        icalPropertyTable.register(39, "X-GORDER");        
        icalPropertyTable.register(37, "X-TODOGROUP");
        icalPropertyTable.register(40, "X-CATEGORY");
                
        //notes
        noteTable.register(0, "BEGIN");
        // Note codes run contiguously from 0 to 6.
        noteTable.register(1, "END");
        noteTable.register(2, "VERSION");
        noteTable.register(3, "BODY");
        noteTable.register(4, "CATEGORIES");
        noteTable.register(5, "DCREATED");
        noteTable.register(6, "MODIFIED");
        
        //parameters
        paramTable.register(16384, "INTERNET");
        // Each parameter code is a distinct single bit, from 1 up to 1073741824 (bit 30), with
        // X-MMS on bit 31. All 32 bits of an int are used, so codes can be OR-ed into one mask
        // without collision. INTERNET is registered first, so orderedCodes begins with 16384, not
        // 1.
        paramTable.register(1, "HOME");
        paramTable.register(4, "WORK");
        paramTable.register(2, "MSG");
        paramTable.register(8, "PREF");
        paramTable.register(16, "FAX");
        paramTable.register(32, "CELL");
        paramTable.register(64, "VIDEO");
        paramTable.register(128, "PAGER");    
        paramTable.register(256, "X-ETC"); 
        paramTable.register(512, "MODEM");
        paramTable.register(1024, "CAR");
        paramTable.register(2048, "ISDN");
        paramTable.register(4096, "PCS");
        paramTable.register(8192, "VOICE");        
        paramTable.register(32768, "AIM");
        paramTable.register(65536, "WINDOWSLIVE");   
        paramTable.register(131072, "YAHOO");
        paramTable.register(262144, "SKYPE");
        paramTable.register(524288, "QQ");
        paramTable.register(1048576, "GOOGLETALK");
        paramTable.register(2097152, "ICQ");
        paramTable.register(4194304, "JABBER");
        paramTable.register(8388608, "WHATSAPP");  
        paramTable.register(16777216, "X-CUSTOM");
        paramTable.register(33554432, "X-CALLBACK");
        paramTable.register(67108864, "X-MAIN");
        paramTable.register(134217728, "X-RADIO");   
        paramTable.register(268435456, "X-TELEX");
        paramTable.register(536870912, "X-TTYTTD");
        paramTable.register(1073741824, "X-ASSISTANT");
        // Integer.MIN_VALUE is 1 << 31, so this code is negative as an int.
        paramTable.register(Integer.MIN_VALUE, "X-MMS");
       
        //categories
        categoryTable.register(0, "APPOINTMENT");
        // APPOINTMENT (0 and 16), HOLIDAY (3 and 19) and PRIVATE (15 and 25) are each registered
        // twice. getCode returns the later code (16, 19, 25), while getName maps both codes to the
        // name and orderedCodes lists both. Codes 20 and 23 have no entry.
        categoryTable.register(1, "BUSINESS");
        categoryTable.register(2, "EDUCATION");
        categoryTable.register(3, "HOLIDAY");
        categoryTable.register(4, "MEETING");
        categoryTable.register(5, "MISCELLANEOUS");
        categoryTable.register(6, "PERSONAL");
        categoryTable.register(7, "PHONE CALL");
        categoryTable.register(8, "SICK DAY");
        categoryTable.register(9, "SPECIAL OCCASION");
        categoryTable.register(10, "TRAVEL");
        categoryTable.register(11, "VACATION");
        categoryTable.register(12, "ANNIVERSARY");
        categoryTable.register(13, "MEMO");
        categoryTable.register(14, "IMPORTANT");
        categoryTable.register(15, "PRIVATE");
        categoryTable.register(16, "APPOINTMENT");
        categoryTable.register(17, "NEEDS ACTION");
        categoryTable.register(18, "SEND");
        categoryTable.register(19, "HOLIDAY");    
        categoryTable.register(21, "DECLINED");
        categoryTable.register(22, "COMPLETED"); 
        categoryTable.register(24, "PUBLIC"); 
        categoryTable.register(25, "PRIVATE"); 
        categoryTable.register(26, "CONFIDENTIAL");
        
    }
}
