/*
 * Drives the broadcast window through its buttons against a running server, and checks what
 * reaches the receiver dialog, the status bar and the generic socket. The client is started once
 * for the whole class, so the After method resets the caching state, the cached broadcast requests
 * and the broadcast choice that any test may have changed. Tests that only need to see what would
 * be sent turn caching on, so that requests stay in the socket's cache instead of going out.
 */
package com.adventnet.nms.broadcast;

import com.adventnet.nms.TestClient;
import com.adventnet.nms.startclient.NmsMainApplet;
import com.adventnet.nms.util.NmsClientUtil;
import com.adventnet.nms.util.PureClientUtils;

import java.awt.Component;
import java.awt.Window;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class BroadcastTest {

    private static NmsMainApplet applet;

    @BeforeClass
    public static void start() throws Exception {
        TestClient.startServer("primary.properties");
        applet = TestClient.startClient();
    }

    @After
    public void stopCaching() {
        // Without this reset, requests cached by one test would still be queued when the next test
        // starts.
        PureClientUtils.genericSocket.setCachingState(false);
        PureClientUtils.genericSocket.removeCachedRequests(BroadcastMessage.BroadcastID);
        NmsClientUtil.CHOICE_FOR_BROADCAST = "false";
    }

    private BroadcastMessage open(final String text) throws Exception {
        final BroadcastMessage[] frame = new BroadcastMessage[1];
        // The window is built and filled on the event thread; invokeAndWait returns only once it
        // is showing.
        SwingUtilities.invokeAndWait(() -> {
            frame[0] = new BroadcastMessage();
            frame[0].init(applet);
            frame[0].messageField.setText(text);
            frame[0].setVisible(true);
        });
        return frame[0];
    }

    /**
     * Gives null until a dialog titled Broadcast Messages is showing.
     */
    private static JTextArea receiverText() {
        for (Window w : Window.getWindows()) {
            if (w instanceof JDialog && "Broadcast Messages".equals(((JDialog) w).getTitle()) && w.isShowing()) {
                return findTextArea((JDialog) w);
            }
        }
        return null;
    }

    private static JTextArea findTextArea(java.awt.Container c) {
        for (Component child : c.getComponents()) {
            if (child instanceof JScrollPane) {
                // The first scroll pane found is taken to hold the text area.
                return (JTextArea) ((JScrollPane) child).getViewport().getView();
            }
            if (child instanceof java.awt.Container && findTextArea((java.awt.Container) child) != null) {
                return findTextArea((java.awt.Container) child);
            }
        }
        return null;
    }

    @Test
    public void sentMessageShowsStampedInTheReceiverAndOnTheStatusBar() throws Exception {
        final BroadcastMessage frame = open("hi");
        SwingUtilities.invokeAndWait(() -> frame.broadcast.doClick());

        TestClient.waitFor(() -> receiverText() != null);
        final JTextArea text = receiverText();
        // A received line is a token without spaces, a hh:mm:ss time, the user and the text, each
        // part separated as in "... 12:00:00 : admin : hi".
        assertTrue(text.getText(), text.getText().matches("\\S+ \\d\\d:\\d\\d:\\d\\d : admin : hi"));
        TestClient.waitFor(() -> "admin : hi".equals(TestClient.statusText(applet)));
        // Sending a message disposes the broadcast window.
        assertFalse(frame.isDisplayable());

        // while the dialog is open, the next message is added below
        final BroadcastMessage second = open("again");
        SwingUtilities.invokeAndWait(() -> second.broadcast.doClick());
        // Two lines in the same text area show that the open dialog was reused rather than
        // replaced.
        TestClient.waitFor(() -> text.getText().split("\n").length == 2);
        assertTrue(text.getText().endsWith(" : admin : again"));
    }

    @Test
    public void emptyMessageGivesTheErrorAndSendsNothing() throws Exception {
        // With caching on, anything sent would stay in the cache, so an empty cache afterwards
        // proves nothing was sent.
        PureClientUtils.genericSocket.setCachingState(true);
        final BroadcastMessage frame = open("");
        // Uses invokeLater so that this thread stays free to find and close the error dialog while
        // the click is handled.
        SwingUtilities.invokeLater(() -> frame.broadcast.doClick());
        assertEquals("The message field is empty", TestClient.closeDialog("AdventNet Error Message"));
        assertNull(PureClientUtils.genericSocket.getCachedRequests(BroadcastMessage.BroadcastID));

        SwingUtilities.invokeAndWait(() -> frame.close.doClick());
        assertFalse(frame.isDisplayable());
    }

    @Test
    public void choiceOfMyFEClientsSendsToFEClientsOnly() throws Exception {
        // This setting is needed for the myclient choice to take effect.
        NmsClientUtil.CHOICE_FOR_BROADCAST = "true";
        PureClientUtils.genericSocket.setCachingState(true);
        final BroadcastMessage frame = open("hi");
        SwingUtilities.invokeAndWait(() -> {
            frame.myclient.setSelected(true);
            frame.broadcast.doClick();
        });

        // The cached request holds the target first, written as UTF, then "user : message".
        Vector cached = PureClientUtils.genericSocket.getCachedRequests(BroadcastMessage.BroadcastID);
        assertEquals(1, cached.size());
        DataInputStream in = new DataInputStream(new ByteArrayInputStream((byte[]) cached.elementAt(0)));
        assertEquals("FECLIENTS", in.readUTF());
        assertEquals("admin : hi", in.readUTF());
    }
}
