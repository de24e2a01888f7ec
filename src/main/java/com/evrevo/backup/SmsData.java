package com.evrevo.backup;

/**
 * One SMS as read from the provider or from the backup XML.
 */
public class SmsData {
    public String body;
    public String threadAddress;
    public String msgState;
    public String attribute;
    public String sender;
    public String receivers;
    public int threadId;
    public int folder;
    public int createDate;
    public int reserved;
    public int hidden;
    public int groupType;
    public int simSlot;
    public int seen;
    public int announcementsSubtype;
    public int msgId;
    public int loaded;
    public int groupId;
    public int threadClassification;
}
