/*
 * Checks that VCardCodec.parseAll splits vCard 2.1 text into VCard objects and that write gives
 * the same text back. The first test shows that labels, custom types and raw structured values are
 * kept. The second shows that lines with empty, undecodable or unparsable values, or with no
 * colon, are dropped on reading and so are missing on writing.
 */
package com.evrevo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VCardCodecTest {

    @Test
    public void contactReadAndWrittenAgainComesOutTheSame() {
        String text = "BEGIN:VCARD\r\nVERSION:2.1\r\n"
                + "N:Doe;John;Q.;Dr.;Jr.\r\n"
                + "NICKNAME:JD\r\nNICKNAME:Johnny\r\n"
                + "NOTE;CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE:Caf=C3=A9=0D=0Aline 2\r\n"
                + "TEL;HOME:+1 555 0100\r\nTEL;WORK;PREF;CELL:+1 555 0101\r\nTEL;X-CUSTOM(Boat):555 0102\r\n"
                + "X-SPEEDDIAL:2, ,5\r\nX-SPEEDDIALS:2,5;;3;\r\n"
                + "EMAIL;INTERNET;HOME:john@example.com\r\nX-IM;HOME;SKYPE:john.doe\r\n"
                + "ADR;HOME:;;1 Main St;Springfield;IL;62701;USA\r\n"
                + "ADR;WORK;X-CUSTOM(Lab):;;2 Side St;Shelbyville;;;\r\n"
                + "URL:http://example.com\r\nORG:Acme;R&D\r\nTITLE:Engineer\r\n"
                + "BDAY:1980-04-01\r\nX-ANNIVERSARY:2005-06-18\r\n"
                + "X-EVENT:2010-01-01\r\nX-EVENT;X-CUSTOM(Met):2001-09-09\r\n"
                + "X-RELATION;FATHER:Bob Doe\r\nX-GROUP:3,7\r\nX-GROUPID:12\r\n"
                + "X-FAVORITE:1\r\nX-PHOTOSTATE:tag1\r\n"
                + "PHOTO;ENCODING=BASE64:\r\n AAAA\r\n BBBB\r\n\r\n"
                + "END:VCARD\r\n";

        ArrayList cards = VCardCodec.parseAll(text);

        assertEquals(1, cards.size());
        VCard card = (VCard) cards.get(0);
        assertEquals("John", card.name.givenName);
        // Quoted-printable decoding with CHARSET=UTF-8 turns =C3=A9 into é and =0D=0A into a CRLF
        // inside the note.
        assertEquals("Café\r\nline 2", ((LabeledValue) card.notes.get(0)).value);
        assertEquals(3, card.telephones.size());
        // The custom type X-CUSTOM(Boat) becomes the label Boat.
        assertEquals("Boat", ((LabeledValue) card.telephones.get(2)).label);
        // Address values are kept whole, empty fields included, so write can output them
        // unchanged.
        assertEquals(";;2 Side St;Shelbyville;;;", ((VCardProperty) card.postalAddresses.get(1)).value);
        // The exact round trip also covers the folded base64 PHOTO lines and the blank line that
        // ends them.
        assertEquals(text, VCardCodec.write(card));
    }

    @Test
    public void emptyAndMalformedLinesAreLeftOut() {
        VCard card = (VCard) VCardCodec.parseAll("BEGIN:VCARD\r\nVERSION:2.1\r\nTEL;CELL:\r\n"
                + "NOTE;ENCODING=QUOTED-PRINTABLE:bad=ZZ\r\nBDAY:not a date\r\nno colon here\r\n"
                + "TEL;HOME:123\r\nEND:VCARD\r\n").get(0);

        // Only TEL;HOME:123 is kept of the two TEL lines, because the cell number's value is
        // empty.
        assertEquals(1, card.telephones.size());
        assertTrue(card.notes.isEmpty());
        assertTrue(card.birthdays.isEmpty());
        assertEquals("BEGIN:VCARD\r\nVERSION:2.1\r\nTEL;HOME:123\r\nEND:VCARD\r\n", VCardCodec.write(card));
    }
}
