package com.adventnet.nms.startclient;

import javax.swing.JApplet;

/**
 * A frame that the client opens from its menu.
 */
public interface NmsFrame {

    public void init(JApplet applet);
}
