package com.telmerex.util;

import com.telmerex.TCDItemTypes;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * Identifier in "tcd:" form, made of a publication ID, an optional variant ID, an item type and
 * one or more item IDs.
 */
public class TCDURI implements ObjectSizeProvider
{
    /** A Null ID */
    public static final TCDURI NULL_URI = new TCDURI( new TCMURI( 0, 0, 0, 0 ) );
    /** The namespace of the TCDURI */
    public static final String URI_NAMESPACE = "tcd:";
    
    /**
     * NULL_URI above is created before these maps are assigned. Its constructor chain never reads
     * them.
     */
    protected static final HashMap<String, Long> string2type = new HashMap<String, Long>();
    protected static final HashMap<Long, String> type2string = new HashMap<Long, String>();
    static
    {
        // A type string or value listed twice keeps its last mapping in each map.
        for( Object[] element : TCDItemTypes.TYPE_MAPPING )
        {
            string2type.put( (String) element[0], (Long) element[1] );
            type2string.put( (Long) element[1], (String) element[0] );
        }
    }

    // format constants
    /** Left separator of the IDs ([) */
    private static final char LEFT_ID_SEPARATOR = '[';
    /** Right separator of the IDs (]) */
    private static final char RIGHT_ID_SEPARATOR = ']';
    /** Separator between item types (/) */
    private static final char ITEM_SEPARATOR = '/';
    /** Separator between item IDs (,) */
    private static final char ID_SEPARATOR = ',';

    /** The PUBLICATIONID of the URI */
    protected int publicationId = -1;
    /** The type of the first item in this TCDURI */
    protected long itemType = -1;
    /** The item Id */
    protected long[] itemIds = null;
    /** The VariantID */
    protected String variantId = "";

    /**
     * TCDURI from TCMURI without variantID It is the duty of the caller to expose any necessary variant IDs.
     * 
     * @param uri - the TCMURI to convert
     */
    public TCDURI( final TCMURI uri )
    {
        this( uri, null );
    }

    /**
     * Creates a TCDURI from TCMURI and given variantID
     * 
     * @param uri - the TCMURI to convert
     * @param variantId - the variant ID
     */
    public TCDURI( final TCMURI uri, final String variantId )
    {
        this( uri.getPublicationId(), uri.getItemType(), uri.getItemId(), variantId );
    }

    /**
     * Creates a new TCDURI with given IDs
     * 
     * @param publicationId - Publication ID
     * @param itemType - Item type
     * @param itemId - Item ID
     */
    public TCDURI( final int publicationId, final long itemType, final long itemId )
    {
        this( publicationId, itemType, itemId, null );
    }

    /**
     * Creates a new TCDURI with given IDs
     * 
     * @param publicationId - Publication ID
     * @param itemType - Item type
     * @param itemId - Item ID
     * @param variantId - Variant ID
     */
    public TCDURI( final int publicationId, final long itemType, final long itemId, final String variantId )
    {
        this( publicationId, itemType, new long[] { itemId }, variantId );
    }

    /**
     * Creates a new TCDURI with given IDs
     * 
     * @param publicationId - Publication ID
     * @param itemType - Item type
     * @param itemIds - Item ID(s)
     */
    public TCDURI( final int publicationId, final long itemType, final long[] itemIds )
    {
        this( publicationId, itemType, itemIds, null );
    }

    /**
     * Creates a new TCDURI with given IDs
     * 
     * @param publicationId - Publication ID
     * @param itemType - Item type
     * @param itemIds - Item ID(s)
     * @param variantId - Variant ID
     */
    public TCDURI( final int publicationId, final long itemType, final long[] itemIds, final String variantId )
    {
        this.publicationId = publicationId;
        // The array is stored as given, not copied, and getCompositeItemId returns this same
        // array.
        this.itemIds = itemIds;
        this.itemType = itemType;
        // A null variantId becomes "" and surrounding whitespace is trimmed, so toString leaves
        // out the variant part for null, empty or blank input.
        this.variantId = StringUtils.normalizeString( variantId );
    }

    @Override
    public int getObjectSize()
    {
        int size = 28;
        size += ObjectSize.sizeofString( variantId );
        if ( itemIds != null )
        {
            // For 3 item IDs the array adds 16 + 8 * 3 = 40 to the base of 28, on top of the
            // variant string's size.
            size += 16 + ( 8 * itemIds.length );
        }
        return size;
    }

    /**
     * Creates an URI from String form
     * 
     * @param uriString the URI string, starting with the "tcd:" namespace
     * @throws ParseException
     */
    public TCDURI( final String uriString ) throws ParseException
    {
        final int namespaceLength = URI_NAMESPACE.length();
        final int uriStringLength = uriString.length();
        if ( ( uriStringLength < namespaceLength ) || ( !uriString.startsWith( URI_NAMESPACE ) ) )
        {
            throw new ParseException( "URI string " + uriString + " does not start with " + URI_NAMESPACE, 0 );
        }
        // Brackets, slashes and commas are all delimiters and empty tokens are skipped. So
        // "tcd:<type>[12]/<type>[34,56]" yields "tcd:<type>", "12", "<type>", "34" and "56". ':'
        // is not a delimiter, so the first token holds the namespace and the publication type
        // together.
        StringTokenizer tokenizer = new StringTokenizer( uriString, "/,][" );
        // Three tokens is the minimum. A URI that names no item ID is refused below.
        if ( tokenizer.countTokens() < 3 )
        {
            throw new ParseException( "URI string " + uriString + " does not contain enough ID's", 0 );
        }
        // Skip URINamespace
        tokenizer.nextToken();
        try
        {
            this.publicationId = Integer.parseInt( tokenizer.nextToken() );
            final Long itemTypeLong = string2type.get( tokenizer.nextToken() );
            if ( itemTypeLong == null )
            {
                throw new ParseException( "Could not parse " + uriString, 0 );
            }

            final long partType = itemTypeLong;
            // Variant item type
            if ( partType == TCDItemTypes.VARIANT_ID )
            {
                // The variant ID is read as one token, so a variant containing '/', ',', '[' or
                // ']' does not parse back as written.
                this.variantId = tokenizer.nextToken();
                final Long variantTypeLong = string2type.get( tokenizer.nextToken() );
                if ( variantTypeLong == null )
                {
                    throw new ParseException( "Could not parse " + uriString, 0 );
                }
                this.itemType = variantTypeLong;
            }
            else
            {
                this.itemType = partType;
            }

            // All remaining tokens are item IDs, kept in order.
            ArrayList<String> tempIds = new ArrayList<String>();
            while ( tokenizer.hasMoreTokens() )
            {
                String itemId = tokenizer.nextToken();
                tempIds.add( itemId );
            }
            if ( tempIds.isEmpty() )
            {
                throw new ParseException( "URI string " + uriString + " does not contain an item ID", 0 );
            }
            itemIds = new long[tempIds.size()];
            for ( int i = 0; i < tempIds.size(); i++ )
            {
                itemIds[i] = Long.parseLong( tempIds.get( i ) );
            }
        }
        catch ( final NumberFormatException | NoSuchElementException nfe )
        {
            // Number parsing errors and missing tokens are mapped here. The ParseExceptions thrown
            // above pass out of the try unchanged.
            nfe.printStackTrace();
            throw new ParseException( "Could not parse " + uriString, 0 );
        }
    }

    /**
     * Retrieves the Publication ID
     * 
     * @return The Publication ID of this TCDURI
     */
    public int getPublicationId()
    {
        return this.publicationId;
    }
    
    /**
     *  
     * @return The ID of this TCDURI's first item
     */
    public long getItemId()
    {
        // Throws ArrayIndexOutOfBoundsException when itemIds is empty.
        return itemIds[0];
    }
    
    /**
     * @return The IDs of all items in this TCDURI's
     */
    public long[] getCompositeItemId()
    {
        return itemIds;
    }

    /**
     * Retrieves the item type
     * 
     * @return The item type of this TCD URI's first item
     */
    public long getItemType()
    {
        return this.itemType;
    }

    /**
     * Retrieves this TCD URIs variant ID
     * 
     * @return - the variant ID
     */
    public String getVariantId()
    {
        return this.variantId;
    }

    /**
     * @return The string representation of this TCD URI's first item type
     */
    public String getItemTypeString()
    {
        // Returns null when the type has no mapping, and toString then writes "null".
        return type2string.get( new Long( this.itemType ) );
    }

    /**
     * @return The string representation of this TCD URI
     */
    @Override
    public String toString()
    {
        final StringBuffer result = new StringBuffer();
        // Publication item type
        result.append( URI_NAMESPACE ).append( type2string.get( new Long( TCDItemTypes.PUBLICATION ) ) ).append(
                LEFT_ID_SEPARATOR ).append( this.publicationId ).append( RIGHT_ID_SEPARATOR );

        if ( StringUtils.isNotEmpty( this.variantId ) )
        {
            // Variant item type
            result.append( ITEM_SEPARATOR ).append( type2string.get( new Long( TCDItemTypes.VARIANT_ID ) ) );
            result.append( LEFT_ID_SEPARATOR ).append( this.variantId ).append( RIGHT_ID_SEPARATOR );
        }
        result.append( ITEM_SEPARATOR ).append( getItemTypeString() );
        result.append( LEFT_ID_SEPARATOR );
        // IDs are joined with ',' inside a single bracket pair, for example "[34,56]".
        for( int i=0; i<itemIds.length; i++ )
        {
            result.append( itemIds[i] );
            if ( i < itemIds.length-1 )
            {
                result.append( ID_SEPARATOR );
            }
        }
        result.append(RIGHT_ID_SEPARATOR);
        return result.toString();
    }

    @Override
    public boolean equals(Object other)
    {
        if ( !( other instanceof TCDURI ) )
        {
            return false;
        }
        final TCDURI object = (TCDURI) other;
        // When this URI has publication 0 and item 0, only those two fields are compared, so type
        // and variant are ignored.
        if ( (this.getItemId() == 0) && (this.getPublicationId() == 0) )
        {
            return (object.getItemId() == this.getItemId()) && (object.getPublicationId() == this.getPublicationId());
        }

        // Otherwise equality follows the string form, which covers type, variant and every item
        // ID.
        return this.toString().equals( other.toString() );
    }


    @Override
    public int hashCode()
    {
        // Follows equals: every URI with publication 0 and item 0 has the same hash, and the others
        // hash the same string that equals compares.
        if ( (this.getPublicationId() == 0) && (this.getItemId() == 0) )
        {
            return 0;
        }
        return this.toString().hashCode();
    }


    public static long getItemTypeId( String typeString )
    {
        Long t = string2type.get( typeString );
        // An unknown type string leaves t null, and longValue then throws NullPointerException.
        return t.longValue();
    }

    public static String getItemTypeString( long itemType )
    {
        return type2string.get( new Long(itemType) );
    }
}
