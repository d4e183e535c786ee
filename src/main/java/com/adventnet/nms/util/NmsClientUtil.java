package com.adventnet.nms.util;

import com.adventnet.nms.startclient.NmsMainApplet;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Image;
import java.awt.Window;

import javax.swing.JFrame;

/**
 * What the client's modules share: the applet, the user, the main window and its status bar.
 */
public class NmsClientUtil {

    public static Applet applet;
    public static String userName;
    /**
     * "appletclient" for a client that runs in a browser, which never fails over.
     */
    public static String clientType;
    public static JFrame parentFrame;
    /**
     * "true" lets the user choose the clients that a broadcast goes to. Never null.
     */
    public static String CHOICE_FOR_BROADCAST = "false";
    public static final Color BROADCAST_COLOR = new Color(0, 0, 160);

    public static String getUserName() {
        return userName;
    }

    public static String getClientType() {
        return clientType;
    }

    public static String GetString(String key) {
        return PureClientUtils.GetString(key);
    }

    public static Font getFont(String name) {
        return new Font(name, Font.PLAIN, 12);
    }

    public static void centerWindow(Window window) {
        window.setLocationRelativeTo(null);
    }

    public static Image getFrameIcon() {
        return parentFrame == null ? null : parentFrame.getIconImage();
    }

    public static void showError(Component component, String message) {
        PureClientUtils.err(component, message);
    }

    public static void showError(String message) {
        PureClientUtils.err(message);
    }

    public static NmsMainApplet getMainPanel() {
        return (NmsMainApplet) applet;
    }

    public static void showStatusOnLabel(String message, Color color) {
        getMainPanel().showStatusOnLabel(message, color);
    }

    public static JFrame getParentFrame() {
        return parentFrame;
    }
}
