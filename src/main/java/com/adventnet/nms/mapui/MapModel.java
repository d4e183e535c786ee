package com.adventnet.nms.mapui;

/**
 * The sizes that the view of a map scrolls by, in map coordinates.
 */
public class MapModel {

    /**
     * The extent of the map's objects.
     */
    public int virtualWidth;
    public int virtualHeight;

    /**
     * The part of the map that the view shows.
     */
    public int viewWidth;
    public int viewHeight;

    /**
     * The window that holds the view; zero while it is not shown.
     */
    public int windowWidth;
    public int windowHeight;

    /**
     * The point of the map at the top left corner of the view.
     */
    public int zoomX;
    public int zoomY;
}
