/*
 * Turns TCM and TCD URIs into text usable as file names and back. It swaps ':' for '_', and for
 * TCD URIs also '/' for '='; the create methods reverse the swap and re-parse the result. Because
 * the reverse maps every '_' back to ':' and every '=' back to '/', a name survives the round trip
 * unchanged only when the URI text had neither character. URL encoding and decoding use UTF-8.
 */
package com.telmerex.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.ParseException;

public class URIUtils
{
    
    private static final char URI_SEPARATOR = ':';
    
    private static final char FILE_SAFE_URI_SEPARATOR = '_';
    
    private static final char TCDURI_ITEM_SEPARATOR = '/';
    
    private static final char FILE_SAFE_TCDURI_ITEM_SEPARATOR = '=';

    public static String createFileSafeName( TCMURI tcmURI )
    {
        return tcmURI.toString().replace( URI_SEPARATOR, FILE_SAFE_URI_SEPARATOR );
    }
    
    public static String createFileSafeName( String tcmURI )
    {
        return tcmURI.replace( URI_SEPARATOR, FILE_SAFE_URI_SEPARATOR );
    }

    public static TCMURI createTCMURI( String fileSafeName ) throws ParseException
    {
        return new TCMURI( fileSafeName.replace( FILE_SAFE_URI_SEPARATOR, URI_SEPARATOR ) );
    }

    public static String createFileSafeName( TCDURI tcdURI )
    {
        // For example, the "tcd:" prefix becomes "tcd_", and each '/' between item parts becomes
        // '=', leaving no ':' or '/' in the name.
        return tcdURI.toString().replace( URI_SEPARATOR, FILE_SAFE_URI_SEPARATOR ).replace( TCDURI_ITEM_SEPARATOR, FILE_SAFE_TCDURI_ITEM_SEPARATOR );
    }

    public static TCDURI createTCDURI( String fileSafeName ) throws ParseException
    {
        // The two replacements touch distinct characters, so their order does not change the
        // string handed to the TCDURI parser, which throws ParseException on malformed text.
        return new TCDURI( fileSafeName.replace( FILE_SAFE_URI_SEPARATOR, URI_SEPARATOR ).replace( FILE_SAFE_TCDURI_ITEM_SEPARATOR, TCDURI_ITEM_SEPARATOR ) );
    }
    
    /**
     * @return the file safe character that replaces the URI separator
     */
    public static char getFileSafeURISeparator()
    {
        return FILE_SAFE_URI_SEPARATOR;
    }
    
    public static char getFileSafeTCDURIItemSeparator()
    {
        return FILE_SAFE_TCDURI_ITEM_SEPARATOR;
    }
    
    public static String urlEncode( String text )
    {
        try
        {
            // This is HTML form encoding, so a space becomes '+' rather than "%20".
            return URLEncoder.encode( text, "UTF-8" );
        }
        catch ( UnsupportedEncodingException e )
        {
            throw new RuntimeException( "UTF-8 is unsupported. This should never happen.", e );
        }
    }
    
    public static String urlDecode( String text )
    {
        try
        {
            // Decoding turns '+' back into a space, matching urlEncode.
            return URLDecoder.decode( text, "UTF-8" );
        }
        catch ( UnsupportedEncodingException e )
        {
            throw new RuntimeException( "UTF-8 is unsupported. This should never happen.", e );
        }
    }
}
