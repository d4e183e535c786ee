/*
 * Stand-in for the FE server of the network management system, a host program that this project
 * does not rebuild. A plain program that lets the client run: on this machine's loopback it serves
 * the client's main and generic sockets and the web server files that the client reads, from its
 * settings file and its map data. Start it with a settings file and any settings to override:
 *   java -cp target/classes feserver.FEServer stubs/feserver/primary.properties [name=value ...]
 */
package feserver;

import com.adventnet.nms.protocol.NmsPDU;
import com.adventnet.nms.util.CommonUtil;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

public class FEServer implements HttpHandler {

    /**
     * The MAP_CLIENT commands: the map that holds an object, and the objects of a map.
     */
    static final int MAP_NAME = 38;
    static final int LOAD_MAP = 39;

    private Properties settings;
    /**
     * Map name to the properties of its objects by object name.
     */
    private Hashtable maps = new Hashtable();
    private Vector genericClients = new Vector();
    private Vector openSockets = new Vector();
    private HttpServer web;

    public FEServer(Properties settings, File mapData) throws IOException {
        this.settings = settings;
        BufferedReader reader = new BufferedReader(new FileReader(mapData));
        String line;
        while ((line = reader.readLine()) != null) {
            String[] f = line.trim().split("\\s+");
            if (f.length < 5 || f[0].startsWith("#")) {
                continue;
            }
            // map name type, then: source dest for a link, x y width height [group] for the others
            Properties obj = new Properties();
            obj.setProperty("name", f[1]);
            obj.setProperty("type", f[2]);
            if ("link".equals(f[2])) {
                obj.setProperty("source", f[3]);
                obj.setProperty("dest", f[4]);
            } else {
                obj.setProperty("x", f[3]);
                obj.setProperty("y", f[4]);
                obj.setProperty("width", f[5]);
                obj.setProperty("height", f[6]);
                if (f.length > 7) {
                    obj.setProperty("groupName", f[7]);
                }
            }
            Properties objects = (Properties) maps.get(f[0]);
            if (objects == null) {
                objects = new Properties();
                maps.put(f[0], objects);
            }
            objects.put(f[1], obj);
        }
        reader.close();
    }

    /**
     * Reads the settings file named first, then the name=value overrides that follow it.
     */
    public static FEServer open(String[] args) throws IOException {
        File file = new File(args[0]);
        Properties settings = new Properties();
        FileInputStream in = new FileInputStream(file);
        settings.load(in);
        in.close();
        for (int i = 1; i < args.length; i++) {
            int eq = args[i].indexOf('=');
            settings.setProperty(args[i].substring(0, eq), args[i].substring(eq + 1));
        }
        return new FEServer(settings, new File(file.getParentFile(), settings.getProperty("MAP_DATA")));
    }

    public static void main(String[] args) throws IOException {
        if (args.length == 0) {
            System.err.println("usage: FEServer settingsFile [name=value ...]");
            return;
        }
        open(args).start();
    }

    public void start() throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        listen(new ServerSocket(getInt("param.NMS_FE_PORT"), 50, loopback), false);
        listen(new ServerSocket(getInt("param.NMS_FE_SECONDARY_PORT"), 50, loopback), true);
        web = HttpServer.create(new InetSocketAddress(loopback, getInt("WEBSERVER_PORT")), 0);
        web.createContext("/", this);
        web.start();
        System.out.println("FE server stand-in on " + loopback.getHostAddress() + ", web server port " + getInt("WEBSERVER_PORT"));
    }

    /**
     * Closes every socket, as a server that goes down.
     */
    public void stop() {
        web.stop(0);
        Object[] open = openSockets.toArray();
        for (int i = 0; i < open.length; i++) {
            try {
                ((Closeable) open[i]).close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    private int getInt(String name) {
        return Integer.parseInt(settings.getProperty(name));
    }

    private void listen(final ServerSocket server, final boolean generic) {
        openSockets.addElement(server);
        new Thread() {
            public void run() {
                try {
                    while (true) {
                        final Socket socket = server.accept();
                        openSockets.addElement(socket);
                        new Thread() {
                            public void run() {
                                serve(socket, generic);
                            }
                        }.start();
                    }
                } catch (IOException e) {
                    // the server socket is closed
                }
            }
        }.start();
    }

    /**
     * Reads the frames of one client: a 4-byte length, then the serialized NmsPDU.
     */
    private void serve(Socket socket, boolean generic) {
        DataOutputStream out = null;
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
            if (generic) {
                genericClients.addElement(out);
            }
            while (true) {
                byte[] b = new byte[in.readInt()];
                in.readFully(b);
                NmsPDU pdu = NmsPDU.deSerializeNmsPDU(b);
                if (pdu == null) {
                    continue;
                }
                if ("FE_LIST".equals(pdu.id)) {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    ObjectOutputStream list = new ObjectOutputStream(bytes);
                    list.writeObject(getFEList());
                    list.close();
                    write(out, new NmsPDU(pdu.id, pdu.uniqueID, bytes.toByteArray()));
                } else if ("MAP_CLIENT".equals(pdu.id)) {
                    write(out, new NmsPDU(pdu.id, pdu.uniqueID, answerMapClient(pdu.data)));
                } else if ("BROADCAST_CLIENT".equals(pdu.id)) {
                    relay(pdu.data);
                }
                // KEEP_ALIVE is taken without a reply
            }
        } catch (IOException e) {
            // the client has gone
        } finally {
            genericClients.removeElement(out);
            openSockets.removeElement(socket);
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    private void write(DataOutputStream out, NmsPDU pdu) throws IOException {
        byte[] b = NmsPDU.serializeNmsPDU(pdu);
        synchronized (out) {
            out.writeInt(b.length);
            out.write(b);
            out.flush();
        }
    }

    /**
     * The entries of FE_LIST, each from the settings that start with its id and a dot.
     */
    private Vector getFEList() {
        Vector list = new Vector();
        StringTokenizer ids = new StringTokenizer(settings.getProperty("FE_LIST"), ",");
        while (ids.hasMoreTokens()) {
            list.addElement(withPrefix(ids.nextToken().trim() + "."));
        }
        return list;
    }

    private Properties withPrefix(String prefix) {
        Properties result = new Properties();
        Enumeration names = settings.propertyNames();
        while (names.hasMoreElements()) {
            String name = (String) names.nextElement();
            if (name.startsWith(prefix)) {
                result.setProperty(name.substring(prefix.length()), settings.getProperty(name));
            }
        }
        return result;
    }

    /**
     * Answers in the frame of the request: command code, payload length, payload.
     */
    private byte[] answerMapClient(byte[] data) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        int cmd = in.readInt();
        byte[] payload = new byte[in.readInt()];
        in.readFully(payload);
        Properties request = CommonUtil.deSerializeProperties(payload);
        Properties result = new Properties();
        if (cmd == MAP_NAME) {
            Enumeration names = maps.keys();
            while (names.hasMoreElements()) {
                String mapName = (String) names.nextElement();
                if (((Properties) maps.get(mapName)).containsKey(request.getProperty("source"))) {
                    result.setProperty("mapname", mapName);
                }
            }
        } else if (cmd == LOAD_MAP && maps.get(request.getProperty("mapname")) != null) {
            result = (Properties) maps.get(request.getProperty("mapname"));
        }
        byte[] reply = CommonUtil.serializeProperties(result);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(cmd);
        out.writeInt(reply.length);
        out.write(reply);
        out.flush();
        return bytes.toByteArray();
    }

    /**
     * Sends the message to every client on the generic port, the sender too. Its target,
     * FECLIENTS or ALLCLIENTS, is this server's clients either way.
     */
    private void relay(byte[] data) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        String target = in.readUTF();
        String message = in.readUTF();
        System.out.println("BROADCAST_CLIENT to " + target);
        Object[] clients = genericClients.toArray();
        for (int i = 0; i < clients.length; i++) {
            try {
                write((DataOutputStream) clients[i], new NmsPDU("BROADCAST_CLIENT", "0", message.getBytes("UTF-8")));
            } catch (IOException e) {
                // that client has gone
            }
        }
    }

    /**
     * The web server: the secondary port file and FetchAppletParameters ("OK", then a param line
     * for each setting that starts with "param.").
     */
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().normalize().getPath();
        StringBuffer body = new StringBuffer();
        int code = 200;
        if (path.equals("/" + settings.getProperty("param.NMS_FE_SECONDARY_PORT_DIR") + "/NMS_FE_SecondaryPort.html")) {
            body.append(getInt("param.NMS_FE_SECONDARY_PORT")).append('\n');
        } else if (path.equals("/servlets/com.adventnet.nms.servlets.FetchAppletParameters")) {
            body.append("OK\n");
            Properties params = withPrefix("param.");
            Enumeration names = params.propertyNames();
            while (names.hasMoreElements()) {
                String name = (String) names.nextElement();
                body.append("<param name=\"" + name + "\" value=\"" + params.getProperty(name) + "\">\n");
            }
        } else {
            code = 404;
            body.append("Not found\n");
        }
        byte[] b = body.toString().getBytes("UTF-8");
        exchange.sendResponseHeaders(code, b.length);
        exchange.getResponseBody().write(b);
        exchange.close();
    }
}
