package com.adventnet.nms.client;

import com.adventnet.management.transport.TransportUtil;
import com.adventnet.nms.failover.FailOverListener;
import com.adventnet.nms.protocol.NmsPDU;
import com.adventnet.nms.startclient.NmsMainApplet;
import com.adventnet.nms.startclient.SocketConnection;
import com.adventnet.nms.util.NmsClientUtil;
import com.adventnet.nms.util.PureClientUtils;

import java.applet.Applet;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * 
 * <P>Connects with the Server and establishes the Socket Connectionsession
 * And registers with client session for different responses
 * send and receive the messages to server
 *
 */

public class GenericSocketClient implements Runnable {
	Applet applet =  null;	
	Socket socket = null;
	DataOutputStream out = null;	
	DataInputStream in = null;
	
	/**
	 * When true, send(String, byte[]) queues the data instead of writing it. Keep-alives are
	 * queued too.
	 */
	boolean cacheTheRequest = false;

	/**
	 * Maps a message id to a Vector of byte[] payloads in arrival order. It is filled by caching
	 * mode and by failed writes, and drained by processTheCachedRequests.
	 */
	private Hashtable moduleIdVsCachedRequests = new Hashtable(10); 

	
	private Hashtable clientTable = null;
	private boolean connected = false;
	/**
	 * creates a new <code>GenericSocketClient</code> and establish connection with
	 * the server.
	 * 
	 * @param applet parent <code>Applet</code>
	 */
	public GenericSocketClient(Applet applet)
	{		
		clientTable = new Hashtable(1);
		// A failed connection still yields an object. Callers must check isConnected.
		boolean connected = establishConnection(applet);
		if(!connected)
		{
			String nmsFEHost = applet.getCodeBase().getHost();
			System.err.println(PureClientUtils.GetString("Unable to establish connection with the host")+nmsFEHost);
		}
	}


	/**
	* establishes connection with the server 
	* @param applet parent <code>Applet</code>
	* @return boolean true on successful connection
	*/
	public synchronized boolean establishConnection(Applet applet)
	{
		// The applet is stored first so that TimeoutScheduler can read its parameters even if
		// connecting fails.
		this.applet = applet;
		int secondaryPort = 0;
		URL docBase = applet.getCodeBase();
		String hostName= docBase.getHost();
		
		try
		{	
			// A missing or non-numeric parameter throws here. Any exception leaves connected as it
			// was, because this method only ever sets it true.
			secondaryPort  = Integer.parseInt(applet.getParameter("NMS_FE_SECONDARY_PORT"));
			// a port of 0 means the port is read from a file published by the server
			if(secondaryPort == 0)
			{	
				String dirName = "../"+applet.getParameter("NMS_FE_SECONDARY_PORT_DIR");
				String configKey="NMS_FE_SecondaryPort.html";
				String basePath = docBase.toString();
                URL portFileURL = new URL(basePath+dirName+"/"+configKey);               
                secondaryPort  = TransportUtil.readPort(portFileURL,configKey); 
			}
			// On a reconnect, the previous socket is closed before a new one is opened.
			if(socket!=null)
			{
				socket.close();
			}
			socket = new Socket(hostName,secondaryPort);
			in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
			connected = true;
		}
		catch(Exception ae)
		{
			System.err.println(ae);
		}
		return connected;
	}

	/**
	 * register <code>SocketConnection</code> with a unique id
	 * @param client <code>SocketConnection</code>
	 * @param messageID unique id to identify this <code>SocketConnection</code>
	 * @return messageID
	 */
	public String registerForResponses(SocketConnection client, String messageID)
	{
		System.out.println(PureClientUtils.GetString("Registering for responses ")+" "+messageID);
		// A second registration under the same id replaces the earlier client.
		clientTable.put(messageID,client);	
		if(client instanceof FailOverListener)
		{
			PureClientUtils.addFailOverListener((FailOverListener)client,PureClientUtils.GENERIC_SOCKET);
		}
		return messageID;
	}

	/**
	 * called when this thread starts.
	 * this thread is used to receive the data from the server and to send connection 
	 * keep alive msgs to the server
	 */
	public void run() 
	{
		// Starts the keep-alive thread. The loop then ends once disconnected or once the common
		// socket is gone.
		new TimeoutScheduler(this);
		while (PureClientUtils.commonSocket != null) 
		{	
			if(connected)
			{
				receive();
			}
			else
			{
				break;
			}    	
		}
	}

	
	/**
	 * sends messages to the server with message id and data
	 * @param messageId unique id to identify the message type
	 * @param data data to be transferred to the server
	 * @return boolean indicates the success
	 */
	public synchronized boolean send(String messageId,byte[] data)
	{
		if( cacheTheRequest )
        {   
            Vector cachedRequests = (Vector)moduleIdVsCachedRequests.get(messageId);
            if(cachedRequests == null)
            {   
                cachedRequests = new Vector();
                cachedRequests.addElement(data);
                moduleIdVsCachedRequests.put(messageId,cachedRequests);
            }   
            else
            {   
                cachedRequests.addElement(data);
            }   
            return true;
        }   
        else
        {   
		    return send(messageId,"0",data);
		}
	}
	
    /**
     * Wire frame: a 4-byte big-endian length, then the serialized PDU. A 120-byte PDU becomes 124
     * bytes. Synchronized so that the keep-alive and other senders never interleave frames.
     */
    public synchronized boolean send(String messageId,String transactionId,byte[] data)
	{
		boolean sent = false;
		// While disconnected, this returns false and the data is neither sent nor queued.
		if( connected )
		{
			try
			{
					NmsPDU pdu = new NmsPDU(messageId,transactionId,data);
					byte[] b = NmsPDU.serializeNmsPDU(pdu);
					int size = b.length;
					out.writeInt(size);
					out.write(b, 0, size);
					out.flush();
					sent = true;
			}
			catch(Exception ioe)
			{
                    // On a write failure, the payload is queued and reconnection runs on its own
                    // thread so the caller is not blocked. The method still returns true although
                    // nothing was written.
                    connected = false;
                    
                    // keep the failed request so it can be resent after reconnection
                    Vector cachedRequests = (Vector)moduleIdVsCachedRequests.get(messageId);
                    if(cachedRequests == null)
                    {   
                        cachedRequests = new Vector();
                        cachedRequests.addElement(data);
                        moduleIdVsCachedRequests.put(messageId,cachedRequests);
                    }   
                    else
                    {   
                        cachedRequests.addElement(data);
                    }   
                    
                    new Thread()
                    {
                        public void run()
                        {
	                        boolean reconnected = PureClientUtils.reEstablishConnection(PureClientUtils.GENERIC_SOCKET);
	                        if(!reconnected)
	                        {   
		                        close();
					            showCloseDialog();
					            return;
	                        }   
                        }
                    }.start();
                    
                    sent = true;
			}
		}
		return sent;
	}

	// This method waits for results from the connection and sends them to the
	// correct part of Applet for processing.
	private void receive() 
	{	    
		Object object = null;
		if(connected)
		{
			try
			{
				// Length-prefixed read, matching the frame written by send.
				int messageSize=in.readInt();				
				byte[] b =  readMessage(messageSize);
				object=b;
				if(b == null)				
				{
					return;
				}
				if (object == NmsPDU.CLOSE_SESSION )
				{	
					connected = false;
					boolean reconnected = PureClientUtils.reEstablishConnection(PureClientUtils.GENERIC_SOCKET);
					if(!reconnected)
					{   
						
						close();
						showCloseDialog();
					}
                    return;
				}
				NmsPDU pdu = NmsPDU.deSerializeNmsPDU(b);
				if (pdu!=null)
				{
					String id = pdu.id;
						
					String clientSession = pdu.uniqueID;
					byte[] data = pdu.data;
					// A server close request marks the session disconnected and tries one
					// reconnection before closing for good.
					if (id.equals("CLOSE_SESSION"))
					{	
						connected = false;
						boolean reconnected = PureClientUtils.reEstablishConnection(PureClientUtils.GENERIC_SOCKET);
						if(!reconnected)
						{   
						    close();
						    showCloseDialog();
						}
						return;
					} 
					// Dispatch is by PDU id to the registered SocketConnection. Unknown ids are
					// logged and dropped.
					SocketConnection client = (SocketConnection)clientTable.get(id);
					if(client!=null)
					{
						client.receive(data);
					}
					else
					{
						System.err.println(PureClientUtils.GetString("unknown type received ")+id);
					}
				}
			}
			catch(Exception ioe)
			{
				// Only the first failure while connected triggers recovery. A reconnect is tried
				// only if the common socket exists and the user status is unmodified. Otherwise
				// connected stays false and run stops.
				if(connected)
				{
					connected = false;
					if(PureClientUtils.commonSocket != null && !PureClientUtils.commonSocket.isUserStatusModified() )
					{	
						boolean reconnected = PureClientUtils.reEstablishConnection(PureClientUtils.GENERIC_SOCKET);
						if(reconnected)
						{
							return;
						}
						System.err.println(PureClientUtils.GetString("GenericSocketClient: Error in communicating with Nms Main Server. Hence closing the connection")+ioe);
						close();
						showCloseDialog();
						return;
					}
				}
			}
		}
	}	


	/**
	 * Reads in chunks of at most 8192 bytes, so memory grows only as data actually arrives. Size
	 * 20000 reads 8192, 8192, then 3616. Size 0 returns an empty array.
	 */
	private byte[] readMessage(int size) throws IOException
	{
		if(size < 0)
		{
			throw new IOException("Invalid message size " + size);
		}
		byte[] chunk = new byte[Math.min(size, 8192)];
		ByteArrayOutputStream buffer = new ByteArrayOutputStream(chunk.length);
		int remaining = size;
		while(remaining > 0)
		{
			int count = Math.min(remaining, chunk.length);
			in.readFully(chunk, 0, count);
			buffer.write(chunk, 0, count);
			remaining -= count;
		}
		return buffer.toByteArray();
	}

	public void showCloseDialog()
	{	
	    System.err.println(PureClientUtils.GetString("Connection lost in GenericSocketClient"));
	}
	/**
	 * Set by close. killMeSilently skips the close if it has already run.
	 */
	private boolean alreadyClosed = false;
	public void killMeSilently()
	{
		if(!alreadyClosed)
		{
			close();
		}
	}
	/**
	 * closes the socket after deregistering all connections
	 */	
	public void close()
	{
		if(socket != null) 
		{	
			try
			{
				// Clients are closed before the socket. They are not removed from clientTable.
				deRegisterAllConnections();
				socket.close();
			}catch (IOException ioe)
			{
				ioe.printStackTrace();
			}
		}
		alreadyClosed = true;
		connected = false;
	}

	/**
	 * de register all <code>SocketConnection</code>
	 */
	private void deRegisterAllConnections()
	{
		if(NmsClientUtil.applet instanceof NmsMainApplet)
		{
			((NmsMainApplet)NmsClientUtil.applet).setParameter("CONNECTION_STATUS","2");
		}

		Enumeration enumeration = clientTable.keys();
		while(enumeration.hasMoreElements())
		{
			String messageID = (String)enumeration.nextElement();
			SocketConnection client = (SocketConnection)clientTable.get(messageID);
			if(client != null)
			{
				client.close();
				System.err.println(PureClientUtils.GetString(messageID)+" "+PureClientUtils.GetString("deregistered sucessfully."));
			}
		}
	}

	class TimeoutScheduler implements Runnable
	{
		GenericSocketClient msClient;
		byte data[] = new byte[1];
		/**
		 * Interval in milliseconds, 30 seconds by default. KEEPALIVE_WINDOW_SIZE overrides it.
		 */
		int keepalive_window_size =30*1000;

		TimeoutScheduler(GenericSocketClient msClient)
		{
			data[0] = 0;
			this.msClient = msClient;
			try
			{
				keepalive_window_size = Integer.parseInt(msClient.applet.getParameter("KEEPALIVE_WINDOW_SIZE"));

			}catch(Exception exe)
			{
				keepalive_window_size = 30*1000;
			}
			Thread thread = new Thread(this);
			thread.setName("TimeoutScheduler1");
			thread.setPriority(Thread.MIN_PRIORITY);
			thread.start();
		}

		public void run()
		{
				// Runs until the client is closed. It sends only while connected and otherwise just sleeps.
				while(!msClient.alreadyClosed)
				{
					if(connected)
					{
						msClient.send("KEEP_ALIVE",data);
					}
					try
					{
						Thread.sleep(keepalive_window_size);
					}catch(Exception exe){}
				}
		}
	}
	public boolean isConnected()
	{
		return connected;
	}

	public void setCachingState(boolean cachingState)
    {
        cacheTheRequest = cachingState;
    }
    
    public synchronized void processTheCachedRequests()
    {
        Enumeration eEnum = moduleIdVsCachedRequests.keys(); 
        while(eEnum.hasMoreElements())
        {
            String moduleID = (String)eEnum.nextElement();
            // Each entry is removed before resending, so a failed resend is queued in a fresh
            // Vector, and the payloads not yet sent are queued behind it. Payloads go out in their
            // original order with transaction id "0".
            Vector reqData = (Vector)moduleIdVsCachedRequests.remove(moduleID);
            if(reqData == null)
            {
            	continue;
            }
            while( reqData.size() > 0 && connected )
            {
            	send(moduleID,"0",(byte[])reqData.remove(0));
            }
            if( reqData.size() > 0 )
            {
            	Vector failed = (Vector)moduleIdVsCachedRequests.get(moduleID);
            	if(failed != null)
            	{
            		reqData.addAll(0, failed);
            	}
            	moduleIdVsCachedRequests.put(moduleID,reqData);
            }
        }
    }
    
    /**
     * Returns the stored Vector itself, so changes made by the caller affect the queue.
     */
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
