/*
 * Test helpers that start a server and the client in the test's own JVM, then poll the Swing
 * windows for what the client shows. Each reader blocks through waitFor, so a caller first
 * triggers the UI action and only then reads or closes its result.
 */
package com.adventnet.nms;

import com.adventnet.nms.startclient.NmsMainApplet;
import com.adventnet.nms.util.NmsClientUtil;

import feserver.FEServer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.util.concurrent.Callable;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

import static org.junit.Assert.fail;

/**
 * Starts the stand-in server and the client as the README does, and reads what the client shows.
 */
public class TestClient {

    public static FEServer startServer(String settings, String... overrides) throws Exception {
        String[] args = new String[overrides.length + 1];
        // The settings file is looked up under stubs/feserver, and each override follows it as a
        // further argument. For example, startServer("second.properties",
        // "param.SERVED_BY=second") passes two arguments.
        args[0] = "stubs/feserver/" + settings;
        System.arraycopy(overrides, 0, args, 1, overrides.length);
        FEServer server = FEServer.open(args);
        server.start();
        return server;
    }

    public static NmsMainApplet startClient() throws Exception {
        // Passes host, port, user and client properties file, in the order main takes them. The
        // applet it runs is then read back from NmsClientUtil.applet.
        NmsMainApplet.main(new String[] { "localhost", "9090", "admin", "conf/client.properties" });
        return (NmsMainApplet) NmsClientUtil.applet;
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // With 200 tries 50 ms apart, the condition has about ten seconds to become true before
        // the test fails.
        for (int i = 0; i < 200; i++) {
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("timed out");
    }

    public static String statusText(NmsMainApplet applet) {
        // The status bar is the label that the content pane's BorderLayout holds at SOUTH.
        return ((JLabel) ((BorderLayout) applet.getContentPane().getLayout()).getLayoutComponent(BorderLayout.SOUTH)).getText();
    }

    /**
     * Waits for the dialog of that title, closes it and gives the message it showed.
     */
    public static Object closeDialog(final String title) throws Exception {
        // A one-element array lets the lambda hand back the dialog it found.
        final Dialog[] found = new Dialog[1];
        waitFor(() -> {
            for (Window w : Window.getWindows()) {
                // Only a showing dialog with exactly this title counts; if several match, the last
                // one listed is kept.
                if (w instanceof Dialog && w.isShowing() && title.equals(((Dialog) w).getTitle())) {
                    found[0] = (Dialog) w;
                }
            }
            return found[0] != null;
        });
        Object message = findOptionPane(found[0]).getMessage();
        found[0].dispose();
        return message;
    }

    /**
     * Searches depth first for a JOptionPane and gives null when the container holds none.
     */
    private static JOptionPane findOptionPane(Container container) {
        for (Component c : container.getComponents()) {
            if (c instanceof JOptionPane) {
                return (JOptionPane) c;
            }
            // A nested match is searched for a second time to return it.
            if (c instanceof Container && findOptionPane((Container) c) != null) {
                return findOptionPane((Container) c);
            }
        }
        return null;
    }
}
