/*
 * Opens the map that holds a fault's source object, then selects that object and scrolls to it.
 * setProperties takes the "source" value and asks the server which map holds it. The request is
 * framed as a command code, a length and a payload, and goes out over the shared client socket;
 * the payload is unwrapped from the reply the same way. Once it has a map name, it loads the map
 * if needed and opens it, then clears the old selection. It looks the name up as a symbol or its
 * group, a link or a container, selects what it finds, and passes it to handleScrolling to set the
 * canvas scroll origin.
 */
package com.adventnet.nms.mapui;

import com.adventnet.nms.util.CommonUtil;
import com.adventnet.nms.util.CustomClassInterface;
import com.adventnet.nms.util.NmsClientUtil;
import com.adventnet.nms.util.PureClientUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JOptionPane;

public class ShowMapFromFault implements CustomClassInterface {

    /**
     * Only params[0] is read. A null or empty array just shows an error message. Any exception
     * raised in the flow is printed and shown to the user as its toString text.
     */
    public void setProperties(Properties[] params) {
        if (params != null && params.length > 0) {
            try {
                Properties props = params[0];
                String sym = props.getProperty("source");

                String mapName = getMapNameForSource(sym);
                // A null name covers both a reply without "mapname" and a failed request, so the
                // user gets one dialog and nothing else happens.
                if (mapName == null) {
                    String msg = NmsClientUtil.GetString("javaui.mapui.nomaperror");
                    JOptionPane.showConfirmDialog(NmsClientUtil.getParentFrame(), msg, NmsClientUtil.GetString("javaui.mapui.errormessage"), JOptionPane.DEFAULT_OPTION);
                    return;
                }

                MapClientAPI mapapi = MapClientAPI.getInstance();
                DefaultMapModel model = mapapi.getMapModel(mapName);

                // loadMap runs only when no model is cached under that name. openMap is then
                // called in either case.
                if (model == null) {

                    model = mapapi.loadMap(mapName);
                }

                mapapi.openMap(mapName);

                // Each selected symbol and link is unselected and written back through
                // updateSymbol, so that afterwards only the fault's object stays selected.
                Vector vect = model.getSelectedSymbols();
                for (int i = 0; i < vect.size(); i++) {
                    MapSymbolComponent sym1 = (MapSymbolComponent) vect.elementAt(i);
                    sym1.setSelected(false);
                    model.updateSymbol(sym1.getKey(), sym1.getProperties(), false);
                }

                Vector l = model.getSelectedLinks();
                for (int i = 0; i < l.size(); ++i) {
                    MapLinkComponent link = (MapLinkComponent) l.elementAt(i);
                    link.setSelected(false);
                    model.updateSymbol(link.getKey(), link.getProperties(), false);
                }

                // The name is tried as a symbol, then as a link, then as a container. A symbol
                // that belongs to a group is replaced by its group, so the group is what gets
                // selected.
                MapSymbolComponent symbol = model.getSymbolByName(sym);

                if (symbol == null) {
                    symbol = model.getLinkByName(sym);
                    if (symbol == null) {
                        symbol = model.getContainerByName(sym);
                    }
                } else {
                    String groupName = symbol.getGroupName();
                    if (groupName != null) {
                        symbol = model.getGroupByName(groupName);
                    }
                }

                if (symbol != null) {
                    symbol.setSelected(true);
                    Vector selectedSymbols = new Vector();
                    selectedSymbols.add(symbol);
                    model.setSelectedSymbols(selectedSymbols);
                    MapSymbolComponent mp = null;
                    // For a link, scrolling is aimed at its source object rather than at the link
                    // itself.
                    if (symbol instanceof MapLinkComponent) {
                        mp = ((MapLinkComponent) symbol).getSourceObj();
                    } else {
                        mp = symbol;
                    }
                    handleScrolling(mapName, mp);
                } else {
                    NmsClientUtil.showError(NmsClientUtil.GetString("javaui.showmapfromfault.message1"));
                }
            } catch (Exception e) {
                e.printStackTrace();
                NmsClientUtil.showError(e.toString());
            }
        } else {
            NmsClientUtil.showError(NmsClientUtil.GetString("javaui.showmapfromfault.message2"));
        }
    }

    private void handleScrolling(String mapName, MapSymbolComponent sym) {
        MapApplet mapCanvas = MapClientAPI.getInstance().getMapCanvas(mapName);
        boolean isMapScrollable = false;
        // Scrolling happens only when the virtual map is larger than the view in width or height
        // and the window has a nonzero size.
        if (mapCanvas.model.virtualWidth <= mapCanvas.model.viewWidth && mapCanvas.model.virtualHeight <= mapCanvas.model.viewHeight) {
            isMapScrollable = false;
        } else {
            isMapScrollable = true;
        }
        if (mapCanvas.model.windowHeight == 0 || mapCanvas.model.windowWidth == 0) {
            isMapScrollable = false;
        }

        if (isMapScrollable) {
            // Puts the symbol's centre at the centre of the view. With p.x=500, width 40 and
            // viewWidth 400, offsetX = 500+20-200 = 320, and with virtualWidth 1000 the upper
            // limit is 600, so zoomX becomes 320.
            int offsetX = sym.p.x + (sym.dim.width / 2) - (mapCanvas.model.viewWidth / 2);
            if (offsetX < 0) {
                // With a negative offset the symbol goes to the left edge where it fits. With
                // p.x=100, viewWidth 400 and virtualWidth 450, zoomX = 100-(500-450) = 50.
                if (mapCanvas.model.virtualWidth > (sym.p.x + mapCanvas.model.viewWidth)) {
                    mapCanvas.model.zoomX = sym.p.x;
                } else {
                    mapCanvas.model.zoomX = sym.p.x - ((sym.p.x + mapCanvas.model.viewWidth) - mapCanvas.model.virtualWidth);
                }
            } else if (offsetX > mapCanvas.model.virtualWidth - mapCanvas.model.viewWidth) {
                mapCanvas.model.zoomX = mapCanvas.model.virtualWidth - mapCanvas.model.viewWidth;
            } else {
                mapCanvas.model.zoomX = offsetX;
            }
            // The vertical axis follows the same centring and clamping rules as the horizontal
            // one.
            int offsetY = sym.p.y + (sym.dim.height / 2) - (mapCanvas.model.viewHeight / 2);
            if (offsetY < 0) {
                if (mapCanvas.model.virtualHeight > (sym.p.y + mapCanvas.model.viewHeight)) {
                    mapCanvas.model.zoomY = sym.p.y;
                } else {
                    mapCanvas.model.zoomY = sym.p.y - ((sym.p.y + mapCanvas.model.viewHeight) - mapCanvas.model.virtualHeight);
                }
            } else if (offsetY > mapCanvas.model.virtualHeight - mapCanvas.model.viewHeight) {
                mapCanvas.model.zoomY = mapCanvas.model.virtualHeight - mapCanvas.model.viewHeight;
            } else {
                mapCanvas.model.zoomY = offsetY;
            }
            mapCanvas.emap.setupScrollBars();
        }
        // These calls run whether or not the origin moved, so the scroll bars, the buffer and the
        // menu bar are refreshed every time.
        mapCanvas.emap.setupScrollBars();
        mapCanvas.emap.basicMap.alterBuffer();
        mapCanvas.updateMenuBar();
    }

    private String getMapNameForSource(String symName) {
        Properties propsObj = new Properties();
        propsObj.setProperty("source", symName);

        byte[] data = CommonUtil.serializeProperties(propsObj);
        // 38 is the command code for the map name query
        data = sendDataToServer(38, data);
        if (data != null) {
            data = extractResult(data);
            // The reply payload is a serialized Properties object, and the map name is read from
            // its "mapname" key.
            Properties props = CommonUtil.deSerializeProperties(data);
            String mapName = (String) props.get("mapname");
            if (mapName != null) {
                return mapName;
            }
        }
        return null;
    }

    /**
     * The reply layout is an int command code, an int length, and then that many bytes. A short or
     * malformed reply prints its exception and returns null.
     */
    private byte[] extractResult(byte[] bvar) {
        byte[] result = null;
        ByteArrayInputStream bais = null;
        DataInputStream dis = null;
        try {
            bais = new ByteArrayInputStream(bvar);
            dis = new DataInputStream(bais);
            // skip the command code
            dis.readInt();
            int len = dis.readInt();
            result = new byte[len];
            dis.readFully(result);
        } catch (Exception ioe) {
            ioe.printStackTrace();
        } finally {
            if (dis != null) {
                try {
                    dis.close();
                } catch (Exception exp) {
                }
            }
            if (bais != null) {
                try {
                    bais.close();
                } catch (Exception exp) {
                }
            }
        }
        return result;
    }

    /**
     * The frame is a four-byte big-endian command, a four-byte payload length, and the payload,
     * which is written only when it is non-empty. The reply from syncSend on "MAP_CLIENT" is
     * returned as is. An IOException returns null, and both streams are closed in the finally
     * block.
     */
    private byte[] sendDataToServer(int cmd, byte[] bvar) {
        ByteArrayOutputStream outStm = null;
        DataOutputStream dos = null;
        try {
            outStm = new ByteArrayOutputStream();
            dos = new DataOutputStream(outStm);
            dos.writeInt(cmd);
            int len = bvar.length;
            dos.writeInt(len);
            if (len > 0) {
                dos.write(bvar);
            }
            dos.flush();
            byte[] data = outStm.toByteArray();
            return PureClientUtils.commonSocket.syncSend("MAP_CLIENT", data);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (dos != null) {
                try {
                    dos.close();
                } catch (Exception exp) {
                }
            }
            if (outStm != null) {
                try {
                    outStm.reset();
                    outStm.close();
                } catch (Exception exp) {
                }
            }
        }
    }
}
