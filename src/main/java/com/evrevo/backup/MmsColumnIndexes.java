/*
 * Plain holder of int column positions, one field per MMS provider column. Each field is 0 until
 * assigned, so an unset field points at the first column and does not read as absent.
 */
package com.evrevo.backup;

/**
 * Column indexes of the MMS provider; -1 means the column is absent.
 */
public class MmsColumnIndexes {
    public int msgBoxIndex;
    public int messageIdIndex;
    public int subjectIndex;
    public int contentTypeIndex;
    public int transactionIdIndex;
    public int dateIndex;
    public int readIndex;
    public int dateSentIndex;
    public int expiryIndex;
    public int lockedIndex;
    public int messageTypeIndex;
    public int seenIndex;
    public int threadIdIndex;
    public int readReportIndex;
    public int deliveryReportIndex;
    public int responseStatusIndex;
    public int retrieveStatusIndex;
    public int messageClassIndex;
    public int priorityIndex;
    public int simSlotIndex;
    public int reservedIndex;
}
