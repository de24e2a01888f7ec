/*
 * Plain mutable holder for one MMS message. The list fields are raw ArrayLists that stay null
 * until assigned, so readers must check them before use. Every int field defaults to 0 except
 * simSlot.
 */
package com.evrevo.backup;

import java.util.ArrayList;

/**
 * One MMS as read from the provider or from the backup XML. simSlot stays -1 when no slot is known.
 */
public class MmsData {
    public String messageId;
    public String subject;
    public String sender;
    public String contentType;
    public String transactionId;
    public String smil;
    public String messageClass;
    public String priority;
    public String threadAddress;
    /**
     * Raw list with no element type, and null until something assigns it.
     */
    public ArrayList receivers;
    public ArrayList attachFilePaths;
    public ArrayList attachFileTypes;
    public ArrayList attachContentIds;
    public ArrayList attachContentLocations;
    public ArrayList attachFileNames;
    public ArrayList attachFns;
    public ArrayList bodyLengths;
    public ArrayList bodySequences;
    public ArrayList bodies;
    public int attachCount;
    public int date;
    public int reserved;
    public int read;
    public int dateSent;
    public int expiry;
    public int locked;
    public int seen;
    public int threadId;
    public int readReport;
    public int deliveryReport;
    public int responseStatus;
    public int retrieveStatus;
    public int messageType;
    public int mmFlag;
    /**
     * Starts at -1 rather than 0, so an unset slot is not mistaken for slot 0.
     */
    public int simSlot = -1;
    public int msgBox;
    public int storage;
    public int threadClassification;
    public int textIndex;
}
