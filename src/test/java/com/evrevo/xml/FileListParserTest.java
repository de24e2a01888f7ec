/*
 * Checks that FileListParser.parseFiles adds one MediaFileEntry for each File element and keeps
 * the text of each child element as a string.
 */
package com.evrevo.xml;

import static org.junit.Assert.assertEquals;

import com.evrevo.backup.MediaFileEntry;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileListParserTest {

    @Test
    public void readsEachFileAndKeepsWhatCameBeforeAnError() {
        ArrayList<MediaFileEntry> files = new ArrayList<>();
        // The third File stops in the middle of its path. Parsing ends there, and the two complete
        // entries stay in the list; the second has only a Path.
        new FileListParser("<FileList><File><Path>/a.epub</Path><StorageType>1</StorageType>"
                + "<DateTaken>9</DateTaken></File><File><Path>/b.pdf</Path></File><File><Path>/c")
                .parseFiles(files);
        assertEquals(2, files.size());
        assertEquals("/a.epub", files.get(0).path);
        assertEquals("1", files.get(0).storageType);
        assertEquals("9", files.get(0).dateTaken);
        assertEquals("/b.pdf", files.get(1).path);
    }
}
