package com.adventnet.nms.broadcast;

import com.adventnet.nms.startclient.AbstractBaseNmsPanel;
import com.adventnet.nms.util.NmsClientUtil;

import java.awt.event.ActionEvent;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import javax.swing.JApplet;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * <P>
 *
 * This class displays messages which come from BroadcastClient.
 *
 *
 */
public class BroadcastReceiver extends AbstractBaseNmsPanel implements BroadcastListener 
{
    
    JTextArea textArea;
    JDialog dialog;
    /**
     * Timestamp prefix for each message, for example "Jan05 09:03:07 : text". The month name
     * follows the default locale.
     */
    SimpleDateFormat format = new SimpleDateFormat ("MMMdd HH:mm:ss");

    public BroadcastReceiver() 
    {
    }
    
    public void setProperties(Properties properties)
    {
    }
    
    public void actionPerformed(ActionEvent e)
    {
    }
    
    /**
     * Initializes the GUI components and registers with the BroadcastClient.
     * @param applet the JApplet in which this panel is added
     */
    public void init(JApplet applet)
    {
	// The GUI is built before registering, so the dialog exists when the first message arrives.
	initGui();
	BroadcastClient.getInstance().registerForResponse(this);
    }
    
    /**
     * Receives the message from different source and invoke a dialog to view that 
     * message<br>
     *
     * @param message message which has to be displayed
     *
     */
    public void receiveAndShow(String message)
    {
	message = format.format(new Date(System.currentTimeMillis())) + " : " + message;
	// If init has not run, the dialog is null and the message is dropped.
	if(dialog != null)
	{
	    // Messages accumulate while the dialog is open. After the user closes it, the next message
	    // replaces the old text.
	    if(dialog.isShowing())
	    {
		textArea.append("\n"+message);
		dialog.toFront();
	    }
	    else
	    {
		textArea.setText(message);
		dialog.show();
	    }   
	}
    }
    
    /**
     * Unregisters this receiver from the BroadcastClient.
     * <br>
     */
    private void unRegisterFromBroadCastClient()
    {
	BroadcastClient.getInstance().unRegisterForResponse(this);
    }
    
    /** 
     * Returns the BROADCASTRECEIVER Key
     *
     * @return BroadCastReceiver Key
     */
    public String key()
    {
	return "BROADCASTRECEIVER";
    }

    /**
     * Initializes the Gui Component
     */
    private void initGui()
    {
	textArea = new JTextArea("",5, 25);
	// Disabled so the user cannot edit received messages.
	textArea.setEnabled(false);
	JScrollPane pane = new JScrollPane(textArea);
	dialog = new JOptionPane(pane,JOptionPane.INFORMATION_MESSAGE,
				 JOptionPane.DEFAULT_OPTION,null).createDialog(NmsClientUtil.getParentFrame(),
									       NmsClientUtil.GetString("javaui.common.broadcast.title"));
	// Non-modal so the rest of the client stays usable while messages are shown.
	dialog.setModal(false);
	dialog.setResizable(true);
	
    }
}
