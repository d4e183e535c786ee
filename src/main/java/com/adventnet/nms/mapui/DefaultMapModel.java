/*
 * Builds the objects of one map from a Properties whose values are each object's own Properties,
 * filing every object by its "type" into the links, containers, groups or symbols table under its
 * "name". As each non-link object is filed, the map's virtual size grows to cover it plus a
 * margin. Links are then joined to their ends by name, once every object is filed. The selection
 * is a Vector of objects that updateSymbol keeps in step with each object's selected flag; the two
 * getters split it into links and the rest.
 */
package com.adventnet.nms.mapui;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * The objects of one map by name, and the selection.
 */
public class DefaultMapModel extends MapModel {

    /**
     * Room left beyond the objects furthest right and down.
     */
    private static final int MARGIN = 20;

    /**
     * Package-private so that MapApplet's view can paint straight from these tables.
     */
    Hashtable symbols = new Hashtable();
    Hashtable links = new Hashtable();
    Hashtable containers = new Hashtable();
    Hashtable groups = new Hashtable();
    private Vector selection = new Vector();

    /**
     * @param objects the properties of each object by its name; "type" is symbol, link, container
     * or group
     */
    public DefaultMapModel(Properties objects) {
        // The outer keys are not used: each object's table key is its own "name" property. An
        // object with no name makes Hashtable.put throw NullPointerException, and a repeated name
        // in one table keeps only the last object enumerated.
        Enumeration e = objects.elements();
        while (e.hasMoreElements()) {
            Properties props = (Properties) e.nextElement();
            String type = props.getProperty("type");
            String name = props.getProperty("name");
            // Links don't widen the map; they are drawn between their ends.
            if ("link".equals(type)) {
                links.put(name, new MapLinkComponent(props));
                continue;
            }
            // Any other type, a missing one included, makes a symbol.
            MapSymbolComponent obj = new MapSymbolComponent(props);
            if ("container".equals(type)) {
                containers.put(name, obj);
            } else if ("group".equals(type)) {
                groups.put(name, obj);
            } else {
                symbols.put(name, obj);
            }
            // virtualWidth starts at 0, so it ends as the furthest right edge plus MARGIN: an
            // object at x 100, width 40 gives 160.
            virtualWidth = Math.max(virtualWidth, obj.p.x + obj.dim.width + MARGIN);
            virtualHeight = Math.max(virtualHeight, obj.p.y + obj.dim.height + MARGIN);
        }
        // A second pass, since a link may be enumerated before its ends. A name that is missing or
        // unknown leaves the end null, and the view skips that link.
        e = links.elements();
        while (e.hasMoreElements()) {
            MapLinkComponent link = (MapLinkComponent) e.nextElement();
            link.sourceObj = getObject(link.getProperties().getProperty("source"));
            link.destObj = getObject(link.getProperties().getProperty("dest"));
        }
    }

    /**
     * A null name returns at once, as Hashtable.get would throw on it. Tables are searched
     * symbols, containers, groups, links; a name found in more than one resolves to the first.
     */
    private MapSymbolComponent getObject(String name) {
        if (name == null) {
            return null;
        }
        MapSymbolComponent obj = getSymbolByName(name);
        if (obj == null) {
            obj = getContainerByName(name);
        }
        if (obj == null) {
            obj = getGroupByName(name);
        }
        if (obj == null) {
            obj = getLinkByName(name);
        }
        return obj;
    }

    public MapSymbolComponent getSymbolByName(String name) {
        return (MapSymbolComponent) symbols.get(name);
    }

    public MapLinkComponent getLinkByName(String name) {
        return (MapLinkComponent) links.get(name);
    }

    public MapSymbolComponent getContainerByName(String name) {
        return (MapSymbolComponent) containers.get(name);
    }

    public MapSymbolComponent getGroupByName(String name) {
        return (MapSymbolComponent) groups.get(name);
    }

    /**
     * @return a new Vector of the selected objects that are not links
     */
    public Vector getSelectedSymbols() {
        // A new Vector each call; changing it leaves the selection as it was.
        Vector result = new Vector();
        for (int i = 0; i < selection.size(); i++) {
            if (!(selection.elementAt(i) instanceof MapLinkComponent)) {
                result.addElement(selection.elementAt(i));
            }
        }
        return result;
    }

    /**
     * @return a new Vector of the selected links
     */
    public Vector getSelectedLinks() {
        Vector result = new Vector();
        for (int i = 0; i < selection.size(); i++) {
            if (selection.elementAt(i) instanceof MapLinkComponent) {
                result.addElement(selection.elementAt(i));
            }
        }
        return result;
    }

    public void setSelectedSymbols(Vector selected) {
        // The caller's Vector is copied. The objects' selected flags are not changed here.
        selection = new Vector(selected);
    }

    /**
     * Takes the object's new properties, and whether it stays in the selection.
     */
    public void updateSymbol(String key, Properties props, boolean selected) {
        // An unknown key is ignored.
        MapSymbolComponent obj = getObject(key);
        if (obj == null) {
            return;
        }
        // New properties are merged over the old ones; p and dim were read in the constructor and
        // are not read again here.
        obj.getProperties().putAll(props);
        obj.setSelected(selected);
        // Removing first keeps each object in the selection at most once; a reselected object
        // moves to its end.
        selection.removeElement(obj);
        if (selected) {
            selection.addElement(obj);
        }
    }
}
