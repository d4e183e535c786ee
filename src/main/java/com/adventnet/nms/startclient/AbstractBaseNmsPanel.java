package com.adventnet.nms.startclient;

import java.awt.event.ActionListener;
import java.util.Properties;

import javax.swing.JApplet;
import javax.swing.JPanel;

/**
 * A panel of the client, known by its key.
 */
public abstract class AbstractBaseNmsPanel extends JPanel implements ActionListener {

    public abstract void init(JApplet applet);

    public abstract void setProperties(Properties properties);

    public abstract String key();
}
