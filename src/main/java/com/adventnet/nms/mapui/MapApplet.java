package com.adventnet.nms.mapui;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollBar;

/**
 * The view of a map: the objects drawn from the point zoomX, zoomY of the map, with scroll bars.
 */
public class MapApplet extends JPanel {

    public DefaultMapModel model;
    public EMap emap;

    public MapApplet(DefaultMapModel model) {
        this.model = model;
        emap = new EMap();
        setLayout(new BorderLayout());
        add(emap, BorderLayout.CENTER);
    }

    /**
     * The map has no menu items of its own; the menu bar of its window, if it has one, is laid out
     * again.
     */
    public void updateMenuBar() {
        JRootPane root = getRootPane();
        if (root != null && root.getJMenuBar() != null) {
            root.getJMenuBar().revalidate();
        }
    }

    /**
     * The drawing area and its scroll bars.
     */
    public class EMap extends JPanel implements AdjustmentListener {

        public BasicMap basicMap = new BasicMap();
        private JScrollBar hbar = new JScrollBar(JScrollBar.HORIZONTAL);
        private JScrollBar vbar = new JScrollBar(JScrollBar.VERTICAL);

        EMap() {
            setLayout(new BorderLayout());
            add(basicMap, BorderLayout.CENTER);
            add(hbar, BorderLayout.SOUTH);
            add(vbar, BorderLayout.EAST);
            hbar.addAdjustmentListener(this);
            vbar.addAdjustmentListener(this);
            addComponentListener(new ComponentAdapter() {
                public void componentResized(ComponentEvent e) {
                    setupScrollBars();
                }
            });
        }

        /**
         * Takes the sizes of the window and of the view, and sets the bars at zoomX and zoomY. A
         * bar keeps its value within the map, and the model follows it.
         */
        public void setupScrollBars() {
            model.windowWidth = MapApplet.this.getWidth();
            model.windowHeight = MapApplet.this.getHeight();
            model.viewWidth = basicMap.getWidth();
            model.viewHeight = basicMap.getHeight();
            hbar.setValues(model.zoomX, model.viewWidth, 0, Math.max(model.virtualWidth, model.viewWidth));
            vbar.setValues(model.zoomY, model.viewHeight, 0, Math.max(model.virtualHeight, model.viewHeight));
            basicMap.alterBuffer();
        }

        public void adjustmentValueChanged(AdjustmentEvent e) {
            if (e.getAdjustable() == hbar) {
                model.zoomX = e.getValue();
            } else {
                model.zoomY = e.getValue();
            }
            basicMap.alterBuffer();
        }
    }

    /**
     * Draws containers and groups, then links, then symbols; a selected object is outlined in red.
     */
    public class BasicMap extends JPanel {

        BasicMap() {
            setBackground(Color.white);
        }

        public void alterBuffer() {
            repaint();
        }

        protected void paintComponent(Graphics g) {
            super.paintComponent(g);
            Graphics2D g2 = (Graphics2D) g;
            g2.translate(-model.zoomX, -model.zoomY);
            drawAll(g2, model.containers, new Color(235, 235, 250));
            drawAll(g2, model.groups, new Color(235, 250, 235));
            Enumeration e = model.links.elements();
            while (e.hasMoreElements()) {
                MapLinkComponent link = (MapLinkComponent) e.nextElement();
                if (link.sourceObj == null || link.destObj == null) {
                    continue;
                }
                g2.setStroke(new BasicStroke(link.isSelected() ? 4 : 1));
                g2.setColor(link.isSelected() ? Color.red : Color.darkGray);
                g2.drawLine(link.sourceObj.p.x + link.sourceObj.dim.width / 2, link.sourceObj.p.y + link.sourceObj.dim.height / 2,
                            link.destObj.p.x + link.destObj.dim.width / 2, link.destObj.p.y + link.destObj.dim.height / 2);
            }
            drawAll(g2, model.symbols, new Color(200, 220, 255));
        }

        private void drawAll(Graphics2D g2, Hashtable objects, Color fill) {
            Enumeration e = objects.elements();
            while (e.hasMoreElements()) {
                MapSymbolComponent obj = (MapSymbolComponent) e.nextElement();
                g2.setColor(fill);
                g2.fillRect(obj.p.x, obj.p.y, obj.dim.width, obj.dim.height);
                g2.setStroke(new BasicStroke(obj.isSelected() ? 4 : 1));
                g2.setColor(obj.isSelected() ? Color.red : Color.black);
                g2.drawRect(obj.p.x, obj.p.y, obj.dim.width, obj.dim.height);
                g2.drawString(obj.getKey(), obj.p.x + 2, obj.p.y + obj.dim.height + 14);
            }
        }
    }
}
