package com.adventnet.nms.startclient;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Points the applet at an FE server's web server. The code base and document base are one folder
 * below the root, so that "../" paths reach the server's other folders.
 */
public class MyAppletStub implements AppletStub {

    private URL base;
    private MyAppletContext context;

    public MyAppletStub(String host, int port, MyAppletContext context) {
        this.context = context;
        try {
            base = new URL("http", host, port, "/applet/");
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    public boolean isActive() {
        return true;
    }

    public URL getDocumentBase() {
        return base;
    }

    public URL getCodeBase() {
        return base;
    }

    public String getParameter(String name) {
        return context.getParameter(name);
    }

    public AppletContext getAppletContext() {
        return context;
    }

    public void appletResize(int width, int height) {
    }
}
