package com.telmerex.util;

import java.text.ParseException;
import java.util.StringTokenizer;

/**
 * Identifier in "tcm:" form: "tcm:&lt;publicationId&gt;-&lt;itemId&gt;-&lt;itemType&gt;", followed by
 * "-v&lt;version&gt;" when the version is above 0.
 */
public class TCMURI
{
    /** The namespace of the TCMURI */
    public static final String URI_NAMESPACE = "tcm:";

    /** Separator between the IDs (-) */
    private static final String ID_SEPARATOR = "-";
    /** Prefix of the version part (v) */
    private static final String VERSION_PREFIX = "v";

    /** The publication ID */
    protected int publicationId;
    /** The item ID */
    protected int itemId;
    /** The item type, one of the ItemTypes values */
    protected int itemType;
    /** The version, 0 when none */
    protected int version;

    /**
     * Creates a new TCMURI with given IDs
     *
     * @param publicationId - Publication ID
     * @param itemId - Item ID
     * @param itemType - Item type
     * @param version - Version, 0 for none
     */
    public TCMURI( final int publicationId, final int itemId, final int itemType, final int version )
    {
        this.publicationId = publicationId;
        this.itemId = itemId;
        this.itemType = itemType;
        this.version = version;
    }

    /**
     * Creates an URI from String form
     *
     * @param uriString the URI string, starting with the "tcm:" namespace
     * @throws ParseException
     */
    public TCMURI( final String uriString ) throws ParseException
    {
        if ( !uriString.startsWith( URI_NAMESPACE ) )
        {
            throw new ParseException( "URI string " + uriString + " does not start with " + URI_NAMESPACE, 0 );
        }
        StringTokenizer tokenizer = new StringTokenizer( uriString.substring( URI_NAMESPACE.length() ), ID_SEPARATOR );
        final int parts = tokenizer.countTokens();
        if ( parts < 3 || parts > 4 )
        {
            throw new ParseException( "URI string " + uriString + " does not contain 3 or 4 ID's", 0 );
        }
        try
        {
            this.publicationId = Integer.parseInt( tokenizer.nextToken() );
            this.itemId = Integer.parseInt( tokenizer.nextToken() );
            this.itemType = Integer.parseInt( tokenizer.nextToken() );
            if ( tokenizer.hasMoreTokens() )
            {
                String versionPart = tokenizer.nextToken();
                if ( !versionPart.startsWith( VERSION_PREFIX ) )
                {
                    throw new ParseException( "Could not parse " + uriString, 0 );
                }
                this.version = Integer.parseInt( versionPart.substring( VERSION_PREFIX.length() ) );
            }
        }
        catch ( final NumberFormatException nfe )
        {
            throw new ParseException( "Could not parse " + uriString, 0 );
        }
    }

    public int getPublicationId()
    {
        return this.publicationId;
    }

    public int getItemId()
    {
        return this.itemId;
    }

    public int getItemType()
    {
        return this.itemType;
    }

    /**
     * @return The string representation of this TCM URI
     */
    @Override
    public String toString()
    {
        final StringBuffer result = new StringBuffer( URI_NAMESPACE );
        result.append( this.publicationId ).append( ID_SEPARATOR ).append( this.itemId ).append( ID_SEPARATOR )
                .append( this.itemType );
        if ( this.version > 0 )
        {
            result.append( ID_SEPARATOR ).append( VERSION_PREFIX ).append( this.version );
        }
        return result.toString();
    }
}
