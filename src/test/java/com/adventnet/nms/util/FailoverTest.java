/*
 * Runs two servers and the client, then stops the servers one at a time. After the first stops,
 * both sockets reconnect to the second server, the applet takes that server's parameters, and
 * broadcasts still go round. After the second stops, no server is left, so the client reports the
 * lost connection and drops its FE list.
 */
package com.adventnet.nms.util;

import com.adventnet.nms.TestClient;
import com.adventnet.nms.broadcast.BroadcastClient;
import com.adventnet.nms.broadcast.BroadcastListener;
import com.adventnet.nms.startclient.NmsMainApplet;

import feserver.FEServer;

import java.util.Vector;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class FailoverTest {

    @Test
    public void lostServerMovesBothSocketsToTheOtherOneUntilNoneIsLeft() throws Exception {
        FEServer primary = TestClient.startServer("primary.properties");
        // The override gives the second server a SERVED_BY parameter that only it publishes, so
        // reading that value later shows where the applet's parameters came from.
        FEServer second = TestClient.startServer("second.properties", "param.SERVED_BY=second");
        final NmsMainApplet applet = TestClient.startClient();
        // Failover needs the FE list, so the test waits for it before stopping the primary.
        TestClient.waitFor(() -> PureClientUtils.feList != null);

        primary.stop();
        TestClient.waitFor(() -> "Connected to localhost:9190".equals(TestClient.statusText(applet)));
        // The code base now points at the new server's port, 9190.
        assertEquals(9190, applet.getCodeBase().getPort());
        assertTrue(PureClientUtils.commonSocket.isConnected() && PureClientUtils.genericSocket.isConnected());
        assertEquals("0", applet.getParameter("CONNECTION_STATUS"));
        // read from the new server's FetchAppletParameters
        assertEquals("second", applet.getParameter("SERVED_BY"));

        final Vector received = new Vector();
        BroadcastClient.getInstance().registerForResponse(new BroadcastListener() {
            public void receiveAndShow(String message) {
                received.addElement(message);
            }
        });
        // A broadcast that comes back shows that the generic socket also moved to the new server.
        BroadcastClient.getInstance().send("after failover", "ALLCLIENTS");
        TestClient.waitFor(() -> received.contains("after failover"));

        second.stop();
        TestClient.waitFor(() -> "Connection lost to the server".equals(TestClient.statusText(applet)));
        assertEquals("2", applet.getParameter("CONNECTION_STATUS"));
        // Once no server is left, the client clears its FE list.
        assertNull(PureClientUtils.feList);
    }
}
