/*
 * Chooses a message converter by trying to parse the file at mmsPath + mmsName as XML. Success
 * yields a BulkMessageParser, a SAX parse error yields a BackupRestorer, and configuration or I/O
 * failures yield null, so callers must check for null. External entities, external DTD loading and
 * entity expansion are switched off on the factory before parsing.
 */
package com.evrevo.restore;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class MmsFormatDetector {
  public MmsFormatDetector () {
  }

  public static BulkMessageConverter detectFormat (String mmsPath, String mmsName) {
    DocumentBuilderFactory dBuilderFactory = DocumentBuilderFactory.newInstance();
    // The helper skips features the parser implementation does not know, so detection still works
    // with any JAXP parser.
    setFeatureIfSupported(dBuilderFactory, "http://xml.org/sax/features/external-general-entities", false);
    setFeatureIfSupported(dBuilderFactory, "http://xml.org/sax/features/external-parameter-entities", false);
    setFeatureIfSupported(dBuilderFactory, "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    dBuilderFactory.setExpandEntityReferences(false);

    BulkMessageConverter backuper;
    try {
      // A file that parses as XML is handled by the XML parser, anything else by the legacy restorer
      DocumentBuilder builder = dBuilderFactory.newDocumentBuilder();
      // The arguments are joined directly, so mmsPath must already end with a path separator.
      File file = new File(mmsPath + mmsName);
      builder.parse(file);
      backuper = new BulkMessageParser(mmsPath);
    } catch (ParserConfigurationException e) {
      e.printStackTrace();
      backuper = null;
    } catch (SAXException e) {
      backuper = new BackupRestorer(mmsPath);
    } catch (IOException e) {
      e.printStackTrace();
      backuper = null;
    }

    return backuper;
  }

  /**
   * Swallows ParserConfigurationException, so an unsupported feature leaves the factory default in
   * place instead of aborting detection.
   */
  private static void setFeatureIfSupported (DocumentBuilderFactory factory, String feature, boolean value) {
    try {
      factory.setFeature(feature, value);
    } catch (ParserConfigurationException e) {
      // feature not supported by this parser implementation
    }
  }
}
