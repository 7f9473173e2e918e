package com.telmerex;

/**
 * This interface defines item types of the objects in Telmerex Core. This interface
 * is to be used with TCD item types. This interface defines all TCD specific types.<br/>
 * For all TELMEREX types, {@link ItemTypes}.<br/> 
 */
public interface TCDItemTypes extends ItemTypes
{

   /** Type template. It is a combination of two types:
    * { COMPONENT_TEMPLATE, PAGE_TEMPLATE } */
   int TEMPLATE                   = COMPONENT_TEMPLATE | PAGE_TEMPLATE;

   /** Type component presentation. */
   long COMPONENT_PRESENTATION     = 0x100000030L;
   /** Type componentPresentation meta. */
   long COMPONENT_PRESENTATION_META     = 0x1100000030L;
   /** Type binary. */
   long BINARY                     = 0x200000010L;
   /** Type component meta. */
   long COMPONENT_META             = 0x3000000010L;
   /** Type binary meta. */
   long BINARY_META                = 0x7000000010L;
   /** Type page meta. */
   long PAGE_META                  = 0x11000000040L;

   /** Type link info. */
   long LINK_INFO                  = 0x300000000040L;
   
   /** Type variant item Id. */
   long VARIANT_ID                = 0x1000000000010L;

   /** Type meta. */
   long META                       = 0x1000000000L;

   // For backward compatibility:   
   /** Type binary. For Binary Components. */
   long BINARY_COMPONENT           = BINARY;
   
   /** Type page linkinfo. */
   long PAGE_LINK_INFO             = 0x500000000040L;

   /** Type component linkinfo. */
   long COMPONENT_LINK_INFO        = 0x900000000010L;

   /**
    * These are the high bits of LINK_INFO without its PAGE bit. For example, 0x300000000040 with
    * 0x40 cleared gives 0x300000000000. The low 32 bits are zero, so it names no core item type.
    * It contains LINK (0x100000000000). ANDing it with PAGE_LINK_INFO (0x500000000040) or
    * COMPONENT_LINK_INFO (0x900000000010) leaves just LINK. It is listed as "reference" in
    * TYPE_MAPPING.
    */
   long ITEM_LINK                  = 0x300000000000L;

   /** Type link. */
   long LINK                       = 0x100000000000L;


   /** Type taxonomy. */
   long TAXONOMY                   = 0x1000000000040L;

   /** Type keyword meta. */
   long KEYWORD_META               = 0x11000000000040L;
   
      /** Series of arrays connecting symbolic type names with their numeric values
    */
   Object[][] TYPE_MAPPING={
       { "pub", new Long(PUBLICATION)},
       { "component", new Long(COMPONENT)},
       { "page", new Long(PAGE)},
       { "template", new Long(TEMPLATE)}, // Template itself is a combination
       { "componenttemplate", new Long(COMPONENT_TEMPLATE)},
       { "pagetemplate", new Long(PAGE_TEMPLATE)},
       { "schema", new Long(SCHEMA)},
       { "componentpresentation", new Long(COMPONENT_PRESENTATION)},
       { "componentpresentationmeta", new Long(COMPONENT_PRESENTATION_META)}, 
       { "binary", new Long(BINARY)},
       { "binarymeta", new Long(BINARY_META)}, 
       { "pagemeta", new Long(PAGE_META)},
       { "componentmeta", new Long(COMPONENT_META)},
       { "reference", new Long(ITEM_LINK)}, //Item link & references: 
       { "pagelinkinfo", new Long(PAGE_LINK_INFO)},
       { "componentlinkinfo", new Long(COMPONENT_LINK_INFO)},
       { "linkinfo", new Long(LINK_INFO)},
       { "variant", new Long(VARIANT_ID)},
       { "taxonomy", new Long(TAXONOMY)},
       { "keywordmeta", new Long(KEYWORD_META)},
       { "structuregroup", new Long(STRUCTURE_GROUP)}
    };
}
