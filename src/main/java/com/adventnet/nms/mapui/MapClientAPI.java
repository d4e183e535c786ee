package com.adventnet.nms.mapui;

import com.adventnet.nms.util.CommonUtil;
import com.adventnet.nms.util.NmsClientUtil;
import com.adventnet.nms.util.PureClientUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Properties;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Keeps the maps that the client has loaded, and the views of those it has opened.
 */
public class MapClientAPI {

    /**
     * The MAP_CLIENT command that gives the objects of a map.
     */
    static final int LOAD_MAP = 39;

    private static MapClientAPI instance;
    private Hashtable models = new Hashtable();
    private Hashtable canvases = new Hashtable();

    public static synchronized MapClientAPI getInstance() {
        if (instance == null) {
            instance = new MapClientAPI();
        }
        return instance;
    }

    public DefaultMapModel getMapModel(String mapName) {
        return (DefaultMapModel) models.get(mapName);
    }

    /**
     * Asks the server for the objects of the map, in the frame of ShowMapFromFault: command code,
     * payload length, payload.
     * @return the map, or null when the server does not answer
     */
    public DefaultMapModel loadMap(String mapName) throws IOException {
        Properties request = new Properties();
        request.setProperty("mapname", mapName);
        byte[] payload = CommonUtil.serializeProperties(request);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(LOAD_MAP);
        out.writeInt(payload.length);
        out.write(payload);
        out.flush();
        byte[] reply = PureClientUtils.commonSocket.syncSend("MAP_CLIENT", bytes.toByteArray());
        if (reply == null) {
            return null;
        }
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(reply));
        in.readInt();
        byte[] result = new byte[in.readInt()];
        in.readFully(result);
        DefaultMapModel model = new DefaultMapModel(CommonUtil.deSerializeProperties(result));
        models.put(mapName, model);
        return model;
    }

    /**
     * Shows the loaded map in its window, which is made on first use.
     */
    public void openMap(String mapName) {
        MapApplet canvas = getMapCanvas(mapName);
        if (canvas == null) {
            canvas = new MapApplet(getMapModel(mapName));
            canvases.put(mapName, canvas);
            JFrame frame = new JFrame(NmsClientUtil.GetString("Map") + " : " + mapName);
            frame.getContentPane().add(canvas);
            frame.setSize(640, 480);
            NmsClientUtil.centerWindow(frame);
            frame.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
        }
        JFrame frame = (JFrame) SwingUtilities.getWindowAncestor(canvas);
        frame.setVisible(true);
        frame.toFront();
        frame.validate();
        canvas.emap.setupScrollBars();
    }

    public MapApplet getMapCanvas(String mapName) {
        return (MapApplet) canvases.get(mapName);
    }
}
