/*
 * Checks the generic socket end to end through broadcasts that the server relays back to this
 * client; one listener, registered once for the class, collects every message received. One test
 * sends a 20000-character message. The other holds a request in the cache while caching is on,
 * then sends it when the cache is processed.
 */
package com.adventnet.nms.client;

import com.adventnet.nms.TestClient;
import com.adventnet.nms.broadcast.BroadcastClient;
import com.adventnet.nms.broadcast.BroadcastListener;
import com.adventnet.nms.util.PureClientUtils;

import java.util.Arrays;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class GenericSocketClientTest {

    /**
     * Filled by the listener on the client's receiving thread and read by the tests' waits.
     */
    private static Vector received = new Vector();

    @BeforeClass
    public static void start() throws Exception {
        TestClient.startServer("primary.properties");
        TestClient.startClient();
        BroadcastClient.getInstance().registerForResponse(new BroadcastListener() {
            public void receiveAndShow(String message) {
                received.addElement(message);
            }
        });
    }

    @Test
    public void messageOverOneReadChunkArrivesWhole() throws Exception {
        char[] text = new char[20000];
        Arrays.fill(text, 'x');
        final String message = new String(text);
        BroadcastClient.getInstance().send(message, "ALLCLIENTS");
        TestClient.waitFor(() -> received.contains(message));
    }

    @Test
    public void requestsCachedWhileCachingAreResentByProcessTheCachedRequests() throws Exception {
        GenericSocketClient socket = PureClientUtils.genericSocket;
        socket.setCachingState(true);
        BroadcastClient.getInstance().send("queued", "ALLCLIENTS");
        assertEquals(1, socket.getCachedRequests("BROADCAST_CLIENT").size());
        // The pause gives a sent message time to come back, which shows that this one was held.
        Thread.sleep(300);
        assertTrue(!received.contains("queued"));

        socket.setCachingState(false);
        socket.processTheCachedRequests();
        TestClient.waitFor(() -> received.contains("queued"));
        // Processing empties the cache for the id, and an empty cache is reported as null rather
        // than as an empty vector.
        assertNull(socket.getCachedRequests("BROADCAST_CLIENT"));
    }
}
