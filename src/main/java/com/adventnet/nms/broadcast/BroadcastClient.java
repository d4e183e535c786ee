package com.adventnet.nms.broadcast;

import com.adventnet.nms.startclient.SocketConnection;
import com.adventnet.nms.util.PureClientUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 * Sends broadcasts on the generic socket and hands each broadcast that arrives to every
 * registered BroadcastListener.
 */
public class BroadcastClient implements SocketConnection
{
    private static BroadcastClient instance;
    private Vector listeners = new Vector();

    private BroadcastClient()
    {
	PureClientUtils.genericSocket.registerForResponses(this, BroadcastMessage.BroadcastID);
    }

    public static synchronized BroadcastClient getInstance()
    {
	if(instance == null)
	{
	    instance = new BroadcastClient();
	}
	return instance;
    }

    public void registerForResponse(BroadcastListener listener)
    {
	listeners.addElement(listener);
    }

    public void unRegisterForResponse(BroadcastListener listener)
    {
	listeners.removeElement(listener);
    }

    /**
     * Sends the message to the target clients, "FECLIENTS" or "ALLCLIENTS": the target and the
     * message as two UTF strings.
     */
    public void send(String message, String target)
    {
	try
	{
	    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	    DataOutputStream out = new DataOutputStream(bytes);
	    out.writeUTF(target);
	    out.writeUTF(message);
	    out.flush();
	    PureClientUtils.genericSocket.send(BroadcastMessage.BroadcastID, bytes.toByteArray());
	}
	catch(IOException e)
	{
	    e.printStackTrace();
	}
    }

    /**
     * Each broadcast is the UTF-8 text of the message, shown on the event thread. The listeners are
     * walked on a copy, since a listener may unregister itself while it is called.
     */
    public void receive(byte[] data)
    {
	final String message;
	try
	{
	    message = new String(data, "UTF-8");
	}
	catch(IOException e)
	{
	    return;
	}
	SwingUtilities.invokeLater(new Runnable()
	{
	    public void run()
	    {
		Vector current = (Vector)listeners.clone();
		for(int i = 0; i < current.size(); i++)
		{
		    ((BroadcastListener)current.elementAt(i)).receiveAndShow(message);
		}
	    }
	});
    }

    /**
     * The generic socket is closed for good: no more broadcasts arrive.
     */
    public void close()
    {
	listeners.removeAllElements();
    }
}
