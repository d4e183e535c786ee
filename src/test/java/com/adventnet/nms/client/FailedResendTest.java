package com.adventnet.nms.client;

import com.adventnet.nms.TestClient;
import com.adventnet.nms.broadcast.BroadcastClient;
import com.adventnet.nms.protocol.NmsPDU;
import com.adventnet.nms.util.PureClientUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * Seen from another client of the server, since the client itself may stop reading its generic
 * socket after a failed write; so it runs apart from the other generic socket tests.
 */
public class FailedResendTest {

    @Test
    public void requestsQueuedBehindAFailedResendAreSentAfterTheReconnect() throws Exception {
        TestClient.startServer("primary.properties");
        TestClient.startClient();
        Socket other = new Socket("localhost", 2001);
        other.setSoTimeout(10000);
        DataInputStream in = new DataInputStream(other.getInputStream());
        // the server answers FE_LIST once it has taken this client among those it relays to
        byte[] request = NmsPDU.serializeNmsPDU(new NmsPDU("FE_LIST", "0", new byte[0]));
        new DataOutputStream(other.getOutputStream()).writeInt(request.length);
        other.getOutputStream().write(request);
        read(in);

        GenericSocketClient socket = PureClientUtils.genericSocket;
        socket.setCachingState(true);
        BroadcastClient.getInstance().send("first", "ALLCLIENTS");
        BroadcastClient.getInstance().send("second", "ALLCLIENTS");
        socket.setCachingState(false);
        socket.out = new DataOutputStream(new OutputStream() {
            public void write(int b) throws IOException {
                throw new IOException("write failed");
            }
        });
        socket.processTheCachedRequests();
        assertEquals("first", read(in));
        assertEquals("second", read(in));
    }

    private static String read(DataInputStream in) throws IOException {
        byte[] b = new byte[in.readInt()];
        in.readFully(b);
        return new String(NmsPDU.deSerializeNmsPDU(b).data, "UTF-8");
    }
}
