package com.adventnet.nms.startclient;

import com.adventnet.nms.protocol.NmsPDU;
import com.adventnet.nms.util.PureClientUtils;

import java.applet.Applet;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.net.Socket;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The main socket of the client, on the FE server's NMS_FE_PORT. It carries the requests that
 * wait for their reply (syncSend) and the FE list, in the frames of GenericSocketClient.
 */
public class MainSocketClient implements Runnable {
	Socket socket = null;
	DataOutputStream out = null;
	DataInputStream in = null;

	/**
	 * When true, send(String, byte[]) queues the data instead of writing it.
	 */
	boolean cacheTheRequest = false;
	private Hashtable moduleIdVsCachedRequests = new Hashtable(10);

	/**
	 * The replies that syncSend waits for, by transaction id. NO_REPLY stands until the reply comes.
	 */
	private Hashtable pendingReplies = new Hashtable();
	private static final Object NO_REPLY = new Object();
	private static final long SYNC_TIMEOUT = 30 * 1000;
	private int lastTransactionId = 0;

	private boolean connected = false;
	/**
	 * Set when the user ends the session, so that the lost connection is not failed over.
	 */
	private boolean userStatusModified = false;

	public MainSocketClient(Applet applet)
	{
		this(applet, null);
	}

	public MainSocketClient(Applet applet, String targetComponent)
	{
		if(!establishConnection(applet, targetComponent))
		{
			System.err.println(PureClientUtils.GetString("Unable to establish connection with the host")+applet.getCodeBase().getHost());
		}
	}

	/**
	 * connects to the code base host on the port NMS_FE_PORT, closing an earlier socket first
	 * @param applet parent <code>Applet</code>
	 * @param targetComponent the client module that connects, or null
	 * @return boolean true on successful connection
	 */
	public synchronized boolean establishConnection(Applet applet, String targetComponent)
	{
		try
		{
			if(socket != null)
			{
				socket.close();
			}
			socket = new Socket(applet.getCodeBase().getHost(), Integer.parseInt(applet.getParameter("NMS_FE_PORT")));
			in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
			connected = true;
		}
		catch(Exception e)
		{
			connected = false;
		}
		return connected;
	}

	/**
	 * receives the messages of the server until the connection is lost for good
	 */
	public void run()
	{
		while(connected)
		{
			receive();
		}
	}

	private void receive()
	{
		NmsPDU pdu = null;
		DataInputStream current = in;
		try
		{
			byte[] b = new byte[current.readInt()];
			current.readFully(b);
			pdu = NmsPDU.deSerializeNmsPDU(b);
		}
		catch(Exception ioe)
		{
			// As in GenericSocketClient, only the first failure while connected fails over. A
			// socket that a failover has already replaced is not failed over again.
			if(connected && current == in)
			{
				connected = false;
				if(!userStatusModified && !PureClientUtils.reEstablishConnection(PureClientUtils.MAIN_SOCKET))
				{
					System.err.println(PureClientUtils.GetString("Connection lost in MainSocketClient"));
				}
			}
			return;
		}
		if(pdu == null)
		{
			return;
		}
		if(pdu.id.equals("FE_LIST"))
		{
			try
			{
				PureClientUtils.feList = (Vector)new ObjectInputStream(new ByteArrayInputStream(pdu.data)).readObject();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			return;
		}
		synchronized(pendingReplies)
		{
			if(pendingReplies.containsKey(pdu.uniqueID))
			{
				pendingReplies.put(pdu.uniqueID, pdu.data);
				pendingReplies.notifyAll();
				return;
			}
		}
		System.err.println(PureClientUtils.GetString("unknown type received ")+pdu.id);
	}

	/**
	 * sends the data with a fresh transaction id and waits for the reply that carries it back
	 * @return the data of the reply, or null when none comes
	 */
	public byte[] syncSend(String messageId, byte[] data)
	{
		String transactionId;
		synchronized(pendingReplies)
		{
			transactionId = String.valueOf(++lastTransactionId);
			pendingReplies.put(transactionId, NO_REPLY);
		}
		try
		{
			if(!send(messageId, transactionId, data))
			{
				return null;
			}
			long end = System.currentTimeMillis() + SYNC_TIMEOUT;
			synchronized(pendingReplies)
			{
				while(pendingReplies.get(transactionId) == NO_REPLY)
				{
					long left = end - System.currentTimeMillis();
					if(left <= 0)
					{
						return null;
					}
					pendingReplies.wait(left);
				}
				return (byte[])pendingReplies.get(transactionId);
			}
		}
		catch(InterruptedException e)
		{
			return null;
		}
		finally
		{
			pendingReplies.remove(transactionId);
		}
	}

	public synchronized boolean send(String messageId, byte[] data)
	{
		if(cacheTheRequest)
		{
			cacheRequest(messageId, data);
			return true;
		}
		return send(messageId, "0", data);
	}

	/**
	 * Writes the frame of GenericSocketClient. A failed write is cached; the receiving thread finds
	 * the lost connection and fails over.
	 */
	private synchronized boolean send(String messageId, String transactionId, byte[] data)
	{
		if(!connected)
		{
			return false;
		}
		try
		{
			byte[] b = NmsPDU.serializeNmsPDU(new NmsPDU(messageId, transactionId, data));
			out.writeInt(b.length);
			out.write(b, 0, b.length);
			out.flush();
		}
		catch(Exception e)
		{
			cacheRequest(messageId, data);
		}
		return true;
	}

	private void cacheRequest(String messageId, byte[] data)
	{
		Vector cachedRequests = (Vector)moduleIdVsCachedRequests.get(messageId);
		if(cachedRequests == null)
		{
			cachedRequests = new Vector();
			moduleIdVsCachedRequests.put(messageId, cachedRequests);
		}
		cachedRequests.addElement(data);
	}

	/**
	 * ends the session: the connection is closed and not failed over
	 */
	public void close()
	{
		userStatusModified = true;
		connected = false;
		try
		{
			if(socket != null)
			{
				socket.close();
			}
		}
		catch(IOException ioe)
		{
			ioe.printStackTrace();
		}
	}

	public boolean isConnected()
	{
		return connected;
	}

	public boolean isUserStatusModified()
	{
		return userStatusModified;
	}

	public void setCachingState(boolean cachingState)
	{
		cacheTheRequest = cachingState;
	}

	public Vector getCachedRequests(String moduleID)
	{
		if(moduleID == null)
		{
			return null;
		}
		return (Vector)moduleIdVsCachedRequests.get(moduleID);
	}

	public Vector removeCachedRequests(String moduleID)
	{
		if(moduleID == null)
		{
			return null;
		}
		return (Vector)moduleIdVsCachedRequests.remove(moduleID);
	}
}
