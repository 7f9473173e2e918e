/*
 * Supplies RMI with plain client sockets and with server sockets whose port 0 is replaced by a
 * port fixed at construction. The static setRMIChannelListener overloads form the entry path: the
 * String form parses the port and hands it to the int form. The int form builds a factory and
 * installs it as the JVM-wide RMI socket factory only when none is installed yet, so only the
 * first successful call takes effect.
 */
package com.telmerex.util;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.server.RMISocketFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The class <code>TelmerexRMISocketFactory</code> is made to specialize an RMI socket factory.
 */
public class TelmerexRMISocketFactory extends RMISocketFactory
{
	private int overridePort = 0;
	private static Logger log = LoggerFactory.getLogger(TelmerexRMISocketFactory.class);

	/**
	 * Construct a new instance of the Telmerex RMI Socket Factory
	 * @param port The port to register the socket
	 *
	 */
	public TelmerexRMISocketFactory( int port )
	{
		super();
		this.overridePort = port;
		log.info( "TelmerexRMISocketFactory: Contructing instance with override port '" + this.overridePort + "'" );	
	}

	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Socket createSocket( String host, int port )
			throws IOException
	{
		log.info( "TelmerexRMISocketFactory.createSocket: Create socket to host '" + host + "' on port '" + port + "'" );
		return new Socket( host, port );
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ServerSocket createServerSocket( int port )
			throws IOException
	{
		log.info( "TelmerexRMISocketFactory.createServerSocket: Called with port '" + port + "'" );
		// Port 0 would let the system pick any free port; substituting overridePort pins it, so
		// with an override of 1099 a request for 0 binds 1099, while a request for 2000 still
		// binds 2000.
		if ( port == 0 )
		{
			port = this.overridePort;
			log.info( "TelmerexRMISocketFactory.createServerSocket: Overriding server socket to port '" + port + "'" );
		}
				
		return new ServerSocket( port );
	}

	public int getOveridePort()
	{
		return this.overridePort;
	}

	public static void setRMIChannelListener( int rmiPort )
	{
		try
		{
		    TelmerexRMISocketFactory socketFactory = new TelmerexRMISocketFactory( rmiPort );
            // RMISocketFactory.setSocketFactory may succeed only once per JVM and throws a
            // SocketException, caught below as an IOException, if a factory is already set, so the
            // current one is checked first.
            if ( RMISocketFactory.getSocketFactory() == null )
            {
    			RMISocketFactory.setSocketFactory( socketFactory );
            }
            else
            {
                log.debug("RMI socket factory is alredy set! Can not do it again.");
            }
		}
		catch ( NumberFormatException nfe )
		{
			log.error( "Port number must be an integer. \n" + nfe.toString() );
		}
		catch ( IOException ioe )
		{
			log.error( ioe.toString() );
		}
	}

	public static void setRMIChannelListener( String rmiPortStr )
	{
		try
		{
			// A non-numeric string is only logged here, so no factory is installed and RMI keeps
			// its existing socket behaviour.
			int rmiPort = Integer.parseInt( rmiPortStr );
			setRMIChannelListener( rmiPort );
		}
		catch ( NumberFormatException nfe )
		{
			log.error( "Port number must be an integer. \n" + nfe.toString() );
		}
	}

}
