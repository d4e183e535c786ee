package com.adventnet.nms.protocol;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The unit sent on the client sockets: a message id, the transaction id of a request and its
 * reply, and the data. Serialized as two UTF strings, the data length and the data.
 */
public class NmsPDU {

    /**
     * The id that a server uses to end the session.
     */
    public static final String CLOSE_SESSION = "CLOSE_SESSION";

    public String id;
    public String uniqueID;
    public byte[] data;

    public NmsPDU(String id, String uniqueID, byte[] data) {
        this.id = id;
        this.uniqueID = uniqueID;
        this.data = data;
    }

    public static byte[] serializeNmsPDU(NmsPDU pdu) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeUTF(pdu.id);
        out.writeUTF(pdu.uniqueID);
        out.writeInt(pdu.data.length);
        out.write(pdu.data);
        out.flush();
        return bytes.toByteArray();
    }

    /**
     * @return the PDU, or null when the bytes hold no PDU
     */
    public static NmsPDU deSerializeNmsPDU(byte[] b) {
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(b));
            String id = in.readUTF();
            String uniqueID = in.readUTF();
            byte[] data = new byte[in.readInt()];
            in.readFully(data);
            return new NmsPDU(id, uniqueID, data);
        } catch (Exception e) {
            return null;
        }
    }
}
