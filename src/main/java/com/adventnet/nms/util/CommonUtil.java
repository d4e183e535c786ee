package com.adventnet.nms.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Properties;

public class CommonUtil {

    /**
     * @return the serialized properties, or null when they can't be serialized
     */
    public static byte[] serializeProperties(Properties props) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(props);
            out.close();
            return bytes.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * @return the properties, or null when the bytes hold none
     */
    public static Properties deSerializeProperties(byte[] data) {
        try {
            return (Properties) new ObjectInputStream(new ByteArrayInputStream(data)).readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
