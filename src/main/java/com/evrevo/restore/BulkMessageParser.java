/*
 * Converts two XML backups in a base directory, MMSBulk.bin for multimedia messages and
 * SMSBulk.bin for text messages, into JSON restore files. Each store item's child elements are
 * read one by one, and each recognised element is copied into a field of a per-item holder
 * (MmsSettings or MmsPduState). The holders are then handed to BackupRestorer, which builds a
 * JSONArray that is written as mms_restore.json or sms_restore.json. Each convert method sets
 * succeeded to true, and its parse method clears the flag on any parse, number, IO or JSON
 * failure, so the returned boolean is the only error signal.
 */
package com.evrevo.restore;

import android.annotation.SuppressLint;
import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class BulkMessageParser implements BulkMessageConverter {
	private String logTag = "FORMATCHANGER";
	/**
	 * Static, so constructing another parser changes the path for every instance and for
	 * BackupRestorer.addMmsEntry. It is joined directly to file names, so it needs a trailing
	 * separator.
	 */
	public static String basePath = null;
	/**
	 * Set to true by each convert method and only ever cleared by the parse methods, so each
	 * conversion must reset it first.
	 */
	boolean succeeded;

	public BulkMessageParser(String path) {
		basePath = path;
	}

	@Override
	public boolean convertMmsBulk() {
		this.succeeded = true;

		try {
			// The checked parser exceptions propagate out of parseMmsXml and are handled here;
			// every other failure is caught inside it.
			this.parseMmsXml(new File(basePath+"MMSBulk.bin"),basePath);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			this.succeeded = false;
		} catch (SAXException e) {
			e.printStackTrace();
			this.succeeded = false;
		}

		return succeeded;
	}
	/**
	 * Builds one MmsSettings per MMSStoreItem from its child elements, keeps only items that pass
	 * the filter below, and writes mms_restore.json once at the end. A failure anywhere aborts the
	 * whole file.
	 */
	@SuppressLint("NewApi")
	private void parseMmsXml(File xmlStream,String basePath) throws ParserConfigurationException, SAXException {
		File out = new File(basePath, "mms_restore.json");
		JSONArray j = new JSONArray();
		try {
			new MmsSettings();
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xmlStream);
			// getElementsByTagName returns matches in document order, so msg[i] always matches the
			// i-th MMSStoreItem.
			NodeList xRootNode = doc.getElementsByTagName("MMSStoreItem");
			NodeList xBodyNode = doc.getElementsByTagName("Contents");
			// the body part count and the decoded body texts carry over from one item to the next
			int totalCount = 0;
			String[] subCont = null;
			MmsSettings[] msg = new MmsSettings[xRootNode.getLength()];
			for (int i = 0; i < xRootNode.getLength(); i++) {
				NodeList nodeList = xRootNode.item(i).getChildNodes();
				msg[i] = new MmsSettings();
				for (int j1 = 0; j1 < nodeList.getLength(); j1++) {
					Node node = nodeList.item(j1);
					// Skips the whitespace text and comment nodes between elements, so only
					// element tags are matched by name.
					if (node.getNodeType() == Node.ELEMENT_NODE) {

						// Folder names map to the Telephony.Mms box constants stored in partCount,
						// and MYFOLDER gets 10. Any other name leaves the field at its default.
						if (node.getNodeName().equals("Folder")) {
							String type = node.getTextContent();
							if (type.equals("INBOX")) {
								msg[i].partCount = android.provider.Telephony.Mms.MESSAGE_BOX_INBOX;
							} else if (type.equals("OUTBOX")){
								msg[i].partCount = android.provider.Telephony.Mms.MESSAGE_BOX_OUTBOX ;
							} else if (type.equals("DRAFT")) {
								msg[i].partCount = android.provider.Telephony.Mms.MESSAGE_BOX_DRAFTS;
							} else if (type.equals("SENT")) {
								msg[i].partCount = android.provider.Telephony.Mms.MESSAGE_BOX_SENT;
							} else if (type.equals("MYFOLDER"))
								msg[i].partCount = 10;
						} else if (node.getNodeName().equals("Sender")) {
							if (!node.getTextContent().isEmpty())
								msg[i].contentLocation = (node.getTextContent());
						} else if (node.getNodeName().equals("Receivers")) {

							// Joins every child named "string" (case ignored), each trimmed, with
							// commas. For example, " 123 " and "456" build "123,456," and the last
							// comma is then cut off, giving "123,456".
							if (!node.getTextContent().isEmpty()) {
								NodeList list = node.getChildNodes();
								StringBuilder sb = new StringBuilder();
								for (int n = 0; n < list.getLength(); n++){
									if (list.item(n).getNodeName().equalsIgnoreCase("string")){
										String num = list.item(n).getTextContent();
										if (num != null) {
											sb.append(num.trim().concat(","));
										}
									}
								}
								if (sb.length() > 0) {
									String numbers = sb.substring(0, sb.length() - 1);
									msg[i].contentType = (numbers);
								}
							}
						} else if (node.getNodeName().equals("Transaction_ID")) {
							if (!node.getTextContent().isEmpty())
								msg[i].textContent = (node.getTextContent());
						} else if (node.getNodeName().equals("MessageID")) {
							if (!node.getTextContent().isEmpty())
								msg[i].address = (node.getTextContent());
						} else if (node.getNodeName().equals("Subject")) {
							if (!node.getTextContent().isEmpty()) {
								String subject = node.getTextContent();
								// If decoding throws, subject keeps its raw text, because it is
								// only reassigned when decoding succeeds.
								if (BackupRestorer.isBase64(subject)) {
									try {
										subject = new String(Base64.decode(subject, Base64.DEFAULT));
									} catch (IllegalArgumentException e) {
										e.printStackTrace();
									}
								}
								msg[i].subject = subject;
							}
						} else if (node.getNodeName().equals("TimeStamp")) {
							// Integer.parseInt throws NumberFormatException on empty or
							// non-numeric text. That is an IllegalArgumentException, so the outer
							// catch stops the whole MMS file and clears succeeded.
							msg[i].messageType = Integer.parseInt(node.getTextContent());
						} else if (node.getNodeName().equals("ReadStatus")) {
							msg[i].threadCount = (Integer.parseInt(node.getTextContent()));
						} else if (node.getNodeName().equals("ReadReport")) {
							msg[i].rowCount = (Integer.parseInt(node.getTextContent()));
						} else if (node.getNodeName().equals("ReserveTimestamp")) {
							// boxFilter set to 1 records that a ReserveTimestamp element was
							// present, alongside its value in dateTo.
							msg[i].boxFilter = 1;
							msg[i].dateTo = Integer.parseInt(node.getTextContent());
						} else if (node.getNodeName().equals("DeliveryReport")) {
							msg[i].offsetY = (Integer.parseInt(node.getTextContent()));
						} else if (node.getNodeName().equals("MessageClass")) {
							msg[i].body = (node.getTextContent());
						} else if (node.getNodeName().equals("Priority")) {
							msg[i].columnIndex = parsePriority(node
									.getTextContent());
						} else if (node.getNodeName().equals("PhoneType")) {
							// Byte.parseByte accepts only -128 to 127, and anything outside that
							// fails like the integer fields do.
							msg[i].readFlag = Byte.parseByte(node.getTextContent());
						} else if (node.getNodeName().equals("Sent")) {
							msg[i].recordCount = (Integer.parseInt(node.getTextContent()));
						} else if (node.getNodeName().equals("ContentType")) {
							msg[i].title = (node.getTextContent());
						} else if (node.getNodeName().equals("Locked")) {
							msg[i].sizeLimit = Integer.parseInt(node.getTextContent());
						} else if (node.getNodeName().equals("Seen")) {
							msg[i].flags = Integer.parseInt(node.getTextContent());
						} else if (node.getNodeName().equals("ThreadId")) {
							msg[i].dateFrom = Integer.parseInt(node.getTextContent());
						} else if (node.getNodeName().equals("ThreadsAddress")) {
							msg[i].typeNames = node.getTextContent().split(";");
						} else if (node.getNodeName().equals("thread_classification")) {
							msg[i].transactionId = (node.getTextContent());
						} else if (node.getNodeName().equals("AttachFileCount")) {
							// Sizes the six per-part arrays from the attachment count. The
							// AttachFile* elements below replace five of them with
							// splitAttachNames results, whose length may differ. contentTypes
							// keeps this size, and AttachFileSmil and MMSBody write into it, so
							// this element has to come before them.
							msg[i].priority = Integer.parseInt(node.getTextContent());

							msg[i].contentTypes = new String[msg[i].priority];
							msg[i].textParts = new String[msg[i].priority];
							msg[i].partTypes = new String[msg[i].priority];
							msg[i].attachmentTypes = new String[msg[i].priority];
							msg[i].partBodies = new String[msg[i].priority];
							msg[i].attachmentNames = new String[msg[i].priority];
						} else if (node.getNodeName().equals("MessageType")) {
							msg[i].selectedRow = parseMessageType(node
									.getTextContent());
						} else if (node.getNodeName().equals("MmFlag")) {
							// cacheLimit is assigned on the class rather than the item, so the
							// last MmFlag in the file wins for all items.
							MmsSettings.cacheLimit = (Integer.parseInt(node.getTextContent()));
						} else if (node.getNodeName().equals("AttachFileType")) {
							msg[i].textParts = (splitAttachNames(node.getTextContent()));
						} else if (node.getNodeName().equals("Expiry")) {
							msg[i].selectedIndex = Integer.parseInt(node.getTextContent());
						} else if (node.getNodeName().equals("AttachFileContentId")) {
							msg[i].partTypes = (splitAttachNames(node.getTextContent()));
						} else if (node.getNodeName().equals("AttachFileContentLocation")) {
							msg[i].attachmentTypes = (splitAttachNames(node.getTextContent()));
						} else if (node.getNodeName().equals("AttachFilePathPhone")) {
							msg[i].partBodies = (splitAttachNames(node.getTextContent()));
						} else if (node.getNodeName().equals("AttachFileName")) {
							msg[i].attachmentNames = (splitAttachNames(node.getTextContent()));
						} else if (node.getNodeName().equals("AttachFileSmil")) {
							// Only a non-negative index from getTextIndex is written, so an item
							// without a smil part drops this text.
							int count = msg[i].getTextIndex("smil");
							if (count >= 0)
								msg[i].contentTypes[count] = node.getTextContent();
						} else if (node.getNodeName().equals("MMSBody")) {
							if (!node.getTextContent().isEmpty()) {

								NodeList nodexchildList = node.getChildNodes();

								// TotalCount allocates subCont, and the Contents of the first Body
								// are Base64-decoded into it in order. A bad Base64 entry leaves
								// its slot null but still advances ncounter, so later texts keep
								// their positions.
								for (int k = 0; k < nodexchildList.getLength(); k++) {
									if (nodexchildList.item(k).getNodeName().equals("TotalCount")) {
										totalCount = Integer.parseInt(nodexchildList.item(k).getTextContent());
										subCont = new String[totalCount];
									}
									if (nodexchildList.item(k).getNodeName().equals("Body")) {
										NodeList nodeList1 = nodexchildList.item(k).getChildNodes();
										int ncounter = 0;
										for (int j2 = 0; j2 < nodeList1.getLength(); j2++) {
											if (nodeList1.item(j2).getNodeName().equals("Contents")) {
												String cont = nodeList1.item(j2).getTextContent();
												try {
													subCont[ncounter] = new String(Base64.decode(cont.getBytes(), Base64.DEFAULT));
												} catch (IllegalArgumentException e) {
													e.printStackTrace();
												}
												ncounter++;
											}
										}

										// Stops after the first Body, so any later Body elements
										// in the same MMSBody are ignored.
										break;
									}
								}

								// the decoded body texts fill the parts starting at the first text/plain part
								int textCount = msg[i].getTextIndex("text/plain");
								int cCount = 0;
								// Example: with the first text/plain part at index 2 and
								// totalCount 3, parts 2, 3 and 4 get subCont[0] to subCont[2]. If
								// getTextIndex is negative, the loop does not run.
								for (int partIndex = textCount; partIndex >= 0 && partIndex < textCount + totalCount; partIndex++) {
									msg[i].contentTypes[partIndex] = subCont[cCount];
									cCount++;
								}
							}
						}
					}
				}
			}
			/*write msg to file*/
			for (int i = 0; i < msg.length; i++) {
				// An item is written only if it has a non-zero attachment count, or a message type
				// other than 0 and -1. An item with no attachments whose MessageType is "130"
				// parses to 0 and is dropped. The index passed to addMmsEntry counts from 1.
				if (msg[i].priority != 0 || (msg[(i)].selectedRow != 0 && msg[i].selectedRow != -1))
					BackupRestorer.addMmsEntry(msg[i], new JSONObject(), j, BulkMessageParser.basePath, i+1);
			}
			// Runs only after every kept entry is added. Any earlier exception skips it, so no
			// partial file is written from here.
			BackupRestorer.writeJsonFile(j,"mms_restore.json",basePath);

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			succeeded = false;
		} catch (IllegalStateException e) {
			e.printStackTrace();
			succeeded = false;
		} catch (IOException e) {
			e.printStackTrace();
			succeeded = false;
		} catch (JSONException e) {
			succeeded = false;
			e.printStackTrace();
		}
	}

	/**
	 * Removes the literal text "&lt;" and "&gt;", then splits on ';' while keeping one slot per
	 * separator. For example, "a;b;;" has 3 separators, but split gives just ["a","b"], so the
	 * result is {"a","b",null,null}. For "a;b", split already returns 2 entries and is used as is.
	 * Text with no ';' becomes a one-element array.
	 */
	private String[] splitAttachNames(String types) {
		types = types.replaceAll("&lt;", "").replaceAll("&gt;", "");
		String[] namesArray;
		if (types.contains(";")) {
			int length = types.length();
			int count = 0;

			for (int i = 0; i < length; i++) {
				if (types.charAt(i) == ';') {
					count++;
				}
			}
			// split() drops trailing empty entries, so keep one slot per separator
			int split = types.split(";").length;
			// The count can only reach the split length when trailing entries were dropped, and
			// the missing slots stay null rather than empty strings.
			if (count >= split) {
				namesArray = new String[count + 1];
				String[] temp = types.split(";");
				for (int i = 0; i < split; i++)
					namesArray[i] = temp[i];

			} else
				namesArray = types.split(";");

		} else {
			namesArray = new String[1];
			namesArray[0] = types;

		}

		return namesArray;
	}

	/**
	 * Only "128" and "132" are recognised, and any other text maps to 0. In parseMmsXml, 0 makes
	 * an item without attachments fail the write filter.
	 */
	private int parseMessageType(String string) {
		if (string.equals("128"))
			return 128;
		else if (string.equals("132"))
			return 132;

		return 0;
	}

	/**
	 * Maps LOW, MEDIUM and HIGH to 128, 129 and 130. NOTSET and any unknown text both give 0, and
	 * the match is case-sensitive.
	 */
	private int parsePriority(String priority) {
		switch (priority) {
			case "LOW":
				return 128;

			case "NOTSET":
				return 0;
			case "MEDIUM":
				return 129;

			case "HIGH":
				return 130;

			default:
				break;

		}

		return 0;
	}

	/**
	 * Follows the same pattern as convertMmsBulk: reset the flag, parse SMSBulk.bin, and return
	 * whether anything cleared it. The path is logged at error level.
	 */
	@Override
	public boolean convertSmsBulk() {

		succeeded = true;
		Log .e(logTag, "path of file = "+basePath);

		try {
			parseSmsXml(new File(basePath+"SMSBulk.bin"),basePath);
		} catch (ParserConfigurationException e1) {
			e1.printStackTrace();
			this.succeeded = false;
		} catch (SAXException e1) {
			e1.printStackTrace();
			this.succeeded = false;
		}
		return succeeded;
	}

	/**
	 * Builds one MmsPduState per SMSStoreItem and, unlike the MMS path, passes every item to
	 * BackupRestorer.addSmsEntry before writing sms_restore.json.
	 */
	@SuppressLint("NewApi")
	private void parseSmsXml(File xmlStream,String basePath)
			throws ParserConfigurationException, SAXException {
		// The File handed to addSmsEntry for each item. The JSON itself is written by
		// writeJsonFile further down.
		File out = new File(basePath, "sms_restore.json");
		JSONArray j = new JSONArray();
		try {
			new MmsPduState();
			Document doc = DocumentBuilderFactory.newInstance()
					.newDocumentBuilder().parse(xmlStream);

			NodeList xRootNode = doc.getElementsByTagName("SMSStoreItem");

			int nodeListLength = xRootNode.getLength();
			MmsPduState[] smsItems = new MmsPduState[xRootNode.getLength()];

			for (int i = 0; i < nodeListLength; i++) {
				Node item = xRootNode.item(i);
				NodeList nodeList = item.getChildNodes();
				smsItems[i] = new MmsPduState();

				item.getAttributes();

				for (int j1 = 0, itemListLength = nodeList.getLength(); j1 < itemListLength; j1++) {
					Node node = nodeList.item(j1);
					if (node.getNodeType() == Node.ELEMENT_NODE) {

						// If the Base64 is invalid, the stack trace is printed and headerBytes
						// keeps its prior value, while parsing moves on to the next element.
						if (node.getNodeName().equals("EncodedContent")) {
							try {
								smsItems[i].headerBytes = Base64
										.decode(node.getTextContent(),
												Base64.DEFAULT);
							} catch (IllegalArgumentException e) {
								e.printStackTrace();
							}
						} else if (node.getNodeName().equals("Seen")) {
							smsItems[i].contentFlag = Byte.parseByte(node
									.getTextContent());
						} else if (node.getNodeName().equals("GroupID")) {
							// An empty GroupID or Grouptype is skipped rather than parsed.
							// Non-numeric text still throws and aborts the file.
							String groupId = node.getTextContent();
							if (!groupId.isEmpty())
								smsItems[i].messageIndex = Integer.parseInt(groupId);
						} else if (node.getNodeName().equals("Grouptype")) {
							String type = node.getTextContent();
							if (!type.isEmpty())
								smsItems[i].partIndex = (Integer.parseInt(type));
						} else if (node.getNodeName().equals("Folder")) {
							// Uses the same folder-to-box mapping as the MMS path, stored here in
							// headerLength.
							String type = node.getTextContent();
							if (type.equals("INBOX")) {
								smsItems[i].headerLength =android.provider.Telephony.Mms.MESSAGE_BOX_INBOX ;
							} else if (type.equals("OUTBOX")){
								smsItems[i].headerLength = android.provider.Telephony.Mms.MESSAGE_BOX_OUTBOX;
							} else if (type.equals("DRAFT")) {
								smsItems[i].headerLength = android.provider.Telephony.Mms.MESSAGE_BOX_DRAFTS ;
							} else if (type.equals("SENT")) {
								smsItems[i].headerLength = android.provider.Telephony.Mms.MESSAGE_BOX_SENT;
							} else if (type.equals("MYFOLDER")) {
								smsItems[i].headerLength = 10;
							}
						} else if (node.getNodeName().equals("CreateDate")) {
							smsItems[i].partCount = Integer.parseInt(node
									.getTextContent());
						} else if (node.getNodeName().equals("ReserveTime")) {
							// encodingType set to 1 records that a ReserveTime element was
							// present, alongside its value in quotaValue.
							smsItems[i].encodingType = 1;
							smsItems[i].quotaValue = Integer.parseInt(node
									.getTextContent());
						} else if (node.getNodeName().equals("PhoneType")) {
							smsItems[i].priorityFlag = Byte.parseByte(node
									.getTextContent());
						} else if (node.getNodeName().equals("SUID")) {
							smsItems[i].contentLength = Integer.parseInt(node
									.getTextContent());
						} else if (node.getNodeName().equals("Sender")) {
							if (!node.getTextContent().isEmpty()) {
								String num = node.getTextContent();
								// String.getBytes() uses the platform default charset, which on
								// Android is UTF-8.
								smsItems[i].bodyBytes = (num)
										.getBytes();
							}
						} else if (node.getNodeName().equals("Receivers")) {

							// Uses the same comma-joined receiver list as the MMS path, for
							// example "123,456", stored as bytes in dataBytes.
							if (!node.getTextContent().isEmpty()) {

								NodeList list = node.getChildNodes();
								StringBuilder sb = new StringBuilder();

								for (int s = 0; s < list.getLength(); s++)
									if (list.item(s).getNodeName()
											.equalsIgnoreCase("string")) {
										String num = list.item(s).getTextContent();
										if (num != null) {
											sb.append(num.trim().concat(","));
										}
									}
								if (sb.length() > 0) {
									String numbers = sb.substring(0,
											sb.length() - 1);
									smsItems[i].dataBytes=(numbers.getBytes());
								}
							}
						} else if (node.getNodeName().equals("Hidden")) {
							int type = Integer.parseInt(node.getTextContent());
							smsItems[i].headerIndex = (type);
						} else if (node.getNodeName().equals("MsgState")) {
							String messageClass = node.getTextContent();
							smsItems[i].subjectText = messageClass;
						} else if (node.getNodeName().equals("Attribute")) {
							String messageClass = node.getTextContent();
							smsItems[i].senderText = (messageClass);
						} else if (node.getNodeName().equals("ThreadAddress")) {
							String address = node.getTextContent();
							smsItems[i].trailerBytes=(address.getBytes());
						} else if (node.getNodeName().equals("ThreadId")) {
							int threadId = Integer
									.parseInt(node.getTextContent());
							smsItems[i].bodyIndex=(threadId);
						} else if (node.getNodeName().equals("announcements_subtype")) {
							String subType = node.getTextContent();
							smsItems[i].recipientText = (subType);
						} else if (node.getNodeName().equals("thread_classification")) {
							String expiry = node.getTextContent();
							smsItems[i].contentTypeText=(expiry);
						}
					}
				}
			}

			/*write msg to file*/
			for (MmsPduState sms : smsItems) {
				// Every parsed item is passed on, with no filter, in document order.
				BackupRestorer.addSmsEntry(sms, out, j);
			}

			BackupRestorer.writeJsonFile(j,"sms_restore.json",basePath);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			succeeded = false;
		} catch (IllegalStateException e) {
			e.printStackTrace();
			succeeded = false;
		} catch (IOException e) {
			e.printStackTrace();
			succeeded = false;
		} catch (JSONException e) {
			e.printStackTrace();
			succeeded = false;
		}
	}
}
