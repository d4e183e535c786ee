package com.adventnet.nms.mapui;

import java.awt.Dimension;
import java.awt.Point;
import java.util.Properties;

/**
 * An object of a map: a symbol, a container or a group, known by its name, at its position and of
 * its size.
 */
public class MapSymbolComponent {

    public Point p;
    public Dimension dim;
    private Properties properties;
    private boolean selected = false;

    public MapSymbolComponent(Properties properties) {
        this.properties = properties;
        p = new Point(getInt("x"), getInt("y"));
        dim = new Dimension(getInt("width"), getInt("height"));
    }

    private int getInt(String key) {
        return Integer.parseInt(properties.getProperty(key, "0"));
    }

    public String getKey() {
        return properties.getProperty("name");
    }

    public Properties getProperties() {
        return properties;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * @return the name of the group that holds this symbol, or null
     */
    public String getGroupName() {
        return properties.getProperty("groupName");
    }
}
