/*
 * Checks TCMURI and TCDURI parsing and their toString forms, conversion from a tcm URI to a tcd
 * URI, file-safe names and their round trip through URIUtils, form-style URL encoding, variant and
 * composite ids, equality, and that malformed strings throw ParseException.
 */
package com.telmerex.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import com.telmerex.TCDItemTypes;

import java.text.ParseException;

import org.junit.Test;

/**
 * "tcd:" and "tcm:" URIs and their file-safe forms.
 */
public class URITest {

    @Test
    public void parseFormatAndFileSafeNames() throws Exception {
        // The three numbers are publication, item and type: publication 3, item 42, and type 64,
        // which is expected to be TCDItemTypes.PAGE.
        TCMURI tcm = new TCMURI("tcm:3-42-64");
        assertEquals(3, tcm.getPublicationId());
        assertEquals(42, tcm.getItemId());
        assertEquals(TCDItemTypes.PAGE, tcm.getItemType());
        assertEquals("tcm:3-42-64", tcm.toString());
        assertEquals("tcm:3-42-64-v2", new TCMURI("tcm:3-42-64-v2").toString());
        // Turning the URI into a file-safe name and parsing it back must give the same text.
        assertEquals("tcm:3-42-64", URIUtils.createTCMURI(URIUtils.createFileSafeName(tcm)).toString());

        TCDURI tcd = new TCDURI(new TCMURI(3, 42, 64, 0));
        assertEquals("tcd:pub[3]/page[42]", tcd.toString());
        assertEquals(tcd, new TCDURI("tcd:pub[3]/page[42]"));
        // In the file-safe form the ':' becomes '_' and the '/' becomes '='.
        assertEquals("tcd_pub[3]=page[42]", URIUtils.createFileSafeName(tcd));
        assertEquals(tcd, URIUtils.createTCDURI("tcd_pub[3]=page[42]"));

        // A space becomes '+' and '&' becomes "%26", and decoding reverses both.
        assertEquals("a+b%26c", URIUtils.urlEncode("a b&c"));
        assertEquals("a b&c", URIUtils.urlDecode("a+b%26c"));
    }

    @Test
    public void tcdVariantsCompositeIdsAndEquality() throws Exception {
        TCDURI variant = new TCDURI("tcd:pub[1]/variant[mobile]/binary[5]");
        assertEquals("mobile", variant.getVariantId());
        assertEquals(TCDItemTypes.BINARY, variant.getItemType());
        assertEquals("tcd:pub[1]/variant[mobile]/binary[5]", variant.toString());
        // The variant id is part of equality: same publication, type and item still compare
        // unequal without it.
        assertNotEquals(variant, new TCDURI(1, TCDItemTypes.BINARY, 5));

        TCDURI composite = new TCDURI("tcd:pub[1]/componentpresentation[5,6]");
        assertArrayEquals(new long[] { 5, 6 }, composite.getCompositeItemId());
        assertEquals("tcd:pub[1]/componentpresentation[5,6]", composite.toString());
        // The null URI only compares publication and item.
        assertEquals(TCDURI.NULL_URI, new TCDURI(0, TCDItemTypes.COMPONENT, 0));
        assertEquals(40 + 28 + 16 + 8, new TCDURI(1, 16, 5).getObjectSize());
    }

    @Test
    public void malformedURIsAreRejected() {
        // Each string must throw ParseException; the entries covering a missing type, too many
        // parts, a non-numeric id, an unknown item type and a missing item part each test one
        // rejection path.
        String[] bad = { "tcm:x-1-16", "tcd:1-2-16", "tcm:1-2", "tcm:1-2-3-4-5", "tcm:1-2-3-2", "tcd:pub[1]",
                "tcd:pub[x]/page[1]", "tcd:pub[1]/bogus[1]", "tcd:pub[1]/page[x]" };
        for (String uri : bad) {
            try {
                // Only strings starting with "tcd:pub" go to TCDURI, so "tcd:1-2-16" is handed to
                // TCMURI, which must reject it.
                if (uri.startsWith("tcd:pub")) {
                    new TCDURI(uri);
                } else {
                    new TCMURI(uri);
                }
                fail(uri);
            } catch (ParseException expected) {
            }
        }
    }
}
