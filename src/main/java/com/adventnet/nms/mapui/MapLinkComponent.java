package com.adventnet.nms.mapui;

import java.util.Properties;

/**
 * A link of a map, between the objects named by its "source" and "dest".
 */
public class MapLinkComponent extends MapSymbolComponent {

    MapSymbolComponent sourceObj;
    MapSymbolComponent destObj;

    public MapLinkComponent(Properties properties) {
        super(properties);
    }

    public MapSymbolComponent getSourceObj() {
        return sourceObj;
    }
}
