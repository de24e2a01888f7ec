/*
 * Gathers device, firmware, SIM, user and display details in the constructor and serializes them
 * on demand as a "Deviceinfo" XML document. The constructor stores each value in a field, and
 * toXmlString writes them in a fixed element order. That order includes a ProfileList built from
 * /system/etc/kies/ and from the folder in front of "DeviceInfo" in the given path, and a
 * ConnectModes list chosen by guest state, device-owner state and installed packages. writeElement
 * and writeAttributeElement write to the serializer field, so they only work inside toXmlString
 * after it has set that field up. The SIM slot count and the package lookups are queried again at
 * serialization time; every other value is fixed when the object is built.
 */
package com.evrevo.xml;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Xml;

import com.samsung.android.telephony.MultiSimManager;
import com.evrevo.NpsLogger;
import com.evrevo.backup.ContactDataHelper;
import com.evrevo.smlModelDefine;
import com.evrevo.smlNpsService;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class DeviceInfoXmlWriter {

    /**
     * Replaced by a new serializer on every toXmlString call, so repeated calls do not share
     * output state.
     */
    private XmlSerializer serializer;
    private String sourcePath = "";
    private String usbVersion = "";
    private String modelName = "";
    private String displayName = "";
    private String userFriendlyName = "";
    private String baseModel = "";
    private String platform = "";
    private String platformVersion = "";
    private String asyncPims = "";
    private String asyncPimsVersion = "";
    private String nmemoForceRestore = "";
    private String samsungNoteForceRestore = "";
    private String encBackupVersion = "";
    private String version = "";
    private String hiddenVersion = "";
    private String mnc = "";
    private String mcc = "";
    private String productCode = "";
    private String serialNumber = "";
    private String imei = "";
    private String phoneNumber = "";
    private String secondPhoneNumber = "";
    private String security = "";
    private String limit = "";
    private String uniqueNumber = "";
    private String appInstallAgreement = "";
    private String profilePhoneNumber = "";
    private String deviceInfoDir = "";
    private int screenWidth;
    private int screenHeight;
    private long userId; 
    private int userModeValue;
    private String productLineup = "";
    private String userName = "";
    /**
     * Only files in deviceInfoDir whose names match one of these exactly are listed as Profile
     * entries; any other file there is ignored.
     */
    private String profileFileNames[] = { "hk.xml", "BackupRestore.xml",
            "ServiceInfo.xml" };
    private Context context;
    /**
     * Either array stays null when its directory does not exist or cannot be listed, and
     * toXmlString checks for null before iterating.
     */
    private File[] kiesProfileFilesArray;
    private File[] deviceInfoFiles;
    private boolean guestUser; 
    private boolean deviceOwner = false;

    public DeviceInfoXmlWriter(Context c, String path) {
        NpsLogger.log(2, "smlMakeDeviceInfo");
        
       sourcePath = path;
        context = c;
        // Example: path "/sdcard/backup/DeviceInfo.xml" gives deviceInfoDir "/sdcard/backup/". A
        // path that begins with "DeviceInfo" yields an empty prefix, so deviceInfoFiles stays
        // null. The path must not be null.
        if (sourcePath.contains("DeviceInfo")) {
            deviceInfoDir = sourcePath.substring(0,
                    sourcePath.indexOf("DeviceInfo"));
            if (!TextUtils.isEmpty(deviceInfoDir)) 
                deviceInfoFiles = new File(deviceInfoDir).listFiles();
        }
       
        usbVersion = smlModelDefine.getBcdUsb();
        if (!TextUtils.isEmpty(usbVersion)) {
            // Only the first two characters decide the result: "0300" gives "3.0", while "0210" or
            // any other non-empty value of at least two characters gives "2.0".
            if ("03".equals(usbVersion.substring(0, 2))) {
                usbVersion = "3.0";
            } else {
                usbVersion = "2.0";
            }
        } else {
            usbVersion = "2.0";
        }
            
        modelName = smlModelDefine.getModelName();
        displayName = ""; 
        userFriendlyName = smlModelDefine.getDeviceName(c);
        
        // The comparison is exact and case-sensitive, so only the string "TRUE" selects the first
        // base model.
        if ("TRUE".equals(smlModelDefine.getSomMode())) { 
            baseModel = "SM-N900";
        } else {
            baseModel = "GT-I9300";
        }
        platform = "Android";
        platformVersion = Build.VERSION.RELEASE;
        if (TextUtils.isEmpty(platformVersion))
            platformVersion = "";
        // Fixed capability values, written inside the Support element.
        asyncPims = "encryption";
        asyncPimsVersion = "1.0";
        nmemoForceRestore = "FALSE";
        samsungNoteForceRestore = "TRUE";
        encBackupVersion = "1.0";
        appInstallAgreement = "TRUE"; 
        
        String pda = smlModelDefine.getPdaVersion();
        String sw = smlModelDefine.getPhoneVersion();
        // On these devices the PDA version also fills the third (phone) slot of the version
        // strings.
        if (smlModelDefine.isNetworkUnsupported(c))
            sw = pda;
        String csc = smlModelDefine.getCscVersion();
        // Version is PDA/CSC/phone/PDA, e.g. pda "A", csc "B", sw "C" gives "A/B/C/A". Without a
        // CSC, the PDA value fills the CSC slot: "A/A/C/A". The "_B2BF" suffix is stripped only
        // when a CSC exists and only from strings that also contain "T230NW".
        if (!TextUtils.isEmpty(csc)) {
            if (pda.contains("T230NW") && pda.contains("_B2BF")) {
                pda = pda.replace("_B2BF", "");
            }
            if (csc.contains("T230NW") && csc.contains("_B2BF")) {
                csc = csc.replace("_B2BF", "");
            }
            if (sw.contains("T230NW") && sw.contains("_B2BF")) {
                sw = sw.replace("_B2BF", "");
            }
            version = pda + "/" + csc + "/" + sw + "/" + pda;
            hiddenVersion = pda + "/" + csc + "/" + sw + "/" + pda;
        } else {
            version = pda + "/" + pda + "/" + sw + "/" + pda;
            hiddenVersion = pda + "/" + pda + "/" + sw + "/" + pda;
        }
        
        // The operator code is split into a three-digit MCC and the remaining MNC, e.g. "310260"
        // gives mcc "310" and mnc "260". A non-empty value must have at least three characters.
        String temp = smlModelDefine.getNetworkOperator(c);
        if (!TextUtils.isEmpty(temp)) {
            mcc = temp.substring(0,3);
            mnc = temp.substring(3,temp.length());
        }
        
        if(TextUtils.isEmpty(mcc))	mcc = "";
        if(TextUtils.isEmpty(mnc))	mnc = "";
        
        productCode = smlModelDefine.getProductCode(c);
        serialNumber = smlModelDefine.getSerialNumber();
        imei = smlModelDefine.getImei(c);
        phoneNumber = smlModelDefine.getPhoneNumber(c);
        // toXmlString repeats this slot check before writing the second number, so both checks
        // must agree for the element to carry a value.
        if (MultiSimManager.getSimSlotCount() > 1) {
            secondPhoneNumber = smlModelDefine.getSecondPhoneNumber(c);
        }
        security = "";
        limit = smlModelDefine.getPhoneLockStatus(c);
        uniqueNumber = smlModelDefine.getUniqueNumber();
        profilePhoneNumber = ContactDataHelper.getPhoneNumberFromProfile(c);
        kiesProfileFilesArray = new File("/system/etc/kies/").listFiles();
        // User ID 0 is reported as "Owner" and any other ID as "Guest". Guests lose several
        // ConnectModes entries, including BackupRestore, Playlist, Message, StoryAlbum and
        // FirmwareUpdate.
        userModeValue = smlModelDefine.getMyUserId();
        if (userModeValue != 0) {
            guestUser = true;
        } else {
            guestUser = false;
        }
        // userId is the user's serial number and is written as the ID element. userModeValue, the
        // user ID, is what selects the name and the guest flag.
        userId = smlModelDefine.getUserSerialNumber(c);
        userName = smlModelDefine.getUserName(c, userModeValue);
        DisplayMetrics deviceDisplay = smlModelDefine.getDisplayMetrics(c);
        screenWidth = deviceDisplay.widthPixels;
        screenHeight = deviceDisplay.heightPixels;
        productLineup = "ReadFromMTP";

        // Only the exact value "0" clears the flag. Any other value counts as device owner, which
        // reduces ConnectModes to at most FirmwareUpdate.
        if ("0".equals(SystemProperties.get("dev.kies.deviceowner"))) {
            deviceOwner = false;
            NpsLogger.log(2, "smlDeviceInfo, DeviceOwner is False");
        } else {
            deviceOwner = true;
            NpsLogger.log(2, "smlDeviceInfo, DeviceOwner is True");
        }
        
    }

    /**
     * Returns the full document, or "" if the serializer throws IllegalArgumentException,
     * IllegalStateException or IOException at any point. This includes failures propagated from
     * writeElement and writeAttributeElement.
     */
    public String toXmlString() {
        NpsLogger.log(2, "smlDeviceInfo");
        StringWriter writer = new StringWriter();
        serializer = Xml.newSerializer();
        String result = "";
 
        try {
            serializer.setOutput(writer);
            // Passing true writes standalone="yes" into the XML declaration.
            serializer.startDocument("UTF-8", true);
            serializer.setFeature(
                    "http://xmlpull.org/v1/doc/features.html#indent-output",
                    true);
            
            serializer.startTag("", "Deviceinfo");

            writeElement("VersionCode", "2.0", false);
            writeElement("USBVersion", usbVersion, false);
            writeElement("ModelName",modelName, false);
            writeElement("DisplayName", displayName, false);
            // This is the only element written with per-character fallback, so an unencodable
            // character in the user-chosen name becomes "_" instead of discarding the whole
            // document. The element is omitted entirely when the name is empty.
            if (!TextUtils.isEmpty(userFriendlyName)) {  
                writeElement("UserFriendlyDisplayName", userFriendlyName,
                        true);
            }
            writeElement("BaseModel", baseModel, false);
            writeElement("Platform", platform, false);
            writeElement("PlatformVersion", platformVersion, false);

            serializer.startTag("", "Support");
            writeElement("AsyncPims", asyncPims, false);
            writeElement("AsyncPimsVersion", asyncPimsVersion, false);
            writeElement("NMemoForceRestore", nmemoForceRestore, false);
            writeElement("SamsungNoteForceRestore", samsungNoteForceRestore,
                    false);
            writeElement("EncBackupVersion", encBackupVersion, false);
            writeElement("AppInstallAgreement", appInstallAgreement, false);
            serializer.endTag("", "Support");

            writeElement("Version", version, false);
            writeElement("HiddenVersion", hiddenVersion, false);
            writeElement("MNC", mnc, false);
            writeElement("MCC", mcc, false);
            writeElement("ProductCode", productCode, false);
            writeElement("SerialNumber", serialNumber, false);
            writeElement("IMEI", imei, false);
            writeElement("PhoneNumber", phoneNumber, false);
            // On multi-SIM devices a second sibling named PhoneNumber follows the first, so
            // readers must expect the tag to repeat.
            if (MultiSimManager.getSimSlotCount() > 1) {
                writeElement("PhoneNumber", secondPhoneNumber, false);
            }
            writeElement("Security", security, false);
            writeElement("Limit", limit, false);
            writeElement("UniqueNumber", uniqueNumber, false);
            // The element is always present, and both branches keep a null profile number from
            // reaching serializer.text.
            if (!TextUtils.isEmpty(profilePhoneNumber)) {
                writeElement("ProfilePhoneNumber", profilePhoneNumber, false);
            } else {
                writeElement("ProfilePhoneNumber", "", false);
            }
 
            serializer.startTag("", "ProfileList");
 
            // Profiles are written in three groups: every file from the kies directory except
            // Kies_Default_Feature.xml, then the matching deviceInfoFiles, then DeviceInfo.xml,
            // which is always last. Within each group the order follows listFiles.
            if (kiesProfileFilesArray != null) {
                for (int i = 0; i < kiesProfileFilesArray.length; i++) {
                    if (!"Kies_Default_Feature.xml".equals(kiesProfileFilesArray[i].getName())) {
                        writeElement("Profile", kiesProfileFilesArray[i].getName(), false);
                    }
                } 
            } 
            
            if (deviceInfoFiles != null) {
                for (int i = 0; i < deviceInfoFiles.length; i++) {
                    for (int j = 0; j < profileFileNames.length; j++) {
                        if (profileFileNames[j].equals(deviceInfoFiles[i]
                                .getName())) {
                            writeElement("Profile", deviceInfoFiles[i].getName(), false);
                            // Stops at the first matching name, so each file yields at most one
                            // Profile entry.
                            break;
                        }
                    }
                }
            } 

            writeElement("Profile", "DeviceInfo.xml", false);
            serializer.endTag("", "ProfileList");
 
            serializer.startTag("", "User");
            if (!guestUser) {
                writeElement("Desc", "Owner", false);
            } else {
                writeElement("Desc", "Guest", false);
            }
            writeElement("ID", String.valueOf(userId), false);
            writeElement("Name", userName, false);
            serializer.endTag("", "User");

            serializer.startTag("", "Display");
            writeElement("Width", String.valueOf(screenWidth), false);
            writeElement("Height", String.valueOf(screenHeight), false);
            serializer.endTag("", "Display");
            writeElement("ProductLineup", productLineup, false);

            serializer.startTag("", "ConnectModes");

            // The device-owner flag (or a HomeSync lineup) suppresses every entry in this block,
            // leaving only the FirmwareUpdate check below.
            if (!"HomeSync".equals(productLineup) && !deviceOwner) {
                writeAttributeElement("FileManagement", "value", "USB;WIFI");
                writeAttributeElement("Photo", "value", "USB;WIFI");
                writeAttributeElement("Music", "value", "USB;WIFI");
                writeAttributeElement("Video", "value", "USB;WIFI");
                writeAttributeElement("Phonebook", "value", "USB;WIFI");
                writeAttributeElement("Splanner", "value", "USB;WIFI");
 
                if (!guestUser) { 
    			// Message is skipped for sales code "KDI", and also when its package is missing or
    			// disabled.
    			if (!"KDI".equals(smlModelDefine.getSalesCode())) {
                    PackageInfo messageInfo = smlNpsService.getPackageInfoSafe(context,
                            smlModelDefine.getMessagePackageName());
                    if (messageInfo != null && messageInfo.applicationInfo.enabled)
    					writeAttributeElement("Message", "value", "USB;WIFI");
                    }
                    // Despite the indentation, this check sits outside the KDI condition and only
                    // requires a non-guest user. StoryAlbum is offered over USB only, and not when
                    // the app's versionCode is 3.
                    PackageInfo episodesInfo = smlNpsService.getPackageInfoSafe(context,
                            "com.samsung.android.app.episodes");
                    if (episodesInfo != null && episodesInfo.applicationInfo.enabled && episodesInfo.versionCode != 3) {
                        writeAttributeElement("StoryAlbum", "value", "USB");
                    }
                }

                PackageInfo snote = smlNpsService.getPackageInfoSafe(context,
                        "com.sec.android.provider.snote");
                PackageInfo smemo = smlNpsService.getPackageInfoSafe(context,
                        "com.sec.android.widgetapp.diotek.smemo");
                PackageInfo tmemo = smlNpsService.getPackageInfoSafe(context,
                        "com.sec.android.app.memo");
                // At most one memo entry is written, chosen by priority. For example, snote, smemo
                // and tmemo all installed gives only SMemo2. Unlike SNote3 below, these checks
                // ignore whether the package is enabled.
                if (snote != null && smemo != null) {
                    writeAttributeElement("SMemo2", "value", "USB;WIFI");
                } else if (snote != null && tmemo != null) {
                    writeAttributeElement("TMemo2", "value", "USB;WIFI");
                } else if (smemo != null) {
                    writeAttributeElement("SMemo", "value", "USB;WIFI");
                } else if (tmemo != null) {
                    writeAttributeElement("Memo", "value", "USB;WIFI");
                } else if (snote != null) {
                    writeAttributeElement("SNote", "value", "USB;WIFI");
                }
                PackageInfo snote3 = smlNpsService.getPackageInfoSafe(context,
                        "com.samsung.android.snote");
                if (snote3 != null && snote3.applicationInfo.enabled) {
                    writeAttributeElement("SNote3", "value", "USB;WIFI");
                }
 
                if (!guestUser) {
                    writeAttributeElement("BackupRestore", "value", "USB;WIFI");
                    writeAttributeElement("Playlist", "value", "USB;WIFI"); 
                }
            }

            // Written for every non-guest user, regardless of the device-owner flag or the product
            // lineup.
            if (!guestUser) {
                writeAttributeElement("FirmwareUpdate", "value", "USB;WIFI");
            }
 
            serializer.endTag("", "ConnectModes");
 
            serializer.endTag("", "Deviceinfo");

            serializer.endDocument();
            // result is assigned only after endDocument succeeds, so a partly written document is
            // never returned.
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
     * When isProfileName is true, each character (a surrogate pair counting as one) is written
     * separately, and one that the
     * serializer rejects with IllegalArgumentException is replaced by "_". Other failures
     * propagate, and toXmlString then returns "".
     */
    private void writeElement(String tag, String value, boolean isProfileName)
            throws IOException {
        serializer.startTag("", tag);

        if (isProfileName) {
            char[] elementChar = value.toCharArray();
            for (int j = 0; j < elementChar.length; j++) {
                // n is 2 only when a high surrogate is directly followed by a low one. A lone
                // surrogate goes alone to the serializer and may be rejected, which turns it into
                // "_".
                int n = (Character.isHighSurrogate(elementChar[j]) && j + 1 < elementChar.length
                        && Character.isLowSurrogate(elementChar[j + 1])) ? 2 : 1;
                try {
                    serializer.text(elementChar, j, n);
                } catch (IllegalArgumentException e) {
                    NpsLogger.log(2, "skip invalid character " +  elementChar[j] + " !!!!");
                    serializer.text("_"); 
                }
                // Skips the low surrogate of a pair; the loop's j++ moves past the first char.
                // Example: "a😀" is [a, high, low]: j=0 writes "a", j=1 writes both halves, then j
                // becomes 3 and the loop ends.
                j += n - 1;
            }
        } else {
            serializer.text(value);
        }
       
        serializer.endTag("", tag);
    }

    /**
     * Writes an empty element carrying one attribute, e.g. <Photo value="USB;WIFI" />. The
     * attribute is set directly after startTag because the serializer accepts attributes only
     * before any content of the element.
     */
    private void writeAttributeElement(String tag, String Attribute,
            String Value) throws IOException {
        serializer.startTag("", tag);
        serializer.attribute("", Attribute, Value);
        serializer.endTag("", tag);
    } 
}
