/*
 * Runs the client as an application: main builds the stub and context from the command line and a
 * parameters file, puts the applet in a frame and calls init by hand. init makes the Tools menu
 * and status bar, opens the common socket, starts the scheduler, asks for the FE list, starts
 * receiving broadcasts and registers for failover, then shows whether both sockets connected. The
 * two menu items open a broadcast frame or ask for a fault source and hand it to ShowMapFromFault.
 * The failover callbacks report the lost and the new server on the status bar; after a successful
 * failover the generic socket's cached requests are sent again.
 */
package com.adventnet.nms.startclient;

import com.adventnet.nms.broadcast.BroadcastMessage;
import com.adventnet.nms.broadcast.BroadcastReceiver;
import com.adventnet.nms.failover.FailOverEvent;
import com.adventnet.nms.failover.FailOverListener;
import com.adventnet.nms.mapui.ShowMapFromFault;
import com.adventnet.nms.util.CustomClassInterface;
import com.adventnet.nms.util.NmsClientUtil;
import com.adventnet.nms.util.PureClientUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JApplet;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * The main window of the client: its menu, its status bar, and the sockets to the FE server.
 */
public class NmsMainApplet extends JApplet implements FailOverListener, ActionListener {

    /**
     * Seconds between two runs of the garbage collector by the scheduler.
     */
    private static final int GC_INTERVAL = 600;

    /**
     * Null until init runs; isStatusBarAdded tests this.
     */
    private JLabel statusBar;
    private JMenuItem broadcastItem;
    private JMenuItem mapItem;

    /**
     * Starts the client as an application.
     * @param args the FE server's host, its web server port, the user name and the client's
     * parameters file
     */
    public static void main(String[] args) throws IOException {
        // Exactly four arguments are needed; with any other count, usage is printed and nothing
        // starts.
        if (args.length != 4) {
            System.err.println("usage: NmsMainApplet host webServerPort userName parametersFile");
            return;
        }
        Properties params = new Properties();
        // The parameters are loaded before the stub is built, since init reads
        // CHOICE_FOR_BROADCAST through it.
        FileInputStream in = new FileInputStream(args[3]);
        params.load(in);
        in.close();
        NmsMainApplet applet = new NmsMainApplet();
        applet.setStub(new MyAppletStub(args[0], Integer.parseInt(args[1]), new MyAppletContext(params)));
        NmsClientUtil.applet = applet;
        NmsClientUtil.userName = args[2];
        NmsClientUtil.clientType = "application";
        JFrame frame = new JFrame(NmsClientUtil.GetString("AdventNet") + " " + NmsClientUtil.GetString("Client") + " - " + args[2]);
        NmsClientUtil.parentFrame = frame;
        frame.getContentPane().add(applet);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        // No browser drives the applet here, so init is called by hand, before the frame is shown.
        applet.init();
        frame.setSize(640, 400);
        NmsClientUtil.centerWindow(frame);
        frame.setVisible(true);
    }

    public void init() {
        JMenu menu = new JMenu(NmsClientUtil.GetString("Tools"));
        broadcastItem = new JMenuItem(NmsClientUtil.GetString("Broadcast Message"));
        mapItem = new JMenuItem(NmsClientUtil.GetString("Show Map From Fault"));
        broadcastItem.addActionListener(this);
        mapItem.addActionListener(this);
        menu.add(broadcastItem);
        menu.add(mapItem);
        JMenuBar menuBar = new JMenuBar();
        menuBar.add(menu);
        setJMenuBar(menuBar);
        statusBar = new JLabel(" ");
        statusBar.setBorder(BorderFactory.createLoweredBevelBorder());
        getContentPane().add(new JPanel(), BorderLayout.CENTER);
        getContentPane().add(statusBar, BorderLayout.SOUTH);

        // An unset parameter becomes "false".
        String choice = getParameter("CHOICE_FOR_BROADCAST");
        NmsClientUtil.CHOICE_FOR_BROADCAST = (choice == null) ? "false" : choice;
        // The common socket has to be open before FE_LIST is sent on it; the scheduler gets
        // GC_INTERVAL, 600 seconds.
        PureClientUtils.initializeCommonSocket(this);
        PureClientUtils.initializeScheduler(GC_INTERVAL);
        // The request has an empty payload and its answer is not waited for here.
        PureClientUtils.commonSocket.send("FE_LIST", new byte[0]);
        new BroadcastReceiver().init(this);
        // Registered as GENERAL, so preFailedOver and postFailedOver below update the status bar.
        PureClientUtils.addFailOverListener(this, PureClientUtils.GENERAL);
        String server = getCodeBase().getHost() + ":" + getCodeBase().getPort();
        // Both the common and the generic socket must be connected; if either is not, the failure
        // shows in red.
        if (PureClientUtils.commonSocket.isConnected() && PureClientUtils.genericSocket.isConnected()) {
            showStatusOnLabel(NmsClientUtil.GetString("Connected to ") + server, Color.black);
        } else {
            showStatusOnLabel(NmsClientUtil.GetString("Unable to establish connection with the host") + " " + server, Color.red);
        }
    }

    public void setParameter(String name, String value) {
        ((MyAppletContext) getAppletContext()).setParam(name, value);
    }

    public void removeParameter(String name) {
        ((MyAppletContext) getAppletContext()).remove(name);
    }

    public boolean isStatusBarAdded() {
        return statusBar != null;
    }

    /**
     * Needs init to have made the bar; called earlier, statusBar is null and this throws
     * NullPointerException.
     */
    public void showStatusOnLabel(String message, Color color) {
        statusBar.setForeground(color);
        statusBar.setText(message);
    }

    public void actionPerformed(ActionEvent e) {
        // Each click makes a new broadcast frame.
        if (e.getSource() == broadcastItem) {
            NmsFrame frame = new BroadcastMessage();
            frame.init(this);
            ((JFrame) frame).setVisible(true);
            return;
        }
        // As the fault view does, the source of a fault goes to the custom class.
        String source = JOptionPane.showInputDialog(NmsClientUtil.getParentFrame(), NmsClientUtil.GetString("Source of the fault :"));
        // Cancel gives null and nothing happens; an empty answer is still passed on, as the
        // fault's only property.
        if (source != null) {
            Properties fault = new Properties();
            fault.setProperty("source", source);
            CustomClassInterface custom = new ShowMapFromFault();
            custom.setProperties(new Properties[] { fault });
        }
    }

    public void preFailedOver(FailOverEvent event) {
        // A missing HOSTNAME or WEBSERVER_PORT shows as "null" in the text.
        Properties failedFE = event.getFailedFE();
        showStatusOnLabel(NmsClientUtil.GetString("Connection lost to ") + failedFE.getProperty("HOSTNAME") + ":" + failedFE.getProperty("WEBSERVER_PORT")
                          + NmsClientUtil.GetString(", connecting again"), Color.red);
    }

    /**
     * A new server, or the same one again, gets the requests that the generic socket cached
     * meanwhile.
     */
    public void postFailedOver(FailOverEvent event) {
        Properties newFE = event.getNewFE();
        // A null new server means the failover failed; only the status changes, and cached
        // requests stay unsent.
        if (newFE == null) {
            showStatusOnLabel(NmsClientUtil.GetString("Connection lost to the server"), Color.red);
            return;
        }
        showStatusOnLabel(NmsClientUtil.GetString("Connected to ") + newFE.getProperty("HOSTNAME") + ":" + newFE.getProperty("WEBSERVER_PORT"), Color.black);
        // Runs only after a successful failover, once the status shows the new server.
        PureClientUtils.genericSocket.processTheCachedRequests();
    }
}
