/*
 * Names the schema type values that the XML utilities compare against; TYPE_XHTML keeps its prefix
 * because SAXSchemaReader matches that value whole.
 */
package com.telmerex.util.xml;

public interface SchemaTypes {
    String TYPE_INTEGER = "integer";
    String TYPE_FLOAT = "float";
    String TYPE_SHORT = "short";
    String TYPE_DECIMAL = "decimal";
    String TYPE_BOOLEAN = "boolean";
    String TYPE_URI_REFERENCE = "uriReference";
    String TYPE_DATE_TIME = "dateTime";
    String TYPE_XHTML = "tcmi:XHTML";
}
