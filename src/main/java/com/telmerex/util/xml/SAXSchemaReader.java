/*
 * During a SAX pass over a schema document, builds a map from declared names to their simple type
 * names. Any element whose qualified name contains "attribute" or "element" is checked for a type
 * attribute. A type in the xsd or xs prefix is stored without the prefix, and the value tcmi:XHTML
 * is stored whole. startDocument resets the map, so getTypes returns null until a parse has begun
 * and each parse starts with an empty map.
 */
package com.telmerex.util.xml;

import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SAXSchemaReader extends DefaultHandler{

    protected int elementDepth = 0;
    protected HashMap types = null;

    public void startDocument()
            throws SAXException
    {

        elementDepth = 0;
        types = new HashMap();
    }

    public void startElement(String uri, String local, String raw, Attributes attrs)
            throws SAXException
    {
        elementDepth++;

        // This is a substring test, so names such as xs:attributeGroup also match.
        if (raw.indexOf("attribute") != -1 ||
            raw.indexOf("element") != -1) {

            String value = attrs.getValue("type");
            if (value != null) {
                int colonIndex = value.indexOf(':');
                if (colonIndex != -1) {
                    String prefix = value.substring(0, colonIndex);
                    if ("xsd".equals(prefix) || "xs".equals(prefix)) {
                        value = value.substring(colonIndex+1);
                        // Types without a prefix are skipped, and a later declaration with the
                        // same name replaces an earlier one regardless of nesting.
                        types.put(attrs.getValue("name"), value);
                    } else if (SchemaTypes.TYPE_XHTML.equals(value)) {
                        types.put(attrs.getValue("name"), value);
                    }
                }
            }
        }

    }

    public void endElement(java.lang.String uri, java.lang.String local, java.lang.String raw)
            throws org.xml.sax.SAXException
    {
        elementDepth--;
    }

    public void ignorableWhitespace(char ch[], int start, int length)
            throws org.xml.sax.SAXException
    {
    }

    public void characters(char ch[], int start, int length)
            throws org.xml.sax.SAXException
    {
    }

    public HashMap getTypes() {
        return this.types;
    }
}
