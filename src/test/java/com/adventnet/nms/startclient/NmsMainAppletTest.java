/*
 * Starts a server and the client, then checks the connected state the client reports: both sockets
 * open, CONNECTION_STATUS at 0, the status bar text, and the FE list that the server sends.
 */
package com.adventnet.nms.startclient;

import com.adventnet.nms.TestClient;
import com.adventnet.nms.util.PureClientUtils;

import java.util.Properties;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class NmsMainAppletTest {

    @Test
    public void startConnectsBothSocketsAndGetsTheFEList() throws Exception {
        TestClient.startServer("primary.properties");
        NmsMainApplet applet = TestClient.startClient();

        assertTrue(PureClientUtils.commonSocket.isConnected());
        // NMS_FE_SECONDARY_PORT is 0: the port came from the file that the server publishes
        assertTrue(PureClientUtils.genericSocket.isConnected());
        assertEquals("0", applet.getParameter("CONNECTION_STATUS"));
        assertEquals("Connected to localhost:9090", TestClient.statusText(applet));
        // The FE list may arrive after startup returns, so the test polls for it; its second entry
        // is the server on web port 9190.
        TestClient.waitFor(() -> PureClientUtils.feList != null);
        assertEquals(2, PureClientUtils.feList.size());
        assertEquals("9190", ((Properties) PureClientUtils.feList.elementAt(1)).getProperty("WEBSERVER_PORT"));
    }
}
