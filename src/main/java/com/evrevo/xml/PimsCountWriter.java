/*
 * Stores count strings taken by position from a caller's list, then writes them as small XML
 * documents. The type name chosen at construction decides both which positions are read and which
 * document is written. The two constructors differ in whether an account list is kept and in the
 * positions used for contacts. createPimsCount writes contact counts per account of one type plus
 * group and profile counts. createAnotherPimsCount writes per-account contact counts under the
 * type "NewContactInfo". Both create methods read RCS state from smlModelDefine as well as the
 * stored fields.
 */
package com.evrevo.xml;

import android.util.Xml;

import com.evrevo.NpsLogger;
import com.evrevo.backup.AccountInfo;
import com.evrevo.smlModelDefine;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;

import org.xmlpull.v1.XmlSerializer;

public class PimsCountWriter {

    private XmlSerializer serializer;

    private String myProfileCount;

    private String groupCount;

    private String contactCount;

    private String scheduleCount;

    private String taskCount;

    private String scheduleGroupCount;

    private String memoCount;

    private String smsCount;

    private String mmsCount;

    /**
     * Set only when RCS backup is enabled and smlModelDefine.rcsMessageCount is positive at
     * construction time; otherwise it stays null.
     */
    private String rcsCount;

    private String type;

    /**
     * Read by both create methods for contact output. It stays null after the two-argument
     * constructor, so contact documents need the three-argument one.
     */
    private ArrayList accounts;

    /**
     * Each list element must be a String, since it is cast without a check. The list must be long
     * enough for the type: ContactInfo needs 2 here (profile, group), ScheduleInfo 3, MessageInfo
     * 2 or 3 with RCS, and MemoInfo 1. An empty list leaves every count null. "NewContactInfo"
     * matches no branch, so it stores only the accounts.
     */
    public PimsCountWriter(String filename, ArrayList countlist, ArrayList accounts) {
        NpsLogger.log(2, "smlMakePIMSCountFile");
        type = filename;
        this.accounts = accounts;
        if (!countlist.isEmpty()) {
            if ("ContactInfo".equals(type)) {
                myProfileCount = (String) countlist.get(0);
                groupCount = (String) countlist.get(1);
            } else if ("ScheduleInfo".equals(type)) {
                scheduleCount = (String) countlist.get(0);
                taskCount = (String) countlist.get(1);
                scheduleGroupCount = (String) countlist.get(2);
            } else if ("MessageInfo".equals(type)) {
                smsCount = (String) countlist.get(0);
                mmsCount = (String) countlist.get(1);
                // The third slot is read only while both RCS conditions hold. A two-element list
                // therefore works when RCS is off.
                if (smlModelDefine.isRcsBackupEnabled() && smlModelDefine.rcsMessageCount > 0) {
                    rcsCount = (String) countlist.get(2);
                }
            } else if ("MemoInfo".equals(type)) {
                memoCount = (String) countlist.get(0);
            }
        }
    }

    /**
     * Same as the three-argument constructor, except that ContactInfo reads three slots: contact,
     * profile, group. The profile and group counts move up one position.
     */
    public PimsCountWriter(String filename, ArrayList countlist) {
        NpsLogger.log(2, "smlMakePIMSCountFile");
        type = filename;
        if (!countlist.isEmpty()) {
            if ("ContactInfo".equals(type)) {
                contactCount = (String) countlist.get(0);
                myProfileCount = (String) countlist.get(1);
                groupCount = (String) countlist.get(2);
            } else if ("ScheduleInfo".equals(type)) {
                scheduleCount = (String) countlist.get(0);
                taskCount = (String) countlist.get(1);
                scheduleGroupCount = (String) countlist.get(2);
            } else if ("MessageInfo".equals(type)) {
                smsCount = (String) countlist.get(0);
                mmsCount = (String) countlist.get(1);
                if (smlModelDefine.isRcsBackupEnabled() && smlModelDefine.rcsMessageCount > 0) {
                    rcsCount = (String) countlist.get(2);
                }
            } else if ("MemoInfo".equals(type)) {
                memoCount = (String) countlist.get(0);
            }
        }
    }

    /**
     * Writes one document for the stored type; the Contact elements come from the accounts, not
     * from contactCount. An unmatched type produces only the XML declaration.
     */
    public String createPimsCount() {
        NpsLogger.log(2, "smlPIMSCount");
        StringWriter writer = new StringWriter();
        serializer = Xml.newSerializer();
        String result = "";
        try {
            serializer.setOutput(writer);
            serializer.startDocument("UTF-8", true);
            serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);

            if ("ContactInfo".equals(type)) {
                serializer.startTag("", "ContactInfo");
                // Each account whose type exactly matches the constant gets its own Contact
                // element, with its getKind() value as the count. If no account matches, no
                // Contact element is written.
                for (int i = 0; i < accounts.size(); i++) {
                    if ("vnd.sec.contact.phone".equals(((AccountInfo)accounts.get(i)).getAccountType())) {
                        serializer.startTag("", "Contact");
                        writeElement("Count", String.valueOf(((AccountInfo)accounts.get(i)).getKind()), false);
                        serializer.endTag("", "Contact");
                    }
                }

                // Written even when the count list was empty, with a null count passed to
                // writeElement.
                serializer.startTag("", "ContactGroup");
                writeElement("Count", groupCount, false);
                serializer.endTag("", "ContactGroup");

                serializer.startTag("", "ContactMyProfile");
                writeElement("Count", myProfileCount, false);
                serializer.endTag("", "ContactMyProfile");

                serializer.endTag("", "ContactInfo");
            } else if ("ScheduleInfo".equals(type)) {
                serializer.startTag("", "ScheduleInfo");

                serializer.startTag("", "Schedule");
                writeElement("Count", scheduleCount, false);
                serializer.endTag("", "Schedule");

                serializer.startTag("", "Task");
                writeElement("Count", taskCount, false);
                serializer.endTag("", "Task");

                serializer.startTag("", "ScheduleGroup");
                writeElement("Count", scheduleGroupCount, false);
                serializer.endTag("", "ScheduleGroup");

                serializer.endTag("", "ScheduleInfo");
            } else if ("MessageInfo".equals(type)) {
                serializer.startTag("", "MessageInfo");

                serializer.startTag("", "SMS");
                writeElement("Count", smsCount, false);
                serializer.endTag("", "SMS");

                serializer.startTag("", "MMS");
                writeElement("Count", mmsCount, false);
                serializer.endTag("", "MMS");

                if (smlModelDefine.isRcsBackupEnabled() && smlModelDefine.rcsMessageCount > 0) {
                    // Rechecks the RCS state at write time and also skips the element when the
                    // count is "0". A non-numeric value throws NumberFormatException, which is an
                    // IllegalArgumentException, so the method returns an empty string.
                    if (Integer.parseInt(rcsCount) != 0) {
                        serializer.startTag("", "RCS");
                        writeElement("Count", rcsCount, false);
                        serializer.endTag("", "RCS");
                    }
                }
                serializer.endTag("", "MessageInfo");
            } else if ("MemoInfo".equals(type)) {
                serializer.startTag("", "MemoInfo");

                serializer.startTag("", "Memo");
                writeElement("Count", memoCount, false);
                serializer.endTag("", "Memo");

                serializer.endTag("", "MemoInfo");
            }
            // Closes the document for all four types; the result is kept only if no exception was
            // caught.
            serializer.endDocument();
            result = writer.toString();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Handles "NewContactInfo", ScheduleInfo and MessageInfo. MemoInfo and any other type give a
     * declaration-only document, and MessageInfo never includes RCS here.
     */
    public String createAnotherPimsCount() {
        NpsLogger.log(2, "smlAnotherPIMSCount");
        StringWriter writer = new StringWriter();
        serializer = Xml.newSerializer();
        String result = "";
        try {
            serializer.setOutput(writer);
            serializer.startDocument("UTF-8", true);
            serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);

            if ("NewContactInfo".equals(type)) {
                serializer.startTag("", "ContactInfo");

                // Requires more than one account. For example, with accounts of the first excluded
                // type (kind 5), another type (kind 3) and another type (kind 0), one ACCOUNT
                // element is written for kind 3. With exactly one account, even a qualifying one,
                // the element is skipped.
                if (accounts.size() > 1) {
                    serializer.startTag("", "Contact");
                    for (int i = 0; i < accounts.size(); i++) {
                        // Leaves out both excluded account types and any account whose getKind()
                        // is 0. The display name becomes the TYPE text.
                        if (!"vnd.sec.contact.phone".equals(((AccountInfo)accounts.get(i)).getAccountType())
                                && !"com.tencent.mm.account".equals(((AccountInfo)accounts.get(i)).getAccountType())
                                && ((AccountInfo)accounts.get(i)).getKind() != 0) {
                            serializer.startTag("", "ACCOUNT");
                            writeElement("TYPE", ((AccountInfo)accounts.get(i)).getDisplayName(), false);
                            writeElement("Count", String.valueOf(((AccountInfo)accounts.get(i)).getKind()), false);
                            serializer.endTag("", "ACCOUNT");
                        }
                    }
                    serializer.endTag("", "Contact");
                }
                serializer.endTag("", "ContactInfo");
            } else if ("ScheduleInfo".equals(type)) {
                serializer.startTag("", "ScheduleInfo");

                serializer.startTag("", "Schedule");
                writeElement("Count", scheduleCount, false);
                serializer.endTag("", "Schedule");

                serializer.startTag("", "Task");
                writeElement("Count", taskCount, false);
                serializer.endTag("", "Task");

                serializer.startTag("", "ScheduleGroup");
                writeElement("Count", scheduleGroupCount, false);
                serializer.endTag("", "ScheduleGroup");

                serializer.endTag("", "ScheduleInfo");
            } else if ("MessageInfo".equals(type)) {
                serializer.startTag("", "MessageInfo");

                serializer.startTag("", "SMS");
                writeElement("Count", smsCount, false);
                serializer.endTag("", "SMS");

                serializer.startTag("", "MMS");
                writeElement("Count", mmsCount, false);
                serializer.endTag("", "MMS");

                serializer.endTag("", "MessageInfo");
            }
            serializer.endDocument();
            result = writer.toString();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Write tag name and value to serializer
     *
     * @param tagName name of the element
     * @param value text content of the element
     * @param isEncoding character Encoding check flag (true is check encoding)
     * @throws IOException
     */
    private void writeElement(String tagName, String value, boolean isEncoding) throws IOException {
        // Every caller passes false, so the value goes through a single text call. The
        // per-character branch replaces each rejected character with "_".
        serializer.startTag("", tagName);
        if (isEncoding) {
            char[] ch = value.toCharArray();
            for (int i = 0; i < ch.length; i++) {
                try {
                    serializer.text(ch, i, 1);
                } catch (IllegalArgumentException e) {
                    NpsLogger.log(2, "skip invalid character " + ch[i] + " !!!!");
                    serializer.text("_");
                }
            }
        } else {
            serializer.text(value);
        }
        serializer.endTag("", tagName);
    }
}
