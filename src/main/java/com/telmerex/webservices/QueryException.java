package com.telmerex.webservices;

import com.telmerex.EmbeddingException;

/**
 * Query failure exception.
 */
public class QueryException extends EmbeddingException
{

	/**
	 * Create exception without embedded throwable.
	 *
	 * @param detailMessage Detail exception message.
	 */
	public QueryException(String detailMessage)
	{
		super(detailMessage);
	}

	/**
	 * Create exception with embedded throwable.
	 *
	 * @param embedded Embedded throwable
	 */
	public QueryException(Throwable embedded)
	{
		super(embedded);
	}

	/**
	 * Create exception with detail message and embedded throwable.
	 *
	 * @param detailMessage Detail exception message.
	 * @param embedded      Embedded throwable.
	 */
	public QueryException(String detailMessage, Throwable embedded)
	{
		// Both message and cause go unchanged to EmbeddingException, and no constructor here adds
		// state or checks, so null arguments are not rejected here.
		super(detailMessage, embedded);
	}

}
