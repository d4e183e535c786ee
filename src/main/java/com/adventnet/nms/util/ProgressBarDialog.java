/*
 * Shows a dialog with a message label over a progress bar. Calling start makes the bar
 * indeterminate and shows the dialog. Calling stop only halts the bar's animation; the dialog
 * stays on screen until the caller hides or disposes it.
 */
package com.adventnet.nms.util;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;

/**
 * A message with a running bar, shown while the client waits.
 */
public class ProgressBarDialog extends JDialog {

    private JProgressBar bar = new JProgressBar();

    public ProgressBarDialog(String title, String message) {
        setTitle(title);
        // Wrapping the text in html lets the label break a long message across lines.
        JLabel label = new JLabel("<html>" + message + "</html>");
        label.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        getContentPane().add(label, BorderLayout.CENTER);
        getContentPane().add(bar, BorderLayout.SOUTH);
        setSize(420, 140);
        NmsClientUtil.centerWindow(this);
    }

    public void start() {
        bar.setIndeterminate(true);
        setVisible(true);
    }

    public void stop() {
        bar.setIndeterminate(false);
    }
}
