package com.telmerex.monitor.heartbeat.generator;

import com.telmerex.monitor.heartbeat.HeartbeatException;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Sends heartbeat messages as UDP datagrams to a port on the local host.
 */
final class HeartbeatConnection
{

	DatagramSocket socket;
	final InetAddress localhost;
	final int port;

	/**
	 * Instantiates a new heartbeat connection.
	 *
	 * @param port the port
	 */
	public HeartbeatConnection (int port)
	{
		try
		{
			// This is a literal address, so no name lookup takes place; the catch only satisfies
			// the checked exception.
			localhost = InetAddress.getByName ("127.0.0.1");
		}
		catch (UnknownHostException e)
		{
			throw new RuntimeException ("Unable to obtain localhost", e);
		}

		this.port = port;
	}

	/**
	 * Gets the port.
	 *
	 * @return port
	 */
	public int getPort ()
	{
		return port;
	}

	/**
	 * Sends a heartbeat message.
	 *
	 * @param message the message to send
	 * @throws HeartbeatException the heartbeat exception
	 * @throws SecurityException the security exception
	 */
	public void sendMessage (byte[] message)
			throws HeartbeatException, SecurityException
	{
		DatagramPacket packet = new DatagramPacket (message, message.length, localhost, port);

		try
		{
			// The socket is opened lazily on the first send, and again after a failure has closed
			// it.
			if (socket == null)
				socket = new DatagramSocket ();
			socket.send (packet);
		}
		catch (IOException ex)
		{
			// Closing drops the socket, so the next send starts with a new one.
			close ();
			throw new HeartbeatException ("Unable to send heartbeat message", ex);
		}
	}

	/**
	 * Closes the connection.
	 */
	public void close ()
	{
		if (socket != null)
		{
			socket.close ();
			socket = null;
		}
	}

}
