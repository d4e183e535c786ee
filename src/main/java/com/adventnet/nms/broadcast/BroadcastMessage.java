/*
 * Builds a Swing frame where the user types a message and broadcasts it through the shared
 * BroadcastClient, prefixed with the user name, either to front-end clients or to all clients. The
 * target choice is offered only when NmsClientUtil.CHOICE_FOR_BROADCAST is the string "true".
 * Pressing the broadcast button registers this frame for a response, sends, then hides and
 * disposes it. The reply arrives later in receiveAndShow, which shows it, unregisters the frame
 * and disposes it again.
 */
package com.adventnet.nms.broadcast;

import com.adventnet.nms.startclient.NmsFrame;
import com.adventnet.nms.util.NmsClientUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.Border;

/**
 *
 * This class involves to applet/frame the broadcast message to be
 * sent from this client to all other clients<br>
 *
 */
public class BroadcastMessage extends JFrame implements NmsFrame, ActionListener,
	BroadcastListener
{
    GridBagLayout gb;
    GridBagConstraints gbc;
    JButton image;
    JButton stop;
    JDialog jd;
    JButton broadcast, close;
    JLabel messagelabel,optionlabel, emptylabel;
    JTextField messageField;
    JRadioButton myclient,allclient;
    ButtonGroup bg;
    JPanel mainPanel,messagePanel,optionPanel,buttonPanel;
    Border etched;
    /**
     * Static, so every new frame overwrites it, and actionPerformed reads whatever the latest
     * constructor stored.
     */
    public static String needforchoice ;
    static String BroadcastID="BROADCAST_CLIENT";

    /**
     * Initialises all the component objects.
     */
    public BroadcastMessage()
    {		
			Font labelfont=NmsClientUtil.getFont("DIALOG");
			gb=new GridBagLayout();
			gbc=new GridBagConstraints();
			this.setTitle(NmsClientUtil.GetString("AdventNet")+" "+NmsClientUtil.GetString("Broadcast Message"));
			
			// When this is not "true", myclient and allclient are never created, and
			// actionPerformed relies on the && short-circuit to avoid touching them.
			needforchoice = NmsClientUtil.CHOICE_FOR_BROADCAST ;
			
			mainPanel = new JPanel();
			mainPanel.setLayout(new BorderLayout());
			messagePanel = new JPanel();
			messagePanel.setLayout(gb);
			// One gbc object is mutated and reused for every component;
			// GridBagLayout.setConstraints stores a copy, so later changes do not affect
			// components already added.
			gbc.insets=new Insets(5,5,5,5);
			messagelabel = new JLabel(NmsClientUtil.GetString("Message      :"));
			messagelabel.setFont(labelfont);
			messagelabel.setForeground(Color.black);
			gbc.fill= GridBagConstraints.BOTH;
			gbc.anchor=GridBagConstraints.CENTER;
			gb.setConstraints(messagelabel,gbc);
			messagePanel.add(messagelabel);
			messageField = new JTextField(20);
			// REMAINDER ends the row, so the text field takes the rest of the label's row;
			// weightx=1 also carries over into the option panel's components.
			gbc.gridwidth=GridBagConstraints.REMAINDER;
			gbc.weightx=1;
			gb.setConstraints(messageField,gbc);
			messagePanel.add(messageField);
			etched = BorderFactory.createEtchedBorder();
			messagePanel.setBorder(etched);
			if(needforchoice.equals("true"))
			{
			    optionPanel = new JPanel();
			    optionPanel.setLayout(gb);
			    
			    optionlabel = new JLabel(NmsClientUtil.GetString("Option           :"));
			    optionlabel.setFont(labelfont);
			    optionlabel.setForeground(Color.black);
			    gbc.fill= GridBagConstraints.BOTH;
			    gbc.anchor=GridBagConstraints.CENTER;
			    // The label spans two columns and two rows, so the two radio buttons stack beside
			    // it: myclient is RELATIVE (next to last) and allclient is REMAINDER (last).
			    gbc.gridwidth = 2;
			    gbc.gridheight = 2 ;
			    gb.setConstraints(optionlabel,gbc);
			    optionPanel.add(optionlabel);
			    myclient = new JRadioButton(NmsClientUtil.GetString("Send to my FE client only"));
			    myclient.setFont(labelfont);
			    gbc.gridwidth = GridBagConstraints.REMAINDER;
			    gbc.gridheight = GridBagConstraints.RELATIVE;
			    gb.setConstraints(myclient,gbc);
			    optionPanel.add(myclient);
			    allclient = new JRadioButton(NmsClientUtil.GetString("Sent to all clients"));
			    allclient.setFont(labelfont);
			    // With the choice shown, the default target is all clients.
			    allclient.setSelected(true);
			    gbc.gridwidth = GridBagConstraints.REMAINDER;
			    gbc.gridheight = GridBagConstraints.REMAINDER;
			    gb.setConstraints(allclient,gbc);
			    optionPanel.add(allclient);
			    // The group makes the two buttons mutually exclusive, so exactly one target stays
			    // selected.
			    bg = new ButtonGroup();
			    bg.add(myclient);
			    bg.add(allclient);
			    optionPanel.setBorder(etched);
			}

			buttonPanel = new JPanel();
			buttonPanel.setLayout(new FlowLayout());
			broadcast = new JButton(NmsClientUtil.GetString("BroadCast"));
			broadcast.setFont(labelfont);
			buttonPanel.add(broadcast);
			close = new JButton(NmsClientUtil.GetString("Close"));
			close.setFont(labelfont);
			buttonPanel.add(close);

			close.addActionListener(this);
			broadcast.addActionListener(this);
			
			// The option panel takes the centre only when it exists; otherwise the message panel
			// fills the centre.
			if(needforchoice.equals("true")) 
        {
			    mainPanel.add(messagePanel,BorderLayout.NORTH);
			    mainPanel.add(optionPanel,BorderLayout.CENTER);
			    mainPanel.add(buttonPanel,BorderLayout.SOUTH);
			}
			else
			{   
			    mainPanel.add(messagePanel,BorderLayout.CENTER);
			    mainPanel.add(buttonPanel,BorderLayout.SOUTH);  
			}   
			
			this.setSize(375,200);
			NmsClientUtil.centerWindow(this);
			this.setResizable(false);
			
			Image iconimg = NmsClientUtil.getFrameIcon();	
		    if(iconimg != null)
 		    {
		    	   this.setIconImage(iconimg);
			}
			
			getContentPane().add(mainPanel);
			setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
			
	}
    public void init(JApplet applet)
    {
    }
    
    /**
     * Receives the events from the UI.
     * @param e the ActionEvent which the UI generates
     */
    public void actionPerformed(ActionEvent e)
	{
		if(e.getSource().equals(close))
		{	
				setVisible(false);
				dispose();
		}
		if (e.getSource().equals(broadcast))
		{
				    // Only an empty field is rejected; a message of spaces is still sent.
				    if(messageField.getText() == null || messageField.getText().length() == 0)
				    {
		NmsClientUtil.showError(this,NmsClientUtil.GetString("The message field is empty"));
				        return;
					}
					
				    // Registration happens before sending so the server's reply reaches
				    // receiveAndShow; it stays in place after this frame is disposed until that
				    // reply arrives.
				    BroadcastClient.getInstance().registerForResponse(this);
				    // Only "true" with myclient selected routes to FECLIENTS; every other case,
				    // including no choice panel, goes to ALLCLIENTS. User "admin" typing "hi"
				    // sends "admin : hi".
				    if(needforchoice.equals("true") && myclient.isSelected())
				    {
					    BroadcastClient.getInstance().send(NmsClientUtil.getUserName()+" : "+messageField.getText(),"FECLIENTS");	
					}
					else if (needforchoice.equals("true") && allclient.isSelected())
					{
						BroadcastClient.getInstance().send(NmsClientUtil.getUserName()+" : "+messageField.getText(),"ALLCLIENTS"); 
					}
					else
					{
					    BroadcastClient.getInstance().send(NmsClientUtil.getUserName()+" : "+messageField.getText(),"ALLCLIENTS"); 
					}
				    setVisible(false);
					dispose();

		}
	}
	
	public void setVisible(boolean value)
	{
			super.setVisible(value);
	}
	
	public void receiveAndShow(String message)
	{
		// Without a status bar the reply goes to standard output, prefixed by a carriage return,
		// because a char plus a String concatenates into a String.
		if(NmsClientUtil.getMainPanel().isStatusBarAdded())
		{
		    NmsClientUtil.showStatusOnLabel(message,NmsClientUtil.BROADCAST_COLOR);
		}
		else 
		{
		    System.out.println('\r'+message);
		}		
		// Unregistering here limits each send to handling a single reply.
		unRegisterFromBroadCastClient();
		dispose();
	}

	private void unRegisterFromBroadCastClient()
	{ 
		BroadcastClient.getInstance().unRegisterForResponse(this);
	}


}
