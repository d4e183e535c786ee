/*
 * Holds the standalone client's applet parameters and named streams in two Hashtables.
 * MyAppletStub answers getParameter from here, and NmsMainApplet's setParameter and
 * removeParameter change the parameters while the client runs. Documents and status are printed to
 * standard output.
 */
package com.adventnet.nms.startclient;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AudioClip;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

/**
 * The context of the standalone client: it holds the applet parameters, which the stub reads.
 */
public class MyAppletContext implements AppletContext {

    private Hashtable params = new Hashtable();
    private Hashtable streams = new Hashtable();

    public MyAppletContext(Properties initialParams) {
        // The parameters file's entries are copied in at construction.
        params.putAll(initialParams);
    }

    public void setParam(String name, String value) {
        // Hashtable takes neither a null name nor a null value; either throws
        // NullPointerException.
        params.put(name, value);
    }

    public void remove(String name) {
        params.remove(name);
    }

    public String getParameter(String name) {
        // Null for an unset name; NmsMainApplet reads a missing CHOICE_FOR_BROADCAST as "false".
        return (String) params.get(name);
    }

    public AudioClip getAudioClip(URL url) {
        return Applet.newAudioClip(url);
    }

    public Image getImage(URL url) {
        return Toolkit.getDefaultToolkit().getImage(url);
    }

    // The client runs one applet, which is not looked up by others.
    public Applet getApplet(String name) {
        return null;
    }

    public Enumeration getApplets() {
        return new Vector().elements();
    }

    public void showDocument(URL url) {
        System.out.println(url);
    }

    public void showDocument(URL url, String target) {
        showDocument(url);
    }

    public void showStatus(String status) {
        System.out.println(status);
    }

    public void setStream(String key, InputStream stream) {
        // A null stream removes the key, as the Hashtable cannot hold null.
        if (stream == null) {
            streams.remove(key);
        } else {
            streams.put(key, stream);
        }
    }

    public InputStream getStream(String key) {
        return (InputStream) streams.get(key);
    }

    /**
     * Iterates the live key set of the streams.
     */
    public Iterator getStreamKeys() {
        return streams.keySet().iterator();
    }
}
