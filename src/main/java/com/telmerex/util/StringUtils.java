package com.telmerex.util;

import java.text.ParseException;
import java.util.StringTokenizer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static helpers for path, URL and string handling. The only state is the two separators, read
 * once from system properties when the class loads.
 */
public class StringUtils
{
    private static Logger log = LoggerFactory.getLogger( StringUtils.class );

    public static final String PATH_SEPARATOR = System.getProperty( "file.separator" );
    public static final String NEWLINE_CHARACTER = System.getProperty( "line.separator" );

    /**
     * This method returns an int describing how many levels deep comparePath is from basePath. This method assumes that
     * BOTH paths are absolute. The return value of this method is:
     * <ul>
     * <li><strong>0:</strong> if comparePath is the same as basePath. </li>
     * <li><strong>>0:</strong> if comparePath is a sub-path of basePath, and the return value is the number of directories
     * below the current path.</li>
     * <li><strong>-1:</strong> if comparePath is not a sub-path of basePath.</li>
     * </ul>
     * 
     * @param basePath
     * @param comparePath
     * @param pathSeparator
     * @return The number of levels deep compare path is below base path.
     */
    public static int depthBelowCurrentPath( String basePath, String comparePath, String pathSeparator )
    {
        // A null basePath or comparePath throws NullPointerException at the first equals call.
        // Matching ignores case. For example, with "/", base "/a/b" and compare "/a/b/c/d" leave
        // "c/d/", which gives 2.
        log.debug( "Comparing basePath " + basePath + " to comparePath " + comparePath + " using separator "
                + pathSeparator );

        // Standard case where both paths are empty.
        if ( basePath.equals( "" ) && comparePath.equals( "" ) )
        {
            // This returns before any separator is appended. When only one path is empty, the
            // checks below decide.
            return 0;
        }

        // Add path separators if necessary, to ensure that the string comparison logic works properly.
        if ( !basePath.endsWith( pathSeparator ) )
        {
            // The trailing separator keeps a sibling such as "/a/bc" from matching base "/a/b",
            // because the prefix "/a/bc" differs from "/a/b/".
            basePath += pathSeparator;
        }
        if ( !comparePath.endsWith( pathSeparator ) )
        {
            comparePath += pathSeparator;
        }

        // Case where comparePath is shorter than base path.
        if ( comparePath.length() < basePath.length() )
        {
            return -1;
        }

        // Case where the paths are equal.
        if ( comparePath.equalsIgnoreCase( basePath ) )
        {
            return 0;
        }

        // Case where comparePath is longer than base path, but not a sub-folder of basePath.
        if ( comparePath.length() == basePath.length() )
        {
            // Reaching here with equal lengths means the paths differ, so this is a different path
            // of the same length.
            return -1;
        }
        if ( !basePath.equalsIgnoreCase( comparePath.substring( 0, basePath.length() ) ) )
        {
            return -1;
        }

        // Non-trivial case, where comparePath is longer than basePath AND comparePath contains basePath at the
        // beginning and has more path
        String remainingPath = comparePath.substring( basePath.length() );
        // Every character of pathSeparator acts as a delimiter and empty tokens are skipped, so
        // "c//d/" still counts as 2.
        StringTokenizer tokens = new StringTokenizer( remainingPath, pathSeparator );
        log.debug( "There are " + tokens.countTokens() + " subdirectories in remainingPath " + remainingPath );
        return tokens.countTokens();
    }

    /**
     * Replaces every non-overlapping match, scanning left to right. "aaa" with "aa" replaced by
     * "x" gives "xa", and "a.b" with "." replaced by "--" gives "a--b". An empty match string
     * matches nothing.
     */
    public static String replace( String someString, String matchString, String replacement )
    {
        StringBuilder newString = new StringBuilder();
        // Some iteration indexes.
        boolean hasMatch = true;
        int currentIndex = 0;
        int matchLength = matchString.length();
        // Obtain first occurrence of the desired match string.
        int startIndex = matchLength == 0 ? -1 : someString.indexOf( matchString );
        while ( hasMatch )
        {
            // If there is no start index, there is no match string, so add from the beginning to the end and break.
            if ( startIndex > -1 )
            {
                // Add the section up TO the startIndex, then append the replacement text.
                newString.append( someString.substring( currentIndex, startIndex ) );
                newString.append( replacement );
                // Resuming after the whole match keeps the replaced text and the replacement
                // itself from being searched again.
                currentIndex = startIndex + matchLength;
                startIndex = someString.indexOf( matchString, currentIndex );
                hasMatch = true;
            }
            else
            {
                // Copies the tail after the last match, or the whole string when nothing matched.
                newString.append( someString.substring( currentIndex ) );
                hasMatch = false;
                break;
            }

        }
        return newString.toString();
    }

    /**
     * Every occurrence of matchChar becomes the whole replacement string, so "a,b" with ',' and ";
     * " gives "a; b".
     */
    public static String replace( String someString, char matchChar, String replacement )
    {
        StringBuilder newString = new StringBuilder();
        for ( int i = 0; i < someString.length(); i++ )
        {
            if ( someString.charAt( i ) == matchChar )
            {
                // Add into new string the char we are supposed to replace
                newString.append( replacement );
            }
            else
            {
                newString.append( someString.charAt( i ) );
            }
        }
        return newString.toString();
    }

    /**
     * Joins host string to the path.
     * Method makes sure that two parameters (host string and path) are joined accordingly in the context of urls.
     * Will make sure that any redundant slash is stripped.
     * 
     * @param hostString
     * @param path
     * @return String joined host string and path
     */
    public static String joinHostStringAndPath( String hostString, String path )
    {
        // Exactly one slash separates the parts when each side has at most one at the seam: "h/" +
        // "/p", "h" + "p" and "h/" + "p" all give "h/p". A null side counts as "" with no slash,
        // so two nulls give "/".
        String result = "";

        boolean hostEndsInSlash = true;
        if ( hostString != null )
        {
            if ( !hostString.endsWith( "/" ) )
            {
                hostEndsInSlash = false;
            }
        }
        else
        {
            hostEndsInSlash = false;
            hostString = "";
        }

        boolean pathStartsWithSlash = true;
        if ( path != null )
        {
            if ( !path.startsWith( "/" ) )
            {
                pathStartsWithSlash = false;
            }
        }
        else
        {
            pathStartsWithSlash = false;
            path = "";
        }

        if ( hostEndsInSlash && pathStartsWithSlash )
        {
            // A path of just "/" adds nothing, so "h/" + "/" gives "h/".
            if ( path.length() > 1 )
            {
                // Only one slash is dropped, so "h//" + "/p" gives "h//p".
                result = hostString + path.substring( 1 );
            }
            else
            {
                result = hostString;
            }
        }
        else if ( !hostEndsInSlash && !pathStartsWithSlash )
        {
            result = hostString + "/" + path;
        }
        else
        {
            result = hostString + path;
        }
        return result;
    }

    public static String getFullURLString( String protocol, String domain, int port, String path )
    {
        // Check that the method has received at least a domain or a path.
        if ( domain == null && path == null )
        {
            return null;
        }
        
        // Empty protocol is interpreted as null protocol
        if ( "".equals( protocol ) )
        {
            protocol = null;
        }

        // Workout if there is a protocol...
        boolean hasProtocol = protocol != null;
        // A domain without a protocol always gets "http". A path alone gets no scheme at all.
        if ( !hasProtocol && domain != null )
        {
            // If there is a domain but no protocol, set the protocol to HTTP
            protocol = "http";
            hasProtocol = true;
        }

        // Create flags for adding port numbers etc.
        boolean addPort = true;
        boolean isHTTP = true;
        if ( hasProtocol )
        {
            // Any protocol beginning with "http", "https" included, is treated as HTTP, so port 80
            // is the only port dropped for it.
            if ( !( protocol.startsWith( "http" ) ) )
            {
                isHTTP = false;
                if ( "file".equals( protocol ) )
                {
                    addPort = false;
                    // Path is non-null here, because the case of a null domain with a null path
                    // returned at the start.
                    if ( domain == null )
                    {
                        // Modify path by adding an extra slash.
                        path = modifyPathForNullFileDomain( path );
                    }
                    else if ( !( domain.startsWith( "/" ) ) )
                    {
                        // Modify domain by adding an extra slash.
                        domain = "/" + domain;
                    }
                }
            }
        }

        if ( isHTTP )
        {
            if ( port == 80 )
            {
                addPort = false;
            }
        }

        StringBuilder builder = new StringBuilder();
        if ( hasProtocol )
        {
            builder.append( protocol );
            builder.append( "://" );
        }
        if ( domain != null )
        {
            builder.append( domain );
        }

        // Without a protocol no port is written, whatever port holds.
        if ( hasProtocol )
        {
            if ( addPort )
            {
                builder.append( ":" );
                builder.append( port );
            }
        }

        // Append the paths to the domain/port prefix.
        return joinHostStringAndPath( builder.toString(), path );
    }

    /**
     * If the domain is empty, we are for all intents and purposes targetting the 
     * file system. In order to be future proof against structure like this:
     * file://203.0.113.7/folderA we must NOT include a port number, or we
     * wind up with something like this:
     * file://203.0.113.7:80/ (notice the :80)
     * 
     * This will be treated incorrectly by some tools. Typically the way to indicate
     * a path in the file system is by using structure like this:
     * file:///folderA
     * or 
     * file:////folderA
     * where the number of slashes totals at least 3, but preferably 4.
     * 
     * Here we modify the string so that it has a leading slash (at least), or
     * we add two slashes at the beginning to ensure that it represents a file
     * path correctly.
     * 
     * @param path
     * @return
     */
    private static String modifyPathForNullFileDomain( String path )
    {
        // The result always starts with "//". "" and "/" give "//", "a" and "/a" give "//a", and
        // "//x" is returned as is.
        if ( path.length() < 2 )
        {
            // First step, ensure that we are "long enough"
            if ( "/".equals( path ) )
            {
                path = "//";
            }
            else
            {
                path = "//" + path;
            }
        }
        // The step above guarantees at least two characters, so this substring cannot throw.
        if ( !( "//".equals( path.substring( 0, 2 ) ) ) )
        {
            if ( path.startsWith( "/" ) )
            {
                path = "/" + path;
            }
            else
            {
                path = "//" + path;
            }
        }
        return path;
    }

    /**
     * Creates a full path from dataPath, metaPath and urlPath
     * 
     * @param dataPath
     * @param metaPath
     * @param urlPath
     * @return full path of dataPath + metaPath + urlPath
     */
    public static String joinMetaPaths( String dataPath, String metaPath, String urlPath )
    {
        StringBuilder fullPath = new StringBuilder();

        // A null dataPath is appended as the text "null", followed by a separator.
        fullPath.append( dataPath );

        if ( ( dataPath == null ) || ( !dataPath.endsWith( FileUtils.FILE_SEPARATOR ) ) )
        {
            fullPath.append( FileUtils.FILE_SEPARATOR );
        }

        fullPath.append( metaPath );

        // The separator is left out only when urlPath starts with both FileUtils.FILE_SEPARATOR
        // and "/". Any other urlPath, null included, gets one.
        if ( ( urlPath != null ) && ( urlPath.startsWith( FileUtils.FILE_SEPARATOR ) ) && ( urlPath.startsWith( "/" ) ) )
        {
            // urlPath is absolute path starting with separator - append without aditional separator
        }
        else
        {
            fullPath.append( FileUtils.FILE_SEPARATOR );
        }

        fullPath.append( urlPath );

        return fullPath.toString();
    }

    /**
     * Trim whitespace characters from the beggining and end of String. If String is null, then empty string is
     * returned.
     * 
     * @param string to process
     * @return trimmmed string if given param is not null, empty string otherwise
     */
    public static String normalizeString( String string )
    {
        if ( string == null )
        {
            return "";
        }
        return string.trim();
    }

    /**
     * Check if the string is null or has length 0.
     * 
     * @param str String to check
     * @return true if the string is null or String.length()==0
     */
    public static boolean isEmpty( String str )
    {
        return ( ( str == null ) || ( str.length() == 0 ) );
    }

    /**
     * Check if the string length is bigger than 0. Return false if null. Tests if all the strings are non empty.
     * 
     * @param strings to check
     * @return true if String.length()>0 for all the stings
     */
    public static boolean isNotEmpty( String... strings )
    {
        // An empty argument list returns true, since no string fails the check. A null array
        // returns false.
        if ( strings == null )
        {
            return false;
        }
        for ( String string : strings )
        {
            if ( isEmpty( string ) )
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Case sensitive equals handling null strings.
     * 
     * @param str1 can be null
     * @param str2 can be null
     * @return true if strings are equal
     */
    public static boolean stringEquals( String str1, String str2 )
    {
        // The identity test covers the case where both are null.
        return ( str1 == str2 ) || ( str1 != null && str1.equals( str2 ) );
    }

    /**
     * Case insensitive equals handling null strings.
     * 
     * @param str1 can be null
     * @param str2 can be null
     * @return true if strings are equal
     */
    public static boolean stringEqualsIgnoreCase( String str1, String str2 )
    {
        return ( str1 == str2 ) || ( str1 != null && str1.equalsIgnoreCase( str2 ) );
    }

    /**
     * Trim whitespace characters from the beggining and end of String. If String is null or empty, then null is
     * returned.
     * 
     * @param string to process
     * @return trimmmed string if given string is not null or empty, null otherwise
     */
    public static String trimIfNotNull( String string )
    {
        // Whitespace-only input returns "" rather than null. Only null and "" give null.
        if ( isNotEmpty( string ) )
        {
            return string.trim();
        }
        return null;
    }

    /**
     * Search for string in string array.
     * 
     * @param array
     * @param contains
     * @param caseSensitive
     * @return true if arrays contains string
     */
    public static boolean stringArrayContains( String[] array, String contains, boolean caseSensitive )
    {
        for ( String arrayItem : array )
        {
            // equals runs first, so passing caseSensitive as false only widens the match.
            if ( arrayItem.equals( contains ) || ( !caseSensitive && arrayItem.equalsIgnoreCase( contains ) ) )
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns substring from the given source.
     * It is checked that the beginning and ending index is within source.length()
     * 
     * @param source used for creating substring
     * @param beginIndex of the substring
     * @return substring
     * @throws ParseException Exception if the index is out of range
     */
    public static String safeSubstring( String source, int beginIndex ) throws ParseException
    {
        return safeSubstring( source, beginIndex, source.length() );
    }

    /**
     * Returns substring from the given source, which is null-safe.
     * It is checked that the beginning and ending index is within source.length()
     * 
     * @param source used for creating substring
     * @param beginIndex of the substring
     * @param endIndex of the substring
     * @return substring
     * @throws ParseException Exception if string is null or the index is out of range
     */
    public static String safeSubstring( String source, int beginIndex, int endIndex ) throws ParseException
    {
        // Out-of-range indexes or a null source raise ParseException at offset 0 rather than
        // StringIndexOutOfBoundsException.
        if ( ( source != null ) && ( beginIndex >= 0 ) && ( endIndex <= source.length() ) && ( beginIndex <= endIndex ) )
        {
            return source.substring( beginIndex, endIndex );
        }
        throw new ParseException( "Internal exception while processing content!", 0 );
    }

    /**
     * Returns string with removed character at given position.
     * 
     * @param s source string
     * @param pos index of character to be removed
     * @return new string without character at given position
     */
    public static String removeCharAt( String s, int pos )
    {
        // pos must be between 0 and s.length() - 1. For example, "abc" with 1 gives "ac".
        StringBuffer buf = new StringBuffer( s.length() - 1 );
        buf.append( s.substring( 0, pos ) ).append( s.substring( pos + 1 ) );
        return buf.toString();
    }

    /**
     * Removes quotations from given string. Handles null and empty strings.
     * 
     * @param s source string
     * @return string without quotations
     */
    public static String removeQuotations( String s )
    {
        if ( ( s != null ) && ( !isEmpty( s ) ) )
        {
            // Removes at most one single quote from each end and leaves double quotes untouched.
            // "''x''" gives "'x'", and "'" gives "".
            if ( s.charAt( 0 ) == '\'' )
            {
                s = removeCharAt( s, 0 );
            }
            // The empty check matters after the first removal, because "'" leaves "".
            if ( !isEmpty( s ) && s.charAt( s.length() - 1 ) == '\'' )
            {
                s = removeCharAt( s, s.length() - 1 );
            }
        }
        return s;
    }

    /**
     * Adds quotations to given string. Handles null and empty strings.
     * 
     * @param s source string
     * @return string with quotations
     */
    public static String addQuotations( String s )
    {
        if ( ( s != null ) && ( !isEmpty( s ) ) )
        {
            // A quote is added only to an end that lacks one, so "'" stays "'" and "a'" becomes
            // "'a'".
            if ( s.charAt( 0 ) != '\'' )
            {
                s = "'" + s;
            }
            if ( s.charAt( s.length() - 1 ) != '\'' )
            {
                s += "'";
            }
        }
        return s;
    }

    public static Long parseLong( String s )
    {
        // One trailing L or l is stripped so that long literal text parses, for example "12L"
        // gives 12. Any other invalid text throws NumberFormatException.
        if ( s.endsWith( "L" ) || s.endsWith( "l" ) )
        {
            s = s.substring( 0, s.length() - 1 );
        }
        return Long.parseLong( s );
    }
}
