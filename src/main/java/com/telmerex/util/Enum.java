package com.telmerex.util;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This base class provides type-safe enums for Java.<br>
 *
 * Usage: define a new enum class as a subclass of Enum, i.e. like this
 * <pre>
 * public class Season extends Enum
 * {
 *   private Season(String name) { super(name); }
 *   public final static Season WINTER = new Season("WINTER");
 *   public final static Season SPRING = new Season("SPRING");
 *   public final static Season SUMMER = new Season("SUMMER");
 *   public final static Season FALL   = new Season( "FALL" );
 * }
 * </pre>
 *
 * Note the constructors of any subclasses should be private.
 * 
 *
 */
public class Enum
{
	/**
	 * These static fields are shared by every Enum subclass. Indices, the first/last chain and the
	 * name table are global, so toInt values continue across subclasses and getNumLevels counts
	 * them all.
	 */
	private static int nextIndex = 0;
	private static Enum first = null;
	private static Enum last = null;
	private static final Hashtable enumHash = new Hashtable();
	private final int intVal;
	private final String strVal;
	private Enum prev, next;
	
	/**
	 * Protected constructor is only called by subclasses
	 */
	protected Enum( String name )
	{
		strVal = name;
		// Values are numbered in creation order from 0. Four values created first would get 0 to
		// 3.
		intVal = nextIndex++;
		if (null == first)
		{
			first = this;
			last = this;
			prev = null;
		}
		else
		{
			prev = last;
			last.next = this;
			last = this;
		}
		next = null;
		// A repeated name replaces the earlier hash entry, so forName returns the last value
		// defined with that name. Both values still stay in the prev/next chain and in the count.
		enumHash.put(name, this);
	}

	/**
	 * @return integer representation of the enum value.
	 */
	public final int toInt()
	{
		return intVal;
	}
	
	/**
	 * @return String representation of the enum value
	 */
	public final String toString()
	{
		return strVal;
	}

	/**
	 * Returns the previous enum value, or null if this if the first one.
	 */
	public final Enum getPrev()
	{
		return prev;
	}

	/**
	 * Returns the next enum value, or null if this if the last value
	 */
	public final Enum getNext()
	{
		return next;
	}

	/**
	 * The number of enum values defined
	 */
	public final static int getNumLevels()
	{
		return nextIndex;
	}
	
	/**
	 * The the first enum value defined
	 */
	public final static Enum getFirst()
	{
		return first;
	}

	/**
	 * The the last enum value defined
	 */
	public final static Enum getLast()
	{
		return last;
	}

	/**
	 * Allows the caller to enumerate all the enum values
	 * @return the enum values as an Enumeration object
	 */
	public final static Enumeration elements()
	{
		// This follows Hashtable order, not definition order. Walk getFirst and getNext to get
		// definition order.
		return enumHash.elements();
	}
	
	/**
	 * Returns the last enum value defined with specified string value.
	 * @param name string value to be searched for
	 * @return Enum value, or null if name not found
	 */
	public final static Enum forName( String name )
	{
		return (Enum) enumHash.get( name );
	}
		
}
