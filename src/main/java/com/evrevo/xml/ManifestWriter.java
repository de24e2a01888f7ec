/*
 * Builds XML manifest strings from values captured when the object is constructed. The category
 * picks a row of the inherited appTable, which supplies the target and the tag of the app to
 * check, and also fixes the encryption level. createManifest writes creation info, device info
 * and, when the check passes, an Enc_Info block. createEncManifest writes a document with only a
 * fixed level, so it works even after the no-argument constructor. Both methods make a new
 * serializer, store it in the shared field that writeElement uses, and return the collected text.
 */
package com.evrevo.xml;

import android.content.Context;
import android.text.TextUtils;
import android.util.Xml;

import com.evrevo.NpsLogger;
import com.evrevo.smlModelDefine;

import java.io.IOException;
import java.io.StringWriter;
import java.sql.Date;
import java.text.SimpleDateFormat;

import org.xmlpull.v1.XmlSerializer;

public class ManifestWriter implements BackupAppTable {

    private String version;
    private String deviceName;
    private String size;
    private String platformVersion;
    private String buildVersion;
    private String hashKey;
    private String encLevel;
    private String target;
    private String date;
    /**
     * Replaced at the start of each create call and read by writeElement, so calls on one instance
     * must not overlap.
     */
    private XmlSerializer serializer;

    private Context context;
    private int category;

    public ManifestWriter() {

    }

    /**
     * Every value is read once here, so later createManifest calls repeat the same values. The
     * category must be a valid row index of appTable, or this constructor throws. Category 0 gives
     * level "2" and category 1 gives level "3". Any other category gives an empty level, and that
     * turns off the Enc_Info block.
     */
    public ManifestWriter(Context mContext, int category, long filesize) {
        this.context = mContext;
        this.category = category;
        this.version = "1.0";
        deviceName = smlModelDefine.getDeviceName(mContext);
        size = Long.toString(filesize);

        platformVersion = smlModelDefine.getAndroidVersion();
        buildVersion = smlModelDefine.getPdaVersion();

        this.hashKey = smlModelDefine.getMd5Base64();
        if (category == 0) {
            encLevel = "2";
        } else if (category == 1) {
            encLevel = "3";
        } else {
            encLevel = "";
        }

        long now = System.currentTimeMillis();
        // Formatted in the default time zone and locale at construction time, not when the XML is
        // written.
        date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(now));
        // Column 11 of the category's row becomes the target element; column 1 is read later in
        // createManifest.
        this.target = appTable[category][11];
    }

    /**
     * Uses none of the constructor's fields. Its only element holds the constant level "high", not
     * the numeric encLevel.
     */
    public String createEncManifest() {
        NpsLogger.log(2, "smlEncManifest");
        StringWriter writer = new StringWriter();
        serializer = Xml.newSerializer();
        String result = "";
        try {
            serializer.setOutput(writer);
            serializer.startDocument("UTF-8", true);
            serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
            serializer.startTag("", "SamsungBnR_Manifest");
            writeElement("Enc_level", "high", false);
            serializer.endTag("", "SamsungBnR_Manifest");
            serializer.endDocument();
            // Set only after endDocument succeeds, so any caught exception makes the method return
            // an empty string instead of partial XML.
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

    public String createManifest() {
        NpsLogger.log(2, "makeManifest");
        StringWriter writer = new StringWriter();
        serializer = Xml.newSerializer();
        String result = "";
        try {
            serializer.setOutput(writer);
            serializer.startDocument("UTF-8", true);
            serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
            serializer.startTag("", "SamsungBnR_Manifest");

            serializer.startTag("", "Creation_Info");
            writeElement("xml_VER", version, false);
            writeElement("date", date, false);
            writeElement("size", size, false);
            serializer.endTag("", "Creation_Info");

            serializer.startTag("", "Device_Info");
            writeElement("name", deviceName, false);
            writeElement("platform_VER", platformVersion, false);
            writeElement("build_VER", buildVersion, false);
            serializer.endTag("", "Device_Info");

            // Example: category 1 needs getPackageVersionCode for the tag in column 1 of its row to
            // be at least 3. A lower level leaves out hk and target entirely.
            if (!TextUtils.isEmpty(encLevel)) {
                // For category 0 the installed version code must be at least 2. For other
                // categories encLevel is empty, so getPackageVersionCode is never called.
                // Integer.parseInt only ever sees "2" or "3" here.
                String apptag = appTable[category][1];
                if (smlModelDefine.getPackageVersionCode(context, apptag) >= Integer.parseInt(encLevel)) {
                    serializer.startTag("", "Enc_Info");
                    writeElement("hk", hashKey, false);
                    writeElement("target", target, false);
                    serializer.endTag("", "Enc_Info");
                }
            }
            serializer.endTag("", "SamsungBnR_Manifest");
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
        // With isEncoding true, characters are written one at a time and each one the serializer
        // rejects becomes "_", so the value is kept instead of aborting the document. Every caller
        // here passes false, so the whole value goes through a single text call.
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
