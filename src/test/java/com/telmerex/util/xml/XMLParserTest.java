/*
 * Checks XMLParser turning a string or a file into XMLParseResult objects with typed getters, a
 * named-child iterator and DOM conversion, and SAXSchemaReader collecting element and attribute
 * types from a schema fed to a standard SAX parser.
 */
package com.telmerex.util.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Parsing XML into results and collecting schema types.
 */
public class XMLParserTest {

    @Test
    public void parseIntoResults() throws Exception {
        // The xlink prefix is used without a namespace declaration, and the document holds the
        // values that the typed getters below read.
        XMLParseResult root = new XMLParser().parse("<root id=\"7\" xlink:href=\"l\"><item>x</item><item>y</item>"
                + "<flag> Yes </flag><uri>tcm:1-2-16</uri><when>2020-01-02T03:04:05</when></root>");
        assertEquals("root", root.getName());
        // Text is converted by type: "7" becomes 7, " Yes " becomes TRUE, "tcm:1-2-16" becomes a
        // TCMURI with item 2, and the date year is counted from 1900 as Date.getYear does; "x" as
        // an integer gives null instead of throwing.
        assertEquals(Integer.valueOf(7), root.getIntValue("id"));
        assertEquals("x", root.getStringValue("item"));
        assertEquals(Boolean.TRUE, root.getBooleanValue("flag"));
        assertEquals(2, root.getTCMURIValue("uri").getItemId());
        assertEquals(2020 - 1900, root.getDateValue("when").getYear());
        assertNull(root.getIntValue("item"));
        // A missing child gives a result with no name rather than null.
        assertNull(root.getChild("missing").getName());

        XMLParseResultIterator items = root.iterator("item");
        assertEquals("x", items.next().getBody());
        assertEquals("y", items.next().getBody());
        // The iterator returns null after the last matching child instead of throwing.
        assertNull(items.next());

        Document document = root.getAsDocument();
        assertEquals("7", document.getDocumentElement().getAttribute("id"));
        assertEquals("l", document.getDocumentElement().getFirstChild().getNextSibling().getNodeValue());
        // The root has five descendant elements: two item, flag, uri and when.
        assertEquals(5, document.getDocumentElement().getElementsByTagName("*").getLength());

        File latin = File.createTempFile("latin", ".xml");
        latin.deleteOnExit();
        // The bytes are written in ISO-8859-1 as the declaration says, so parsing the file must
        // honour the declared encoding to give back the accented text.
        Files.write(latin.toPath(), "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><root>caf\u00e9</root>".getBytes("ISO-8859-1"));
        assertEquals("caf\u00e9", new XMLParser().parse(latin).getBody());
    }

    @Test
    public void schemaReaderCollectsSchemaAndXhtmlTypes() throws Exception {
        SAXSchemaReader reader = new SAXSchemaReader();
        // The reader is the SAX handler; its types map below expects only three of the declared
        // names.
        SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(
                "<xsd:schema xmlns:xsd=\"x\"><xsd:element name=\"title\" type=\"xsd:string\"/>"
                        + "<xsd:attribute name=\"n\" type=\"xs:integer\"/><xsd:element name=\"body\" type=\"tcmi:XHTML\"/>"
                        + "<xsd:element name=\"other\" type=\"my:type\"/><xsd:element name=\"plain\" type=\"plain\"/>"
                        + "</xsd:schema>")), reader);
        Map<String, String> expected = new HashMap<String, String>();
        expected.put("title", "string");
        expected.put("n", SchemaTypes.TYPE_INTEGER);
        expected.put("body", SchemaTypes.TYPE_XHTML);
        // "xsd:string" is expected as plain "string", "xs:integer" and "tcmi:XHTML" as their
        // SchemaTypes constants, and "my:type" and "plain" are left out of the map.
        assertEquals(expected, reader.getTypes());
    }
}
