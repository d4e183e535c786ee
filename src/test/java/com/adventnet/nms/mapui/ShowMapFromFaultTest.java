/*
 * Runs ShowMapFromFault the way a fault view would, passing a properties array whose source names
 * a map object. It then checks the selection and scroll offsets left on the Network map model. A
 * symbol is selected alone and scrolled toward the view's centre, held within the map's edges. A
 * link is selected and scrolled to its source, and a symbol inside a group selects the group. A
 * name found on no map and a null array each raise an error dialog.
 */
package com.adventnet.nms.mapui;

import com.adventnet.nms.TestClient;

import java.util.Properties;

import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class ShowMapFromFaultTest {

    private static DefaultMapModel model;

    @BeforeClass
    public static void start() throws Exception {
        TestClient.startServer("primary.properties");
        TestClient.startClient();
    }

    /**
     * As the client's menu runs it for a fault's source.
     */
    private static Runnable show(String source) {
        final Properties fault = new Properties();
        fault.setProperty("source", source);
        return () -> new ShowMapFromFault().setProperties(new Properties[] { fault });
    }

    private static void showAndWait(String source) throws Exception {
        SwingUtilities.invokeAndWait(show(source));
        // The model is fetched after each run, so assertions read the state that the last call
        // left.
        model = MapClientAPI.getInstance().getMapModel("Network");
    }

    @Test
    public void symbolFarRightAndLowIsTheOnlySelectionScrolledToTheEdges() throws Exception {
        showAndWait("router-1");
        // Showing a second object replaces the first selection rather than adding to it.
        showAndWait("switch-1");

        MapSymbolComponent symbol = model.getSymbolByName("switch-1");
        assertEquals(1, model.getSelectedSymbols().size());
        assertSame(symbol, model.getSelectedSymbols().elementAt(0));
        assertFalse(model.getSymbolByName("router-1").isSelected());
        // The map must be wider than the view for the offset to be held at the right edge.
        assertTrue(model.virtualWidth > model.viewWidth && model.viewWidth > 0);
        // centring it would pass the map's right and bottom edges
        assertTrue(symbol.p.x + symbol.dim.width / 2 - model.viewWidth / 2 > model.virtualWidth - model.viewWidth);
        // The offset at the edge is the largest possible, virtual size minus view size, on both
        // axes.
        assertEquals(model.virtualWidth - model.viewWidth, model.zoomX);
        assertEquals(model.virtualHeight - model.viewHeight, model.zoomY);
    }

    @Test
    public void linkIsSelectedAndScrolledToItsSource() throws Exception {
        showAndWait("link-1");

        assertTrue(model.getSelectedSymbols().isEmpty());
        assertEquals(1, model.getSelectedLinks().size());
        assertSame(model.getLinkByName("link-1"), model.getSelectedLinks().elementAt(0));
        // router-1 at 100,100 is too near the top left corner to centre: it goes to the corner
        assertEquals(100, model.zoomX);
        assertEquals(100, model.zoomY);
    }

    @Test
    public void symbolInAGroupSelectsTheGroupCentredAcross() throws Exception {
        showAndWait("server-1");

        MapSymbolComponent group = model.getGroupByName("rack-1");
        assertSame(group, model.getSelectedSymbols().elementAt(0));
        assertFalse(model.getSymbolByName("server-1").isSelected());
        // Across, the group is centred, so the offset is its centre minus half the view width;
        // down, the offset is the group's top.
        assertEquals(group.p.x + group.dim.width / 2 - model.viewWidth / 2, model.zoomX);
        assertEquals(group.p.y, model.zoomY);
    }

    @Test
    public void nameOnNoMapAndNoParametersGiveTheirErrors() throws Exception {
        // An unknown name and a null array raise dialogs with different titles, so each is closed
        // by its own title.
        SwingUtilities.invokeLater(show("nowhere-1"));
        assertEquals("No map holds this object.", TestClient.closeDialog("Error Message"));

        SwingUtilities.invokeLater(() -> new ShowMapFromFault().setProperties(null));
        assertEquals("No object was given to show on the map.", TestClient.closeDialog("AdventNet Error Message"));
    }
}
