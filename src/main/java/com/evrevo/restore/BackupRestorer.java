/*
 * Converts two binary bulk backup files in one directory into JSON arrays: SMSBulk.bin becomes
 * sms_restore.json and MMSBulk.bin becomes mms_restore.json. Each backup file is a sequence of
 * records, and each record is a run of 4-byte tags, each followed by its own payload and closed by
 * an end tag plus a state byte, where 3 marks the last record. The parsers fill one MmsPduState or
 * MmsSettings per record and pass it to addSmsEntry or addMmsEntry, which map its fields onto
 * named JSON columns. MMS records also get ADDRESS, PART, DataValue and optional GROUP_ADDR
 * arrays. The public convert methods report success through instance flags that the parsers clear
 * when they catch an error.
 */
package com.evrevo.restore;

import android.annotation.SuppressLint;
import android.util.Base64;
import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class BackupRestorer
  implements BulkMessageConverter
{
  /**
   * Static, so it is shared by every instance; each constructor call overwrites it, and
   * addMmsEntry sets it when it is still null.
   */
  private static String basePath = null;
  /**
   * Holds the most recent 4-byte tag read in the MMS loop.
   */
  private int header;
  /**
   * Holds the byte that follows each MMS end-of-record tag; the MMS loop keeps reading records
   * while it is not 3. It starts at 2 so that the first record is read.
   */
  private byte state = 2;
  /**
   * Running count of MMS bytes consumed; each read adds its width (4 for an int, 1 for a byte, 2
   * for a char, plus payload lengths).
   */
  private long bytesRead = 0L;
  private String logTag = "FORMATCHANGER";
  /**
   * Each success flag is set to true at the start of its convert call and set to false by any
   * failure that the parser catches, so its value at return gives that call's result.
   */
  private boolean smsSuccess = true;
  private boolean mmsSuccess = true;
  
  /**
   * Stores the backup directory in the shared static basePath. The convert methods append file
   * names to it directly, so it needs a trailing separator.
   */
  public BackupRestorer(String directoryName)
  {
    basePath = directoryName;
  }
  
  /**
   * Opens SMSBulk.bin under basePath and lets writeSmsJson parse it. writeSmsJson catches its own
   * errors and clears smsSuccess, so the only failure handled here is a missing file.
   */
  @Override
  public boolean convertSmsBulk()
  {
    DataInputStream Din = null;
    InputStream Fin = null;
    
    Log.e(logTag, "path of file = " + basePath);
    smsSuccess = true;
    try
    {
      // Plain string concatenation, unlike the File(path, name) calls elsewhere, so basePath must
      // end with a separator for this file to be found.
      Fin = new FileInputStream(basePath + "SMSBulk.bin");
      Din = new DataInputStream(Fin);
      
      writeSmsJson(Din, basePath);
    }
    catch (FileNotFoundException e)
    {
      e.printStackTrace();
      smsSuccess = false;
    }
    finally
    {
      // Closing the DataInputStream also closes Fin, and closing an already closed FileInputStream
      // again has no effect, so doing both is harmless.
      if (Din != null) {
        try
        {
          Din.close();
        }
        catch (IOException e)
        {
          e.printStackTrace();
        }
      }
      if (Fin != null) {
        try
        {
          Fin.close();
        }
        catch (IOException e)
        {
          e.printStackTrace();
        }
      }
    }
    return smsSuccess;
  }
  
  /**
   * The MMS counterpart of convertSmsBulk: it opens MMSBulk.bin, hands it to writeMmsJson and
   * returns mmsSuccess as that parser left it.
   */
  @Override
  public boolean convertMmsBulk()
  {
    DataInputStream Din = null;
    InputStream Fin = null;
    
    mmsSuccess = true;
    Log.e(logTag, "path of file = " + basePath);
    try
    {
      Fin = new FileInputStream(basePath + "MMSBulk.bin");
      Din = new DataInputStream(Fin);
      
      writeMmsJson(Din, basePath);
    }
    catch (FileNotFoundException e)
    {
      e.printStackTrace();
      mmsSuccess = false;
    }
    finally
    {
      if (Din != null) {
        try
        {
          Din.close();
        }
        catch (IOException e)
        {
          e.printStackTrace();
        }
      }
      if (Fin != null) {
        try
        {
          Fin.close();
        }
        catch (IOException e)
        {
          e.printStackTrace();
        }
      }
    }
    return mmsSuccess;
  }
  
  /**
   * Reads MMS records until the state byte after an end tag equals 3, decoding each tagged field
   * into a fresh MmsSettings. After each record it derives the uri list and the per-part text,
   * then adds a JSON entry when the record passes the filter. The whole array is written once at
   * the end, so an error partway through leaves no entries on disk and clears mmsSuccess.
   */
  private void writeMmsJson(DataInputStream input, String path)
  {
    JSONArray entryMultimediaSet = new JSONArray();
    // activeCount is static on MmsSettings, so it is reset here for each run.
    MmsSettings.activeCount = 0;
    new StringWriter();
    try
    {
      // Opening a FileOutputStream creates or truncates mms_restore.json. If parsing later throws,
      // the file is left empty rather than holding a previous run's output.
      File pathFile = new File(path, "mms_restore.json");
      pathFile.createNewFile();
      FileOutputStream os = new FileOutputStream(pathFile);
      new DataOutputStream(os);
      os.close();
      // Message id counter; it advances only when a record is actually added, so ids stay
      // consecutive (1, 2, 3...) even when records are filtered out.
      int i = 1;
      while (state != 3)
      {
        Log.d("Sobex_MMS_Restore", "More MMS present. Extracting details.");
        String pathStringWriter = null;
        MmsSettings params = new MmsSettings();
        boolean t = true;
        String[] lBodyString = null;
        JSONObject extract = new JSONObject();
        
        // Each message is a sequence of tagged fields ending with the end-of-record tag
        while (t)
        {
          header = input.readInt();
          Log.d("Sobex_MMS_Restore", "Next Header = " + Integer.toHexString(header));
          bytesRead += 4L;
          switch (header)
          {
          // Body text block. After one ignored int and a count, each entry has a length that
          // includes two 2-byte chars, which are read and dropped. For example, a length of 9
          // gives 4 bytes of chars and 5 bytes of text.
          case -2130705898: 
          {
            input.readInt();
            bytesRead += 4L;
            int readInt2 = input.readInt();
            lBodyString = new String[readInt2];
            bytesRead += 4L;
            for (int i2 = 0; i2 < readInt2; i2++)
            {
              int readInt3 = input.readInt();
              bytesRead += 4L;
              
              input.readChar();
              bytesRead += 2L;
              
              input.readChar();
              bytesRead += 2L;
              
              byte[] readTemp = new byte[readInt3 - 2 - 2];
              if (input.read(readTemp) < 0)
              {
                Log.d(logTag, "File Read Fail");
              }
              else
              {
                bytesRead += readInt3 - 2 - 2;
                lBodyString[i2] = new String(readTemp);
              }
            }
            break;
          }
          // This string is later given to every part whose type contains smil.
          case -2130705888: 
            pathStringWriter = readString(input, false);
            break;
          case -2130701814: 
            params.title = readString(input, false);
            break;
          case -2130640383: 
          {
            // The stored length includes a 2-byte prefix that is skipped. The 6 bytes counted
            // cover the 4-byte length and that prefix, and the rest is read as the trimmed
            // address.
            int readInt = input.readInt() - 2;
            input.skipBytes(2);
            
            bytesRead += 6L;
            byte[] byteADDBufferInt = new byte[readInt];
            if (input.read(byteADDBufferInt) < 0)
            {
              Log.d(logTag, "msg id File read fail !");
            }
            else
            {
              params.address = new String(byteADDBufferInt).trim();
              bytesRead += readInt;
            }
            break;
          }
          // Unlike readString, this length has no prefix to skip; all readInt bytes are text.
          case -2130640381: 
          {
            int readInt = input.readInt();
            bytesRead += 4L;
            byte[] buffer = new byte[readInt];
            if (input.read(buffer) < 0)
            {
              Log.d(logTag, "File read fail !");
            }
            else
            {
              params.textContent = new String(buffer);
              bytesRead += readInt;
            }
            break;
          }
          case -2130640380: 
            // The true flag makes readString drop a 2-byte prefix counted inside the length.
            params.subject = readString(input, true);
            break;
          case -2130640379: 
            params.contentLocation = new String();
            params.contentLocation = readString(input, true);
            break;
          case -2130640378: 
            params.contentType = new String();
            params.contentType = readString(input, true);
            break;
          case -2130636543: 
            // The ';'-separated lists below are parallel: index j in each describes the same part
            // as textParts[j], and buildParts and buildDataParts index them together.
            params.partBodies = readString(input, true).split(";");
            break;
          case -2130636542: 
            params.textParts = readString(input, true).split(";");
            break;
          case -2130636286: 
            params.partTypes = readString(input, true).split(";");
            break;
          case -2130636285: 
            params.attachmentTypes = readString(input, true).split(";");
            break;
          case -2130636281: 
            params.attachmentNames = readString(input, true).split(";");
            break;
          case -2130636272: 
            params.attachmentPaths = readString(input, true).split(";");
            break;
          // Tag whose single payload byte is skipped unread.
          case -2130574847: 
            input.skipBytes(1);
            break;
          case -2130574836: 
            params.threadCount = input.readByte();
            bytesRead += 1L;
            break;
          case -2130574835: 
            // The byte is shifted by 128: 0 becomes 128 and 1 becomes 129, while -1 becomes 129
            // instead of 127. addMmsEntry then writes rr as 128 only for 0 or 128.
            params.rowCount = input.readByte();
            if (-1 == params.rowCount) {
              params.rowCount = 129;
            } else {
              params.rowCount += 128;
            }
            bytesRead += 1L;
            break;
          case -2130574834: 
            // Only 0 and 1 are remapped, to 128 and 129; other bytes stay as read. addMmsEntry
            // writes d_rpt as 128 for 0 or 128 and as 129 otherwise.
            params.offsetY = input.readByte();
            if (params.offsetY == 0) {
              params.offsetY = 128;
            } else if (params.offsetY == 1) {
              params.offsetY = 129;
            }
            bytesRead += 1L;
            break;
          case -2130574833: 
          {
            // Indexes the static spamTypeNames table with 0 to 4; any other byte, including
            // negative ones, falls back to entry 0.
            byte readbyte2 = input.readByte();
            if ((readbyte2 >= 0) && (readbyte2 <= 4)) {
              params.body = MmsSettings.spamTypeNames[readbyte2];
            } else {
              params.body = MmsSettings.spamTypeNames[0];
            }
            bytesRead += 1L;
            break;
          }
          case -2130574832: 
            // Values up to 3 are shifted by 127, so 1, 2 and 3 become 128, 129 and 130. Zero
            // becomes 127 and negative bytes stay below 128; addMmsEntry writes pri 132 for all of
            // those.
            params.columnIndex = input.readByte();
            bytesRead += 1L;
            if (params.columnIndex <= 3) {
              params.columnIndex += 127;
            }
            break;
          case -2130574824: 
            input.readByte();
            bytesRead += 1L;
            break;
          case -2130574591: 
            params.priority = input.readByte();
            bytesRead += 1L;
            break;
          case -2130574590: 
            // Masking with 0xFF makes the byte unsigned (0 to 255), so a stored 0x84 becomes 132
            // rather than -124. addMmsEntry compares it with 128 and 132.
            params.selectedRow = (input.readByte() & 0xFF);
            bytesRead += 1L;
            break;
          case -2130574588: 
            params.maxCount = input.readByte();
            bytesRead += 1L;
            break;
          case -2130574587: 
            params.offsetX = input.readByte();
            bytesRead += 1L;
            break;
          case -2130574586: 
            params.flags = input.readByte();
            bytesRead += 1L;
            break;
          // End of record: the next byte becomes state, and 3 stops the outer loop after this
          // record is finished.
          case -2130542844: 
            state = input.readByte();
            bytesRead += 1L;
            t = false;
            break;
          case -2130181630: 
            // The raw value is folded to 1 to 4 (1→1, 8→2, 4→3, anything else→4). addMmsEntry uses
            // the result as an index into MmsSettings.typeFlags.
            params.partCount = input.readInt();
            switch (params.partCount)
            {
            case 1: 
              params.partCount = 1;
              break;
            case 4: 
              params.partCount = 3;
              break;
            case 8: 
              params.partCount = 2;
              break;
            default: 
              params.partCount = 4;
            }
            bytesRead += 4L;
            break;
          case -2130181623: 
            params.messageType = input.readInt();
            bytesRead += 4L;
            break;
          // Setting boxFilter marks that dateTo was present, which lets addMmsEntry compare it
          // with the current time.
          case -2130181616: 
            params.dateTo = input.readInt();
            params.boxFilter = 1;
            bytesRead += 4L;
            break;
          case -2130181612: 
            // Written to a static field on MmsSettings, not to this record's params.
            MmsSettings.cacheLimit = input.readInt();
            bytesRead += 4L;
            break;
          case -2130181376: 
            params.recordCount = input.readInt();
            bytesRead += 4L;
            break;
          case -2130181374: 
            params.selectedIndex = input.readInt();
            bytesRead += 4L;
            break;
          case -2130181373: 
            params.sizeLimit = input.readInt();
            bytesRead += 4L;
            break;
          case -2130181370: 
            params.dateFrom = input.readInt();
            bytesRead += 4L;
            break;
          // An unknown tag is only logged; no payload is skipped, so the next four bytes are read
          // as the following tag.
          default: 
            Log.d("Sobex_MMS_Restore", "Unrecognized header : " + header);
          }
        }
        // Picks the list to split on commas. contentLocation is used only when both lists exist
        // and partCount is 1; otherwise contentType is preferred, and contentLocation is the last
        // fallback.
        if ((params.contentLocation != null) && (params.contentType != null) && (params.partCount == 1)) {
          params.uriList = params.contentLocation.toString().split(",");
        } else if (params.contentType != null) {
          params.uriList = params.contentType.toString().split(",");
        } else if (params.contentLocation != null) {
          params.uriList = params.contentLocation.toString().split(",");
        }
        // Builds per-part text parallel to textParts. text/plain parts take body strings in order,
        // smil parts take pathStringWriter, and other parts get null. For example, [smil,
        // text/plain, image/jpeg, text/plain] with two bodies gives [path, body0, null, body1]; a
        // text/plain part with no body left gets null.
        if (params.textParts != null)
        {
          params.contentTypes = new String[params.textParts.length];
          int lTextIndex = 0;
          for (int j = 0; j < params.textParts.length; j++) {
            if ((params.textParts != null) && (params.contentTypes != null) && (params.textParts[j].contains("text/plain")) && (lBodyString != null)) {
              if (lTextIndex < lBodyString.length)
              {
                params.contentTypes[j] = lBodyString[lTextIndex];
                lTextIndex++;
              }
              else
              {
                params.contentTypes[j] = null;
                Log.d("TIZEN_CASE", "Special case for tizen data");
              }
            } else if ((params.textParts != null) && (params.contentTypes != null) && (params.textParts[j].contains("smil"))) {
              params.contentTypes[j] = pathStringWriter;
            } else {
              params.contentTypes[j] = null;
            }
          }
        }
        // A record is written only if priority is non-zero or selectedRow is neither 0 nor -1.
        if ((params.priority != 0) || ((params.selectedRow != 0) && (params.selectedRow != -1))) {
          addMmsEntry(params, extract, entryMultimediaSet, basePath, i++);
        }
      }
      writeJsonFile(entryMultimediaSet, "mms_restore.json", path);
    }
    catch (ArrayIndexOutOfBoundsException e)
    {
      e.printStackTrace();
      mmsSuccess = false;
      Log.d(logTag, "AIOB by lBodyString[] for tizen MMS backup format issue");
    }
    catch (JSONException e)
    {
      e.printStackTrace();
      mmsSuccess = false;
    }
    catch (IllegalArgumentException e)
    {
      e.printStackTrace();
      mmsSuccess = false;
    }
    catch (IllegalStateException e)
    {
      e.printStackTrace();
      mmsSuccess = false;
    }
    catch (IOException e)
    {
      e.printStackTrace();
      mmsSuccess = false;
    }
  }
  
  /**
   * Serialises the array and overwrites the named file under path. Before writing, each single
   * quote in the JSON text is replaced by a backslash and double quote, so a value containing ' is
   * read back with ".
   */
  public static void writeJsonFile(JSONArray entryMultimediaSet, String fileName, String path)
    throws IOException
  {
    FileWriter Fout = new FileWriter(new File(path, fileName));
    String outString = entryMultimediaSet.toString();
    // Through this step, buildParts' swap of " for ' in part text becomes an escaped quote: He
    // said "hi" is stored as He said 'hi' and written as He said \"hi\".
    if (outString != null && !outString.isEmpty() && outString.contains("'")) {
      outString = outString.replaceAll("'", "\\\\\"");
    }
    Fout.write(outString);
    Fout.flush();
    Fout.close();
  }
  
  /**
   * Maps one parsed MMS record onto a JSON object holding the MMS column values plus its ADDRESS,
   * PART, DataValue and optional GROUP_ADDR arrays, and appends it to entryMultimediaSet. The i
   * argument becomes _id here and also the message id in every address and part row. Most columns
   * are fixed strings, and the rest come from the byte and int fields read in writeMmsJson.
   */
  public static void addMmsEntry(MmsSettings params, JSONObject extract, JSONArray entryMultimediaSet, String pathMms, int i)
    throws JSONException
  {
    if (basePath == null) {
      basePath = pathMms;
    }
    // The null check must come before the typeFlags lookup. A record whose flag is 4 is dropped
    // without adding anything.
    if ((params == null) || (MmsSettings.typeFlags[params.partCount] == 4)) {
      return;
    }
    extract.put("_id", Integer.toString(i));
    extract.put("thread_id", Integer.toString(params.dateFrom));
    if (params.transactionId != null) {
      extract.put("thread_classification", params.transactionId);
    }
    // date comes from messageType and is written as read, while date_sent multiplies recordCount
    // by 1000L so that large values do not overflow an int.
    extract.put("date", Integer.toString(params.messageType));
    extract.put("date_sent", Long.toString(params.recordCount * 1000L));
    // Only flags 1, 8 and 2 set msg_box (to 1, 2 and 4); any other flag leaves the column out.
    if (MmsSettings.typeFlags[params.partCount] == 1) {
      extract.put("msg_box", "1");
    }
    if (MmsSettings.typeFlags[params.partCount] == 8) {
      extract.put("msg_box", "2");
    }
    if (MmsSettings.typeFlags[params.partCount] == 2) {
      extract.put("msg_box", "4");
    }
    if (params.threadCount == 0) {
      extract.put("read", "0");
    } else {
      extract.put("read", "1");
    }
    extract.put("m_id", params.address);
    // A subject that matches the Base64 pattern is decoded, but the decoded text is kept only if
    // it is pure ASCII. For example, "Test" fits the pattern and decodes to bytes 0x4D 0xEB 0x2D;
    // because 0xEB is not ASCII, the original "Test" is kept.
    if ((params.subject != null) && (params.subject.length() > 0))
    {
      String readt = params.subject;
      if (isBase64(readt)) {
        try
        {
          readt = new String(Base64.decode(readt, 0));
          if (!isAscii(readt)) {
            readt = params.subject;
          }
        }
        catch (IllegalArgumentException e)
        {
          e.printStackTrace();
          readt = params.subject;
        }
      }
      if (readt != null) {
        readt = readt.trim();
      }
      extract.put("sub", readt);
    }
    else
    {
      extract.put("sub", "");
    }
    extract.put("sub_cs", "106");
    if ((params.title != null) && (params.title.length() > 0)) {
      extract.put("ct_t", params.title.trim());
    }
    // exp is left out when selectedIndex is -1.
    if (params.selectedIndex != -1) {
      extract.put("exp", Integer.toString(params.selectedIndex));
    }
    if ((params.body != null) && (!params.body.isEmpty())) {
      extract.put("m_cls", params.body.toLowerCase());
    } else {
      extract.put("m_cls", "personal");
    }
    // Only 128 and 132 pass through as m_type; every other selectedRow is written as 0.
    if (params.selectedRow == 128) {
      extract.put("m_type", "128");
    } else if (params.selectedRow == 132) {
      extract.put("m_type", "132");
    } else {
      extract.put("m_type", "0");
    }
    if (params.columnIndex == 128) {
      extract.put("pri", "128");
    } else if (params.columnIndex == 129) {
      extract.put("pri", "129");
    } else if (params.columnIndex == 130) {
      extract.put("pri", "130");
    } else {
      extract.put("pri", "132");
    }
    // rowCount was shifted when read, so a stored byte 0 arrives here as 128 and becomes rr 128,
    // while a stored 1 becomes 129.
    if (params.rowCount == 0 || params.rowCount == 128) {
      extract.put("rr", "128");
    } else {
      extract.put("rr", "129");
    }
    // resp_st is added unless maxCount holds Integer.MAX_VALUE; a byte read from the file can
    // never equal that value.
    if (params.maxCount != Integer.MAX_VALUE) {
      extract.put("resp_st", "128");
    }
    if ((params.textContent != null) && (params.textContent.length() > 0)) {
      extract.put("tr_id", params.textContent.trim());
    } else {
      extract.put("tr_id", "");
    }
    if (params.offsetY == 0 || params.offsetY == 128) {
      extract.put("d_rpt", "128");
    } else {
      extract.put("d_rpt", "129");
    }
    extract.put("locked", Integer.toString(params.sizeLimit));
    extract.put("sub_id", "-1");
    extract.put("seen", Integer.toString(params.flags));
    extract.put("creator", "");
    extract.put("sim_slot", Byte.toString(params.readFlag));
    extract.put("deletable", "0");
    extract.put("hidden", "0");
    extract.put("app_id", "0");
    extract.put("msg_id", "0");
    extract.put("callback_set", "0");
    // When dateTo was read, reserved is 0 once the current time in seconds has passed dateTo and 1
    // while it is still ahead. Without dateTo it is 0.
    if (params.boxFilter == 1)
    {
      Date date = new Date();
      if (date.getTime() / 1000L > params.dateTo) {
        extract.put("reserved", "0");
      } else {
        extract.put("reserved", "1");
      }
    }
    else
    {
      extract.put("reserved", "0");
    }
    extract.put("text_only", "0");
    extract.put("spam_report", "0");
    extract.put("secret_mode", "0");
    extract.put("safe_message", "0");
    extract.put("favorite", "0");
    extract.put("d_rpt_st", "0");
    extract.put("rr_st", "0");
    extract.put("using_mode", "0");
    extract.put("source_id", "1");
    JSONObject object = new JSONObject();
    object.put("MMS", extract);
    object.put("ADDRESS", buildAddresses(params, i));
    object.put("PART", buildParts(params, i));
    object.put("DataValue", buildDataParts(params));
    if (params.typeNames != null) {
      object.put("GROUP_ADDR", buildGroupAddress(params));
    }
    entryMultimediaSet.put(object);
  }
  
  /**
   * Collects the non-null, non-empty typeNames in order.
   */
  private static JSONArray buildGroupAddress(MmsSettings params)
  {
    JSONArray buildList = new JSONArray();
    for (int j = 0; j < params.typeNames.length; j++) {
      if ((params.typeNames[j] != null) && (!params.typeNames[j].isEmpty())) {
        buildList.put(params.typeNames[j]);
      }
    }
    return buildList;
  }
  
  /**
   * Lists a PATH object for each part whose type contains image, audio, Calendar, card or video,
   * taken from partBodies at the same index. partBodies must therefore be at least as long as
   * textParts whenever such a part exists.
   */
  private static JSONArray buildDataParts(MmsSettings params)
    throws JSONException
  {
    JSONArray buildList = new JSONArray();
    for (int j = 0; (params.textParts != null) && (j < params.textParts.length); j++)
    {
      JSONObject singleContentObj = new JSONObject();
      if ((params.textParts[j].contains("image")) || (params.textParts[j].contains("audio")) || (params.textParts[j].contains("Calendar")) || (params.textParts[j].contains("card")) || (params.textParts[j].contains("video")))
      {
        if (params.partBodies[j] != null) {
          params.partBodies[j] = params.partBodies[j].trim();
        }
        singleContentObj.put("PATH", params.partBodies[j]);
        buildList.put(singleContentObj);
      }
    }
    return buildList;
  }
  
  /**
   * Builds one row per entry in textParts, numbered from 1, with mid set to the message id. It
   * reads attachmentNames, partTypes, attachmentTypes, partBodies and contentTypes at the same
   * index, so each of these that is present must be at least as long as textParts. Fields read
   * from the parallel lists are trimmed and written back into params.
   */
  private static JSONArray buildParts(MmsSettings params, int i)
    throws JSONException
  {
    JSONArray buildList = new JSONArray();
    if (params.textParts != null) {
      for (int j = 0; j < params.textParts.length; j++)
      {
        JSONObject singleContentObj = new JSONObject();
        singleContentObj.put("_id", Integer.toString(j + 1));
        singleContentObj.put("mid", Integer.toString(i));
        // An empty name is skipped. NUL characters are removed only when the name ends with one,
        // and then all of them are removed; a name that becomes empty is not written.
        if ((params.attachmentNames != null) && (params.attachmentNames[j] != null) && (!params.attachmentNames[j].isEmpty()))
        {
          if (params.attachmentNames[j].endsWith("\000")) {
            params.attachmentNames[j] = params.attachmentNames[j].replace("\000", "");
          }
          if (!params.attachmentNames[j].isEmpty()) {
            singleContentObj.put("name", params.attachmentNames[j]);
          }
        }
        // application/smil parts get seq -1 and every other part gets 0. text/plain parts also get
        // chset 106.
        if ((params.textParts[j] != null) && (params.textParts[j].equals("application/smil"))) {
          singleContentObj.put("seq", "-1");
        } else {
          singleContentObj.put("seq", "0");
        }
        if (params.textParts[j] != null) {
          params.textParts[j] = params.textParts[j].trim();
        }
        singleContentObj.put("ct", params.textParts[j]);
        if ((params.textParts[j] != null) && (params.textParts[j].equals("text/plain"))) {
          singleContentObj.put("chset", "106");
        }
        if ((params.partTypes != null) && (params.partTypes[j] != null))
        {
          params.partTypes[j] = params.partTypes[j].trim();
          singleContentObj.put("cid", params.partTypes[j]);
        }
        if ((params.attachmentTypes != null) && (params.attachmentTypes[j] != null) && (!params.attachmentTypes[j].isEmpty()))
        {
          params.attachmentTypes[j] = params.attachmentTypes[j].trim();
          if (params.attachmentTypes[j].endsWith("\000")) {
            params.attachmentTypes[j] = params.attachmentTypes[j].replace("\000", "");
          }
          singleContentObj.put("cl", params.attachmentTypes[j]);
        }
        // Parts other than smil or plain text point to a stored file under the telephony parts
        // directory. smil and plain-text parts instead carry the text built in writeMmsJson, with
        // double quotes turned into single quotes and trailing NULs removed.
        if ((!params.textParts[j].contains("smil")) && (!params.textParts[j].contains("plain")))
        {
          if ((params.partBodies != null) && (params.partBodies[j] != null))
          {
            params.partBodies[j] = params.partBodies[j].trim();
            String partsDir = "/data/user/0/com.android.providers.telephony/app_parts/";
            // The part body is used only if it resolves inside partsDir. For example, "img.jpg"
            // passes, while "../x" resolves outside and gets no _data entry.
            if (isInsideDirectory(partsDir, params.partBodies[j])) {
              singleContentObj.put("_data", partsDir + params.partBodies[j]);
            } else {
              Log.d("Sobex_MMS_Restore", "Part path outside parts directory : " + params.partBodies[j]);
            }
          }
        }
        else if (params.contentTypes[j] != null)
        {
          String text = params.contentTypes[j].replaceAll("\"", "'");
          if (text.endsWith("\000")) {
            text = text.replace("\000", "");
          }
          singleContentObj.put("text", text);
        }
        buildList.put(singleContentObj);
      }
    }
    return buildList;
  }
  
  /**
   * Resolves both paths canonically, which removes "..", ".", and symbolic links, and requires the
   * target to begin with the base followed by a separator. A name that resolves to the directory
   * itself therefore fails. Any IOException during resolution counts as outside.
   */
  private static boolean isInsideDirectory(String baseDir, String name)
  {
    try
    {
      String base = new File(baseDir).getCanonicalPath();
      String target = new File(baseDir, name).getCanonicalPath();
      return target.startsWith(base + File.separator);
    }
    catch (IOException e)
    {
      return false;
    }
  }
  
  /**
   * The first row always uses contentLocation, or the placeholder token if it is missing, with
   * type 137. Then each comma-separated entry of contentType adds a row of type 151. Entries equal
   * to the text null get a row with no address or type, and the id counter does not advance for
   * them: "a,null,b" gives ids 2, 3, 3.
   */
  private static JSONArray buildAddresses(MmsSettings params, int i)
    throws JSONException
  {
    JSONArray buildList = new JSONArray();
    int j = 1;
    JSONObject singleContentObj = new JSONObject();
    singleContentObj.put("_id", Integer.toString(j));
    singleContentObj.put("msg_id", Integer.toString(i));
    if ((params.contentLocation != null) && (params.contentLocation.length() > 0)) {
      singleContentObj.put("address", params.contentLocation.trim());
    }
    else {
      singleContentObj.put("address", "insert-address-token");
    }
    singleContentObj.put("type", "137");
    singleContentObj.put("charset", "106");
    buildList.put(singleContentObj);
    j++;
    if ((params.contentType != null) && (params.contentType.length() > 0))
    {
      String[] getFromAddress = params.contentType.split(",");
      for (int k = 0; k < getFromAddress.length; k++)
      {
        JSONObject singleObj = new JSONObject();
        singleObj.put("_id", Integer.toString(j));
        singleObj.put("msg_id", Integer.toString(i));
        if ((getFromAddress[k] != null) && (!"null".equals(getFromAddress[k].toString().trim())))
        {
          singleObj.put("address", getFromAddress[k].trim());
          singleObj.put("type", "151");
          j++;
        }
        singleObj.put("charset", "106");
        buildList.put(singleObj);
      }
    }
    return buildList;
  }
  
  /**
   * Reads an int length and then that many bytes as a string. When the flag is true, a 2-byte char
   * counted inside the length is dropped first; for example, a length of 10 gives 8 text bytes.
   * The boolean parameter shadows the state field, so this method never changes the record state.
   */
  private String readString(DataInputStream Din, boolean state)
    throws IOException
  {
    int readInt = Din.readInt();
    if (state)
    {
      Din.readChar();
      readInt -= 2;
      bytesRead += 2L;
    }
    byte[] readBuffer = new byte[readInt];
    int read = Din.read(readBuffer);
    bytesRead += read;
    return new String(readBuffer);
  }
  
  /**
   * Requires that sms_restore.json does not yet exist. If it does, createNewFile returns false and
   * the call fails without reading anything. Records are parsed into MmsPduState objects and added
   * through addSmsEntry, and the array is written once after the record whose trailing byte is 3.
   */
  private void writeSmsJson(DataInputStream Din, String path)
  {
    boolean endOfSms = false;
    File pathFile = new File(path, "sms_restore.json");
    JSONArray smsSets = new JSONArray();
    try
    {
      if (pathFile.createNewFile()) {
        do
        {
          MmsPduState pdu = new MmsPduState();
          
          // The first tag of a record is read before the loop. Each pass then handles one tag and
          // reads the next, and the record ends when the next tag is the end tag.
          int readInt = Din.readInt();
          for (;;)
          {
            switch (readInt)
            {
            // String fields store a length L covering a 2-byte prefix, L-3 payload bytes and one
            // trailing byte. For example, L = 8 gives 2 skipped bytes, 5 read bytes and 1 skipped
            // byte. When L is 3, only the prefix and trailer are consumed and no array is created.
            case -2130640379: 
            {
              int length = Din.readInt();
              Log.e(logTag, "length of from add = " + (length - 3));
              Din.skipBytes(2);
              if (length - 3 != 0)
              {
                pdu.bodyBytes = new byte[length - 3];
                if (Din.read(pdu.bodyBytes, 0, length - 3) < 0) {
                  Log.d(logTag, "File read fail !");
                } else {
                  Log.d(logTag, "File read success !");
                }
              }
              Din.skipBytes(1);
              break;
            }
            case -2130640378: 
            {
              int length = Din.readInt();
              Log.e(logTag, "length of to add = " + (length - 3));
              Din.skipBytes(2);
              if (length - 3 != 0)
              {
                pdu.dataBytes = new byte[length - 3];
                if (Din.read(pdu.dataBytes, 0, length - 3) < 0) {
                  Log.d(logTag, "File read fail !");
                } else {
                  Log.d(logTag, "File read success !");
                }
              }
              Din.skipBytes(1);
              break;
            }
            // Message body; unlike the address fields, an array is created even when the length is
            // 3, which gives a zero-length body.
            case -2130640351: 
            {
              int length = Din.readInt();
              Log.e(logTag, "length of the string = " + (length - 3));
              Din.skipBytes(2);
              pdu.headerBytes = new byte[length - 3];
              Din.read(pdu.headerBytes, 0, length - 3);
              Din.skipBytes(1);
              break;
            }
            case -2130636280: 
            {
              int length = Din.readInt();
              Din.skipBytes(2);
              if (length - 3 != 0)
              {
                pdu.trailerBytes = new byte[length - 3];
                if (Din.read(pdu.trailerBytes, 0, length - 3) < 0)
                {
                  Log.d(logTag, "File read fail thread address !");
                  pdu.trailerBytes = null;
                }
                else
                {
                  Log.d(logTag, "File read success thread address!");
                }
              }
              Din.skipBytes(1);
              break;
            }
            case -2130574847: 
              pdu.priorityFlag = Din.readByte();
              break;
            case -2130574824: 
              pdu.pduType = Din.readByte();
              break;
            case -2130574586: 
              pdu.contentFlag = Din.readByte();
              break;
            case -2130181631: 
              pdu.contentLength = Din.readInt();
              break;
            case -2130181630: 
              pdu.headerLength = Din.readInt();
              // The raw box value is mapped through mapBoxType, for example 4 becomes 3.
              // addSmsEntry then drops entries whose mapped value is 3.
              pdu.headerLength = mapBoxType(pdu.headerLength);
              Log.e(logTag, "assaigned location = " + pdu.headerLength);
              break;
            case -2130181623: 
              pdu.partCount = Din.readInt();
              break;
            case -2130181622: 
              pdu.charsetId = Din.readInt();
              break;
            // encodingType 1 records that quotaValue was present; addSmsEntry compares it with the
            // current time in seconds.
            case -2130181616: 
              pdu.quotaValue = Din.readInt();
              pdu.encodingType = 1;
              break;
            case -2130181598: 
              pdu.versionCode = Din.readInt();
              break;
            case -2130181370: 
              pdu.bodyIndex = Din.readInt();
              break;
            case -2130181369: 
              pdu.messageIndex = Din.readInt();
              break;
            case -2130181368: 
              pdu.partIndex = Din.readInt();
              break;
            case -2130181367: 
              pdu.headerIndex = Din.readInt();
              break;
            default: 
              break;
            }
            readInt = Din.readInt();
            if (readInt == -2130542844) {
              break;
            }
          }
          addSmsEntry(pdu, pathFile, smsSets);
          // The byte after each end tag decides whether another record follows. A stream that ends
          // before a 3 arrives throws an EOFException, which is an IOException, so smsSuccess is
          // cleared and nothing is written.
          if (3 == Din.readByte())
          {
            Log.e(logTag, "last sms");
            endOfSms = true;
          }
        } while (!endOfSms);
        writeJsonFile(smsSets, "sms_restore.json", path);
      }
      else
      {
        smsSuccess = false;
      }
    }
    catch (IllegalArgumentException e)
    {
      e.printStackTrace();
      smsSuccess = false;
    }
    catch (IllegalStateException e)
    {
      e.printStackTrace();
      smsSuccess = false;
    }
    catch (IOException e)
    {
      e.printStackTrace();
      smsSuccess = false;
    }
    catch (JSONException e)
    {
      e.printStackTrace();
      smsSuccess = false;
    }
  }
  
  /**
   * Maps the stored box value to a type: 2→4, 16→10, 4→3, 8→2, and anything else→1.
   */
  private int mapBoxType(int boxType)
  {
    int addressLocation = 1;
    switch (boxType)
    {
    case 2: 
      addressLocation = 4;
      break;
    case 16: 
      addressLocation = 10;
      break;
    case 4: 
      addressLocation = 3;
      break;
    case 8: 
      addressLocation = 2;
    }
    Log.e(logTag, "Box ID = " + addressLocation);
    return addressLocation;
  }
  
  /**
   * Turns one parsed SMS record into a JSON object and appends it to smsSets, unless its mapped
   * box type is 3. headerBytes must be non-null, because it becomes the body. The file argument is
   * not read here.
   */
  public static void addSmsEntry(MmsPduState pdu, File file, JSONArray smsSets)
    throws JSONException
  {
    if (pdu.headerLength == 3) {
      return;
    }
    JSONObject smsEntry = new JSONObject();
    byte[] getMessage = pdu.headerBytes;
    // The body is built from headerBytes with the platform default charset.
    smsEntry.put("body", new String(getMessage));
    smsEntry.put("status", "-1");
    smsEntry.put("deletable", "0");
    smsEntry.put("error_code", "-1");
    smsEntry.put("safe_message", "0");
    smsEntry.put("svc_cmd", "0");
    smsEntry.put("date_sent", "0");
    smsEntry.put("seen", Byte.toString(pdu.contentFlag));
    smsEntry.put("type", mapSmsType(pdu.headerLength));
    if (pdu.recipientText != null) {
      smsEntry.put("announcements_subtype", pdu.recipientText);
    }
    if (pdu.contentTypeText != null) {
      smsEntry.put("thread_classification", pdu.contentTypeText);
    }
    // date is partCount multiplied by 1000 as a long, so the stored value is scaled without int
    // overflow.
    smsEntry.put("date", Long.toString(pdu.partCount * 1000L));
    if (pdu.encodingType == 1)
    {
      Date date = new Date();
      if (date.getTime() / 1000L > pdu.quotaValue) {
        smsEntry.put("reserved", "0");
      } else {
        smsEntry.put("reserved", "1");
      }
    }
    else if (pdu.encodingType == 0)
    {
      smsEntry.put("reserved", "0");
    }
    smsEntry.put("transaction_id", "0");
    smsEntry.put("teleservice_id", "0");
    smsEntry.put("pri", "0");
    smsEntry.put("sim_slot", Byte.toString(pdu.priorityFlag));
    smsEntry.put("_id", Integer.toString(pdu.contentLength));
    if (pdu.messageIndex != -1) {
      smsEntry.put("group_id", Integer.toString(pdu.messageIndex));
    }
    if (pdu.partIndex != -1) {
      smsEntry.put("group_type", Integer.toString(pdu.partIndex));
    }
    String getFrom = null;
    String getTo = null;
    getFrom = pdu.bodyBytes != null ? new String(pdu.bodyBytes) : null;
    getTo = pdu.dataBytes != null ? new String(pdu.dataBytes) : null;
    // The address depends on the mapped type. Type 1 takes the first address field (bodyBytes);
    // types 4 and 2 take the second (dataBytes); any other type falls back to the first when it is
    // present.
    if (mapSmsType(pdu.headerLength).equals("1"))
    {
      if (getFrom != null) {
        smsEntry.put("address", getFrom);
      }
    }
    else if ((mapSmsType(pdu.headerLength).equals("4")) || (mapSmsType(pdu.headerLength).equals("2")))
    {
      if (getTo != null) {
        smsEntry.put("address", getTo);
      }
    }
    else if (pdu.bodyBytes != null) {
      smsEntry.put("address", getFrom);
    }
    if (pdu.headerIndex != -1) {
      smsEntry.put("hidden", Integer.toString(pdu.headerIndex));
    } else {
      smsEntry.put("hidden", "0");
    }
    smsEntry.put("msg_id", "0");
    smsEntry.put("spam_report", "0");
    smsEntry.put("app_id", "0");
    // versionCode sets the locked and read pair: 0 gives (0,0), 1 gives (0,1), 4 gives (1,0) and 5
    // gives (1,1). Any other value leaves both columns unset, unless subjectText or senderText set
    // them below.
    if (pdu.versionCode == 0)
    {
      smsEntry.put("locked", "0");
      smsEntry.put("app_id", "0");
      smsEntry.put("read", "0");
    }
    if (pdu.versionCode == 1)
    {
      smsEntry.put("locked", "0");
      smsEntry.put("app_id", "0");
      smsEntry.put("read", "1");
    }
    if (pdu.versionCode == 4)
    {
      smsEntry.put("locked", "1");
      smsEntry.put("app_id", "0");
      smsEntry.put("read", "0");
    }
    if (pdu.versionCode == 5)
    {
      smsEntry.put("locked", "1");
      smsEntry.put("app_id", "0");
      smsEntry.put("read", "1");
    }
    // When present, these text fields override the locked and read values chosen from versionCode,
    // matching read and Lock without regard to case.
    if (pdu.subjectText != null) {
      if (pdu.subjectText.equalsIgnoreCase("read")) {
        smsEntry.put("read", "1");
      } else {
        smsEntry.put("read", "0");
      }
    }
    if (pdu.senderText != null) {
      if (pdu.senderText.equalsIgnoreCase("Lock")) {
        smsEntry.put("locked", "1");
      } else {
        smsEntry.put("locked", "0");
      }
    }
    if (pdu.bodyIndex != -1) {
      smsEntry.put("thread_id", Integer.toString(pdu.bodyIndex));
    }
    smsEntry.put("roam_pending", "0");
    smsSets.put(smsEntry);
  }
  
  /**
   * Returns the same digit for 1, 2, 3, 4 and 10 and falls back to "1" for anything else. All
   * outputs of mapBoxType pass through unchanged.
   */
  private static String mapSmsType(int oldType)
  {
    String newMessageType = null;
    switch (oldType)
    {
    case 1: 
      newMessageType = "1";
      break;
    case 10: 
      newMessageType = "10";
      break;
    case 2: 
      newMessageType = "2";
      break;
    case 3: 
      newMessageType = "3";
      break;
    case 4: 
      newMessageType = "4";
      break;
    default: 
      newMessageType = "1";
    }
    return newMessageType;
  }
  
  /**
   * Tests the whole string against padded Base64 groups of four characters. A string whose length
   * is not a multiple of four, or that contains characters outside A-Z, a-z, 0-9, + and /, fails.
   * Ordinary four-letter words pass, which is why addMmsEntry also checks the decoded text.
   */
  public static boolean isBase64(String s)
  {
    String check = "^([A-Za-z0-9+/]{4})*([A-Za-z0-9+/]{4}|[A-Za-z0-9+/]{3}=|[A-Za-z0-9+/]{2}==)$";
    Pattern pettern = Pattern.compile(check);
    Matcher matcher = pettern.matcher(s);
    boolean isMatch = matcher.find();
    return isMatch;
  }
  
  /**
   * True only when every character in the value is in the 7-bit ASCII range.
   */
  public static boolean isAscii(String value)
  {
    boolean isASCII = true;
    Pattern pettern = Pattern.compile("^\\p{ASCII}*$");
    Matcher matcher = pettern.matcher(value);
    isASCII = matcher.find();
    return isASCII;
  }
}
