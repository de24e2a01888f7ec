/*
 * Mutable holder for one MMS PDU: header, body, data and trailer byte arrays, their lengths,
 * decoded text fields and single-byte flags. The four index fields start at -1, meaning unset, and
 * the constructor sets them again along with a null trailer.
 */
package com.evrevo.restore;

class MmsPduState {
  byte pduType;
  int headerLength;
  int versionCode;
  byte[] headerBytes;
  int contentLength;
  byte[] bodyBytes;
  int partCount;
  byte[] dataBytes;
  int messageIndex = -1;
  int partIndex = -1;
  int headerIndex = -1;
  int bodyIndex = -1;
  String subjectText = null;
  String senderText = null;
  String recipientText = null;
  String contentTypeText = null;
  byte contentFlag;
  byte encodingType;
  byte priorityFlag;
  int quotaValue;
  int charsetId;
  byte[] trailerBytes;

  MmsPduState() {
    this.messageIndex = -1;
    this.partIndex = -1;
    this.headerIndex = -1;
    this.bodyIndex = -1;
    this.trailerBytes = null;
  }
}
