/*
 * Collects the name of every regular file under a directory tree in the constructor and serializes
 * the names as "name" elements of a "filelist" XML document. Top-level files appear by bare name,
 * while deeper files get a relative path joined with backslashes, e.g. "a\b\c.txt".
 * collectFileNames keeps the current prefix in pathBuffer and uses dirStart and subdirStart to
 * trim it back after each file. After a successful write, toXmlString clears the list and this
 * traversal state, so a second call produces an empty filelist.
 */
package com.evrevo.xml;

import android.util.Xml;

import com.evrevo.NpsLogger;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;

import org.xmlpull.v1.XmlSerializer;

public class FileListXmlWriter {
	 
	private XmlSerializer serializer;
	/**
	 * Path strings in depth-first traversal order, consumed and cleared by toXmlString.
	 */
	ArrayList fileNames = new ArrayList();
    StringBuffer pathBuffer = new StringBuffer();
	boolean inSubdirectory = false;
	int subdirStart = 0;
	int dirStart = 0;
	/**
	 * Null when the directory is missing or cannot be listed, which produces an empty filelist.
	 */
	File[] rootFiles = null;

    public FileListXmlWriter(String dir) {
    	rootFiles = new File(dir).listFiles();
    	collectFileNames(rootFiles);
	}

	public String toXmlString(){
		NpsLogger.log(1, "smlFileList");

		StringWriter writer = new StringWriter();
		serializer = Xml.newSerializer();

		String result = "";
		try {
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);
			serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
			serializer.startTag("", "filelist");

			if (rootFiles!=null) {
				for (int i=0; i<fileNames.size(); i++) {
					
					NpsLogger.log(4, "list Name = " + (String)fileNames.get(i));
			        // Every name uses the per-character path, so an unencodable character becomes
			        // "_" instead of making the method return "".
			        writeElement( "name",(String)fileNames.get(i), true); 
				} 

			}
			serializer.endTag("", "filelist");
			serializer.endDocument();
			result = writer.toString();
            // Reset only after success; if the serializer throws, the collected names remain.
            fileNames.clear();
            subdirStart = 0;
            dirStart = 0;
            inSubdirectory = false;
            pathBuffer.setLength(0);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

		return result;
	}
	 
	private void writeElement(String tag, String value, boolean isFilename) throws IOException {
    	serializer.startTag("", tag);
    	if (isFilename) {
        	char[] elementChar = value.toCharArray();
        	for (int j = 0; j < elementChar.length; j++) {
        		int n = (Character.isHighSurrogate(elementChar[j]) && j + 1 < elementChar.length
        				&& Character.isLowSurrogate(elementChar[j + 1])) ? 2 : 1;
				try {
					serializer.text(elementChar, j, n);
				} catch (IllegalArgumentException e) {
					NpsLogger.log(2, "skip invalid character " +  elementChar[j] + " !!!!");
					serializer.text("_");
				}
				j += n - 1;
        	}
    	} else {
        	serializer.text(value);
    	}
    	serializer.endTag("", tag);
	}

    /**
     * In this depth-first walk, a file inside a subdirectory is recorded as prefix plus name, and
     * the buffer is then trimmed back. Example: directory "a" holding "x" and "y" gives dirStart
     * 0, buffer "a\", subdirStart 2. Then "a\x" is recorded and trimmed back to "a\", and "a\y",
     * as the last entry, is trimmed to "" and clears inSubdirectory.
     */
    private void collectFileNames(File[] rootFiles){

        NpsLogger.log(2, "smlGetFileName");
        if (rootFiles == null)
            return;

        // An empty subdirectory adds nothing; the caller restores its saved prefix afterwards
        // anyway.
        if (rootFiles.length == 0) {
			pathBuffer.delete(dirStart, pathBuffer.length());
	        inSubdirectory = false;
        }

        for(int i = 0; i < rootFiles.length; i++) {
            if(rootFiles[i].isFile()) {
                // At the top level the buffer is empty, so files are recorded by bare name.
                if (pathBuffer.length()>0 && inSubdirectory) {
                	pathBuffer.append(rootFiles[i].getName());
                	fileNames.add(pathBuffer.toString());
    				if (i == (rootFiles.length-1)) { // reached last file.
                		pathBuffer.delete(dirStart, pathBuffer.length());
                        inSubdirectory = false;
    				} else {
                    	pathBuffer.delete(subdirStart, pathBuffer.length());
                	}
                } else {
                	fileNames.add(rootFiles[i].getName());
                }
            }
            if(rootFiles[i].isDirectory()) {
                boolean savedInSubdirectory = inSubdirectory;
                inSubdirectory = true;
                File[] subdirFiles = new File(rootFiles[i].getPath()).listFiles();
                if (subdirFiles != null) {
                    int savedLength = pathBuffer.length();
                    int savedDirStart = dirStart;
                    int savedSubdirStart = subdirStart;
                    dirStart = pathBuffer.length();
                	pathBuffer.append(rootFiles[i].getName()).append("\\");
                	subdirStart = pathBuffer.length();
                    collectFileNames(subdirFiles);
                    // Restoring the saved length and offsets after recursion gives the next
                    // sibling the parent's prefix, however the inner call trimmed the buffer.
                    pathBuffer.setLength(savedLength);
                    dirStart = savedDirStart;
                    subdirStart = savedSubdirStart;
                    inSubdirectory = savedInSubdirectory;
                }
            }
	    }
    }
}
