/*
 * Runs the pure client's two server connections, a main socket and a generic socket, each on its
 * own thread, and adds a scheduler, localized strings and error dialogs. When a socket drops,
 * reEstablishConnection first retries that socket against the current server. If that fails it
 * walks the front-end server list, sorted so the client's own server is first and any standby
 * server last. For each candidate it repoints the applet's stub and parameters until both sockets
 * connect. Failover listeners, kept per socket type in static state, get pre- and
 * post-notifications on separate threads, and progress is published as the CONNECTION_STATUS
 * applet parameter: "0" connected, "1" reconnecting, "2" failed.
 */
package com.adventnet.nms.util;

import com.adventnet.management.i18n.AdventNetResourceBundle;
import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.nms.client.GenericSocketClient;
import com.adventnet.nms.failover.FailOverEvent;
import com.adventnet.nms.failover.FailOverListener;
import com.adventnet.nms.startclient.MainSocketClient;
import com.adventnet.nms.startclient.MyAppletContext;
import com.adventnet.nms.startclient.MyAppletStub;
import com.adventnet.nms.startclient.NmsMainApplet;

import java.applet.Applet;
import java.awt.Component;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class PureClientUtils  {

    // pure client specific
    public static MainSocketClient commonSocket;
    /**
     * Second connection, started by initGenericSocket; reEstablishConnection treats the client as
     * connected only when both this and commonSocket are up.
     */
    public static GenericSocketClient genericSocket;
    /**
     * Set by initializeScheduler; null until that is called.
     */
    public static Scheduler scheduler;
    /**
     * Filled on the first addFailOverListener with three inner Vectors, indexed by MAIN_SOCKET,
     * GENERIC_SOCKET and GENERAL.
     */
    private static Vector listenersList = new Vector(5, 5);
    /**
     * Holds the vector of Properties. This is used during the failover
     */
    public static Vector feList = null;

    /**
     * The type of socket listener
     */
    public static final int MAIN_SOCKET = 0;
    /**
     * Listeners in the GENERAL slot receive every event whatever the socket type, and GENERAL is
     * also the socket type of the final post-notification of a full failover.
     */
    public static final int GENERIC_SOCKET = 1; 
    public static final int GENERAL = 2;

    /**
     * Chooses whether notifyListeners calls preFailedOver or postFailedOver on each listener.
     */
    private static final int PRE_NOTIFICATION = 100;
    private static final int POST_NOTIFICATION = 101;
    
   

    /**
     * Cached bundle, loaded lazily by initResourceBundle; null means not yet loaded or the load
     * returned nothing, in which case GetString echoes keys.
     */
    private static AdventNetResourceBundle englishToNative;    
    
    /**
     * Initialize the CommonSocket for pure client
     * @param applet the applet instance 
     */
    public static void initializeCommonSocket(Applet applet) {
        // The socket client is stored in the static field before its thread starts, so other
        // methods here can query it while it connects.
        commonSocket = new MainSocketClient(applet);
        
        Thread commonSocketThread = new Thread(commonSocket);
        commonSocketThread.start();
        
        initGenericSocket(applet);
        // Status "0" is set before waiting; waitForConnection returns after its time limit even if
        // the sockets are still down, so callers get no signal of a failed start.
        if (applet instanceof NmsMainApplet) { ((NmsMainApplet)applet).setParameter("CONNECTION_STATUS", "0"); }
        waitForConnection();
    }
    
    public static void stop() {
    }
    
    /**
     * Initialize the CommonSocket for pure client with the given target component
     * @param applet the applet instance 
     * @param targetComponent passed on to the main socket client
     */
    public static void initializeCommonSocket(Applet applet, String targetComponent) {
        // Same start-up sequence as the one-argument form, but the main socket client is also
        // given the target component.
        commonSocket = new MainSocketClient(applet, targetComponent);
        Thread commonSocketThread = new Thread(commonSocket);
        commonSocketThread.start();
        initGenericSocket(applet);
        if (applet instanceof NmsMainApplet) { ((NmsMainApplet)applet).setParameter("CONNECTION_STATUS", "0"); }
        waitForConnection();
    }
    
    private static void initGenericSocket(Applet applet) {
        genericSocket = new GenericSocketClient(applet);
        Thread genericSocketThread = new Thread(genericSocket);
        // The generic socket thread runs one priority step above normal; the main socket thread
        // keeps the default priority.
        genericSocketThread.setPriority(Thread.NORM_PRIORITY + 1);
        genericSocketThread.start();
    }
    
    /**
     * Starts the Scheduler.
     */
    public static void initializeScheduler(int gcInterval) {
        // Creates a scheduler named "main" with the given gcInterval and starts it; a second call
        // replaces the static reference.
        scheduler = Scheduler.createScheduler("main", gcInterval);  //NO I18N
        scheduler.start();
        System.out.println(GetString("scheduler initialized"));    //NO I18N
    }
    
    
    
    /**
     * Loads the Resource Bundle for Native Language
     */
    private static synchronized AdventNetResourceBundle initResourceBundle() {
        // The method is synchronized, so concurrent first callers load the bundle once and later
        // callers reuse it.
        if(englishToNative == null) {
            englishToNative = ClientFrameWorkAPI.initializeResourceBundle(NmsClientUtil.applet);
        }
        return englishToNative;
    }
    
    /**
     * Gets the internationalized string
     * @param key String
     * @return String
     */
     
    public static String GetString(String key) {
        // The bundle is looked up on every call while it is null, so a failed load is retried next
        // time; until then the key itself is returned, e.g. GetString("Error Message") yields
        // "Error Message".
        try {
            if(englishToNative == null) {
                initResourceBundle();
                if(englishToNative == null) return key;
            }
            

            return englishToNative.getString(key);
            
        } catch(Throwable th) {
            // A missing key is the expected case and stays silent; any other failure prints its
            // stack trace, and both fall through to returning the key.
            if (!(th instanceof MissingResourceException)) {
                th.printStackTrace();
            }
        }
        return key;
    }
    
     /**
     * method err is the wrapper method to display the error dialog
     * @param errMsg String
     */
     public static synchronized void err(String errMsg) {        
        // The title is two translated strings joined by a space; with no parent component the
        // dialog is not tied to any window.
        JOptionPane.showMessageDialog(null, errMsg, (GetString("AdventNet")+" "+GetString("Error Message")), JOptionPane.ERROR_MESSAGE);
        
    }  
    
    /**
     * Same dialog as err(String), but placed relative to the given component.
     */
    public static synchronized void err(Component component , String errMsg) {        
        JOptionPane.showMessageDialog(component, errMsg, (GetString("AdventNet")+" "+GetString("Error Message")), JOptionPane.ERROR_MESSAGE);
        
    }
    
    /**
     * Re-establishes connection with one of the Server.
     * @return boolean true if successfully connect otherwise false.
     * @param socketType specifies which connection is failed. (0 means main socket. <br>
     * 1 means generic socket)
     */ 
    public static synchronized boolean reEstablishConnection(int socketType) {
        
        // Applet clients, and clients whose type is unknown, never fail over.
        String clientType    = NmsClientUtil.getClientType();
        if (clientType == null ||  clientType.equalsIgnoreCase("appletclient")) { return false; }
                
        // Only MAIN_SOCKET and GENERIC_SOCKET may be reported, and there must be a non-empty
        // server list; otherwise the status becomes "2" and nothing is tried.
        if (socketType < MAIN_SOCKET || socketType > GENERIC_SOCKET || feList == null || feList.size() == 0) {
            if (NmsClientUtil.applet instanceof NmsMainApplet) {
                ((NmsMainApplet)NmsClientUtil.applet).setParameter("CONNECTION_STATUS", "2");
            }
            return false;
        }
        boolean connected   = false;
        
        String failoverEnabled = NmsClientUtil.applet.getParameter("ENABLE_FE_FAILOVER");
        // Failover is refused only when ENABLE_FE_FAILOVER is present and not "true"; an absent
        // parameter allows it.
        if (failoverEnabled != null && !failoverEnabled.equalsIgnoreCase("true")) {
            if (NmsClientUtil.applet instanceof NmsMainApplet) {
                ((NmsMainApplet)NmsClientUtil.applet).setParameter("CONNECTION_STATUS", "2");
            }
            return false;
        }
        
        Properties primaryFEProp = null;
        Properties connectedFEProp = null;
        // If the reported socket has already reconnected there is nothing to do; otherwise it
        // enters caching state, which is cleared for both sockets near the end of this method.
        if (socketType == MAIN_SOCKET) {
            if (commonSocket.isConnected())             { return true; }
            commonSocket.setCachingState(true);
        } else {
            if (genericSocket.isConnected())    { return true; }
            genericSocket.setCachingState(true);
        }
        if (NmsClientUtil.applet instanceof NmsMainApplet) { ((NmsMainApplet)NmsClientUtil.applet).setParameter("CONNECTION_STATUS", "1"); }
        // After sorting, index 0 describes the server the client was connected to, so
        // connectedFEProp is the server just lost.
        if (feList.size() > 0) {
            feList = sortAndGiveFEsInfo(feList);
            connectedFEProp = (Properties)feList.elementAt(0);
        }
        
        // These entries travel to listeners inside every FailOverEvent of this attempt and are
        // rewritten as the attempt moves on.
        connectedFEProp.put("FAILED_TIME", String.valueOf(System.currentTimeMillis()));
        connectedFEProp.put("RESULT", "false"); 
        connectedFEProp.put("SOCKET_TYPE", String.valueOf(socketType));
        
      
        // First the failed main socket is retried on the same server, but only while the generic
        // socket is still up; on success the event names the same server as both old and new.
        if (socketType == MAIN_SOCKET) {
            notifyListeners(new FailOverEvent(connectedFEProp, null), socketType, PRE_NOTIFICATION);
            if (genericSocket.isConnected() && commonSocket.establishConnection(NmsClientUtil.applet, NmsClientUtil.applet.getParameter("CLIENT_CLASS_NAME"))) {
                commonSocket.setCachingState(false);
                connectedFEProp.put("RESULT", "true");
                notifyListeners(new FailOverEvent(connectedFEProp, (Properties)feList.elementAt(0)), socketType, POST_NOTIFICATION);
                return true;
            }
            // The single-socket retry failed, so the generic socket is also put into caching and
            // its listeners warned, because a full failover reconnects both sockets.
            genericSocket.setCachingState(true);
            connectedFEProp.put("SOCKET_TYPE", String.valueOf(GENERIC_SOCKET));
            notifyListeners(new FailOverEvent(connectedFEProp, null), GENERIC_SOCKET, PRE_NOTIFICATION);
        } else {
            // Mirror of the main socket case: retry the generic socket on the same server only
            // while the main socket is still up.
            notifyListeners(new FailOverEvent(connectedFEProp, null), socketType, PRE_NOTIFICATION);
            if (commonSocket.isConnected() && genericSocket.establishConnection(NmsClientUtil.applet)) {
                genericSocket.setCachingState(false);
                connectedFEProp.put("RESULT", "true");
                notifyListeners(new FailOverEvent(connectedFEProp, (Properties)feList.elementAt(0)), socketType, POST_NOTIFICATION);
                return true;
            }
            commonSocket.setCachingState(true);
            connectedFEProp.put("SOCKET_TYPE", String.valueOf(MAIN_SOCKET));
            notifyListeners(new FailOverEvent(connectedFEProp, null), MAIN_SOCKET, PRE_NOTIFICATION);
        }
        
        
        // Full failover starts here: newFEProp ends up as the server that accepted both sockets,
        // or null if none did.
        Properties newFEProp = null;
        ((NmsMainApplet)NmsClientUtil.applet).removeParameter("CONNECTION_STATUS");
        ((MyAppletContext)NmsClientUtil.applet.getAppletContext()).setParam("CONNECTION_STATUS", "1");
        boolean standbyAlertDone = false;
        
        // Sorting puts any standby server last, so index lastPriority - 1 marks the entry that
        // gets the standby handling.
        int lastPriority = feList.size();
        String retryCount = NmsClientUtil.applet.getParameter("RECONNECT_RETRY_COUNT");
        
        // Number of passes over the list; missing gives 1, and a non-numeric or non-positive value
        // also gives 1, while "3" gives three passes.
        int count = 1;
        if (retryCount != null) {
    	    try {
    	       count = Integer.parseInt(retryCount);
    	        if (count < 1) {
    	            System.err.println("RECONNECT_RETRY_COUNT should be a positive integer");
    	            count = 1;
    	        }
    	       
    	    } catch (NumberFormatException ne) {
    	        System.err.println("RECONNECT_RETRY_COUNT is an invalid integer" + ne.getMessage());
    	        count = 1;
    	    }
        }
        
        // Count of 15-second standby attempts; e.g. MAX_RETRY_PERIOD 60000 gives 4 attempts, about
        // one minute, and a value that fails to parse keeps 1.
        int standbyInterval = 1;
        for (int times = 0; times < count; times++) {
            // Index 0 is the server just lost, so candidates start at index 1.
            for (int i = 1; i < feList.size(); i++) {
                
                newFEProp = (Properties) feList.elementAt(i);
                //If last FE server
                if (i == lastPriority - 1) {
                    String hostName = newFEProp.getProperty("HOSTNAME");
                    String port     = newFEProp.getProperty("WEBSERVER_PORT");
                    //If last FE server is StandbyServer
                    if ("STANDBY".equals(newFEProp.getProperty("FE_SERVER_TYPE"))) { //No I18N
                        // Only the first arrival at the standby shows the dialog and makes the
                        // timed retries; later passes try it once directly.
                        if (!standbyAlertDone) {
                            // If no PRIMARY entry was met earlier in the list, the lost server is
                            // named as the primary in the dialog text.
                            if (primaryFEProp == null) { primaryFEProp = connectedFEProp; }
                            standbyAlertDone = true;
                            try {
                                standbyInterval = Integer.parseInt(newFEProp.getProperty("MAX_RETRY_PERIOD")) / 15000;
                            } catch (Exception wx) {
                                //ignore
                            }
                            String message = GetString("Connection lost to primary server ")+GetString(getHostName(primaryFEProp.getProperty("HOSTNAME")))+GetString(" at :")+primaryFEProp.getProperty("WEBSERVER_PORT")+"."+   //No I18N
                                             GetString(" Now client is trying to connect secondary server ")+GetString(getHostName(hostName))+GetString(" at :")+port;                                //No I18N
                            // The dialog is started on the Swing event thread via invokeLater,
                            // while this thread sleeps and retries; it is stopped and disposed
                            // here once retries end.
                            final ProgressBarDialog dialog = new ProgressBarDialog(GetString("AdventNet Information Message"), message);   //No I18N
                            
                            SwingUtilities.invokeLater(new Runnable() {
                                public void run() {
                                    dialog.start();
                                }
                            });
                            int standbyCount = standbyInterval;
                            
                            // Each round sleeps 15 s, then tries the standby; an exception ends
                            // the rounds early, and the count drops only on failure.
                            while(standbyCount > 0) {
                                try {
                                    Thread.sleep(15000);
                                    connected = establishConnection(hostName, port, newFEProp);
                                } catch (Exception ax) {
                                    //ignore
                                    break;
                                }
                                if (connected) {
                                    break;
                                }
                                standbyCount--;
                            }
                            
                            dialog.stop();
                            dialog.setVisible(false);
                            dialog.dispose();
                            // The leftover count is passed on: with 4 rounds and success in round
                            // two, standbyCount is 3, which then limits how long
                            // updateTheAppletParameter polls.
                            standbyInterval = standbyCount;
                        } else {
            	           connected = establishConnection(hostName, port, newFEProp);
                        }
                    } else {
            	        connected = establishConnection(hostName, port, newFEProp);
                    }
                    
                } else {
                    // The first PRIMARY entry met is remembered for the standby dialog's message.
                    if (primaryFEProp == null && "PRIMARY".equals(newFEProp.getProperty("FE_SERVER_TYPE"))) { //No I18N
                        primaryFEProp = newFEProp;
                    }
                    connected = establishConnection(newFEProp.getProperty("HOSTNAME"), newFEProp.getProperty("WEBSERVER_PORT"), newFEProp); //No I18N
                }
                
                if (connected) {
                    break;
                }
            }
        
            // A failed pass that never reached the standby waits 1 s before the next pass; once
            // the standby wait has run, no further passes are made, connected or not.
            if (!connected && !standbyAlertDone) {
              try {
                  Thread.sleep(1000);
              } catch (Exception e) {
                  //ignore
              }
            } else {
                break;
            }
        }
        
        // On success the new server's applet parameters are fetched; on failure feList is cleared,
        // so later calls stop at the early feList check and return false.
        if (connected) {
            updateTheAppletParameter(standbyInterval);
            ((MyAppletContext)NmsClientUtil.applet.getAppletContext()).setParam("CONNECTION_STATUS", "0");
        } else {
            ((MyAppletContext)NmsClientUtil.applet.getAppletContext()).setParam("CONNECTION_STATUS", "2");
            newFEProp = null;
            feList = null;
            
        }
        
        // Caching is switched off on both sockets whatever the outcome, and the GENERAL
        // post-notification carries the result and the new server, which is null on failure.
        commonSocket.setCachingState(false);
        genericSocket.setCachingState(false);
        connectedFEProp.put("RESULT", String.valueOf(connected));
        connectedFEProp.put("SOCKET_TYPE", String.valueOf(GENERAL));
        notifyListeners(new FailOverEvent(connectedFEProp, newFEProp), GENERAL, POST_NOTIFICATION);
        
        if (connected) {
            // On success an FE_LIST message with an empty payload is sent over the main socket to
            // the new server.
            commonSocket.send("FE_LIST", new byte[0]); // No I18N
        } else {
            System.err.println("Re-establish connection failed");
        }
        return connected;
        
    }
    
    
    /**
     * Returns false for a missing host or port, or a port that is not an integer, before touching
     * the applet.
     */
    private static boolean establishConnection(String hostName, String retryPort, Properties newFEProp) {
        if (hostName == null || retryPort  == null) {
            return false;
        }
        
        int port = -1;
        
        try {
            port = Integer.parseInt(retryPort);
        } catch (Exception e) { return false; }
        

        if (NmsClientUtil.applet instanceof NmsMainApplet) {
            // The candidate's properties are copied into the applet context before the new stub is
            // built, so both sockets reconnect using that server's parameters.
            setAppletParameters(((NmsMainApplet)NmsClientUtil.applet), newFEProp);
        }
        MyAppletStub stub = new MyAppletStub(hostName, port,  (MyAppletContext)NmsClientUtil.applet.getAppletContext());     
        NmsClientUtil.applet.setStub(stub);
        // The && means the generic socket is tried only after the main socket connects; both must
        // succeed.
        if (commonSocket.establishConnection(NmsClientUtil.applet, null) && genericSocket.establishConnection(NmsClientUtil.applet)) {
            return true;
        }
        return false;
    }
 
    /**
     * TRANSPORT_PROVIDER is removed first so a value from the old server cannot outlive the switch
     * when the candidate does not define one; every key in param is then copied over.
     */
    private static void setAppletParameters(NmsMainApplet appletParam, Properties param) {
        MyAppletContext mac = (MyAppletContext)appletParam.getAppletContext();
        mac.remove("TRANSPORT_PROVIDER");    //No I18N
        if (param != null) {
            Enumeration e = param.keys();
            while (e.hasMoreElements()) {
                String paramName = (String) e.nextElement();
                mac.setParam(paramName, param.getProperty(paramName));
            }
        } 
    }

    /**
     * Strips one leading quote and, if one then ends the string, one trailing quote: "\"abc\"" and
     * "\"abc" both give abc, and an unquoted string is returned unchanged.
     */
    private static String removeQuotes(String s){
    	   if (!s.startsWith("\""))
    	      return s;
    	   s = s.substring(1, s.length());
    	   if (!s.endsWith("\""))
    	      return s;
    	   return s.substring(0, s.length() -1 );
    	}
    
    /**
     * Polls the FetchAppletParameters servlet for this user; a first reply line of OK means
     * parameter lines follow, SORRY means retry after 15 s while budget remains, and anything else
     * stops.
     */
    private static void updateTheAppletParameter(int standbyInterval) {
        
        BufferedReader reader = null;
        Properties param   = new Properties();
        String result      = null;
        // Budget is 15 one-second attempts per unit of standbyInterval, and every 15th attempt
        // uses up a unit; with standbyInterval 1 the first attempt drops it to 0, so a SORRY reply
        // then ends polling.
        while(standbyInterval * 15 > 0) {
        	int counter = standbyInterval*15;
        	for(int i=0; i < counter; i++){
        		if (i%15 == 0) { standbyInterval--; }
        	    try {
        		    // The servlet URL is built by appending a relative path to the document base
        		    // string.
        		    URL paramFetchServlet = new URL(NmsClientUtil.applet.getDocumentBase().toString() + "../servlets/com.adventnet.nms.servlets.FetchAppletParameters?userName=" + NmsClientUtil.userName);
        		    URLConnection pfurlConn = paramFetchServlet.openConnection();
    	            DataInputStream replyStream = new DataInputStream(pfurlConn.getInputStream());
    	            reader = new BufferedReader(new InputStreamReader(replyStream));
    	            // Only the first line is read here; a null line retries at once, while an
    	            // exception waits 1 s before the next attempt.
    	            result = reader.readLine();
    	            if (result != null) {
    	                  break;
    	            } 
            	} catch (Exception e) {
            		try {
            		    Thread.sleep(1000);
            		} catch (InterruptedException ie1) {
            		    //ignore
            		}
                } 
        	}
            try {
                if ("OK".equals(result)) {
                    String tempString;
                    while ((tempString = reader.readLine()) != null) {
                        try { 
                        	if (!tempString.trim().equals("")) {
                                // Expects lines like <param name="X" value="Y">: the name lies
                                // between the first '=' and the character before "value", and the
                                // value between the '=' after "value" and '>'; quotes are
                                // stripped.
                                String tempName  = tempString.substring(tempString.indexOf("=") + 1, tempString.indexOf("value") - 1);
    	                        String tempValue = tempString.substring(tempString.indexOf("=", tempString.indexOf("value")) + 1, tempString.indexOf(">"));
                                param.put(removeQuotes(tempName), removeQuotes(tempValue));
                    	    }
                        } catch (Exception ne) {
                               
                            // A malformed line stops parsing, but parameters already read are
                            // still applied.
                            System.err.println("Exception reading the parameters");
                    	    break;
                        } 
                    }
                    reader.close();
                    break;
                } else if ("SORRY".equals(result)) {
                    // the count before this decrement decides whether to retry
                    if (standbyInterval-- != 0) {
                        // InterruptedException from this sleep is caught by the outer handler and
                        // ends polling.
                        Thread.sleep(15000);
                    } else {
                        break;
                    }
                } else {
                    break;
                }
            } catch (Exception e) {
                System.err.println("Exception occured while fetching the parameters");
    	        e.printStackTrace();
                break;
            }
        }
                
        // If nothing was parsed, the current applet parameters are left as they are.
        if (param.isEmpty()) {           
            System.err.println("New Applet parameter is not specified");
            return;
        }
        if (NmsClientUtil.applet instanceof NmsMainApplet) {           
            setAppletParameters(((NmsMainApplet)NmsClientUtil.applet), param);
        }
    }
    
    /**
     * Modifies the input Vector by re-arranging the Properties in the following manner:<br>
     * <b>1. First element will represents the BE of the client.</b><br>
     * <b>2. If the BE of the Client is not listed in the FE List, the client's information will be used</b><br>
     * <b>3. The StandbyServer will be represented as the last element.</b>
     * @param orig non sorted FE list.
     * @return the sorted vector of FE list
     */
    private static Vector sortAndGiveFEsInfo(Vector orig) {
        
        // Consumes orig, which is empty on return; the caller replaces feList with the result.
        Vector finalVect = new Vector();
        Properties standbyServer = null;
        String host = getHostName(NmsClientUtil.applet.getCodeBase().getHost());
        String port = String.valueOf(NmsClientUtil.applet.getCodeBase().getPort());
        String clientServer = NmsClientUtil.applet.getParameter("CLIENT_SERVER");
        Hashtable clientServerHT = null;
        // Stays true until the entry matching the client's codebase host and port is taken; after
        // that, further matches in the same CLIENT_SERVER group go into the list.
        boolean clientServerExists = true;
        int counter = 0;
        
        while (orig.size() > 0) {
            Properties temp = (Properties) orig.elementAt(counter);
            
            // Standby entries are pulled out whatever their group; if several exist, the last one
            // seen is kept.
            if ("STANDBY".equalsIgnoreCase(temp.getProperty("FE_SERVER_TYPE"))) { //No I18N
                standbyServer = temp;
                orig.remove(counter);
                if (counter > 0) {counter--;}
            } else if (clientServer.equals(temp.getProperty("CLIENT_SERVER"))) {
            	  String currHost = temp.getProperty("HOSTNAME");
            	  String currPort = temp.getProperty("WEBSERVER_PORT");
            	  if (!clientServerExists || (!host.equals(getHostName(currHost)) || !port.equals(currPort))) {
            		     finalVect.addElement(orig.remove(counter));
                } else {
                       clientServerHT = temp;
                       orig.remove(counter);
                       clientServerExists  = false;
                }
            	  // After a removal the next entry shifts into the current index, so stepping back
            	  // does not skip it; it may recheck an earlier entry of another group, which is
            	  // just skipped again.
            	  if (counter > 0) {counter--;}
            	  continue;
            } else {
               counter++;
               // When only entries of other groups remain, all of them are moved into the list
               // after the same-group entries.
               if (orig.size() == counter) {
                  for (int i = 0; i < counter; i++) {
            	     temp = (Properties)orig.remove(0);
            		   if (standbyServer == null && "STANDBY".equalsIgnoreCase(temp.getProperty("FE_SERVER_TYPE"))) { //No I18N
            		         standbyServer = temp;
            		   } else {
            			     finalVect.addElement(temp);
                      }
                  }	 
               }
            }
        }
        
        // If no entry matches the codebase, one is built from the codebase host and port, so index
        // 0 always describes the current server.
        if (clientServerHT == null) {
            clientServerHT = new Properties();
            clientServerHT.put("HOSTNAME", host); //No I18N
            clientServerHT.put("WEBSERVER_PORT", port); //No I18N
            clientServerHT.put("CLIENT_SERVER", NmsClientUtil.applet.getParameter("CLIENT_SERVER")); //No I18N
        }
        finalVect.insertElementAt(clientServerHT, 0);
        
        if (standbyServer != null) {
            finalVect.addElement(standbyServer);
        }
        return finalVect;
    }
    
    /**
     * Resolves the name to an address and back to a host name, so an IP literal and its host name
     * compare equal; if lookup fails the input is returned unchanged.
     */
    private static String getHostName(String hostName) {
        
        try {
            InetAddress newObj = InetAddress.getByName(hostName);
            hostName           = newObj.getHostAddress();
            newObj             = InetAddress.getByName(hostName);
            hostName           = newObj.getHostName();
        } catch (Exception e) {
            //ignore
        }
        return hostName;
    }
    
    /**
     * The first call creates the three slots; any socketListener other than MAIN_SOCKET or
     * GENERIC_SOCKET lands in GENERAL.
     */
    public static void addFailOverListener(FailOverListener foListener, int socketListener) {
        if (listenersList.size() == 0) {
            listenersList.addElement(new Vector(10));
            listenersList.addElement(new Vector(10));
            listenersList.addElement(new Vector(10));
        }
        if (socketListener == MAIN_SOCKET) {
            ((Vector)listenersList.elementAt(MAIN_SOCKET)).addElement(foListener);
        } else if (socketListener == GENERIC_SOCKET) {
            ((Vector)listenersList.elementAt(GENERIC_SOCKET)).addElement(foListener);
        } else {
            ((Vector)listenersList.elementAt(GENERAL)).addElement(foListener);
        }
    }
    
    /**
     * A null listener or an out-of-range slot is ignored; a listener that is not registered leaves
     * the slot unchanged.
     */
    public static void removeFailOverListener(FailOverListener foListener, int socketListener) {
        if (foListener == null) { return; } 
        if (socketListener < MAIN_SOCKET || socketListener > GENERAL) { return; }
        ((Vector)listenersList.elementAt(socketListener)).removeElement(foListener);
    }
    
    /**
     * The socket's own slot, or both socket slots for GENERAL, plus the GENERAL slot are copied
     * into a new Vector, so later add or remove calls do not change this delivery.
     */
    private static void notifyListeners(final FailOverEvent event, final int socketType, final int notificationType) {
        Vector temp = null;
        Vector listenersToNotify = new Vector();
        if (socketType == MAIN_SOCKET) {
            temp = (Vector)listenersList.elementAt(MAIN_SOCKET);
        } else if (socketType == GENERIC_SOCKET) {
            temp = (Vector)listenersList.elementAt(GENERIC_SOCKET);
        }
               
        if (temp == null) {
            Vector temp1 = (Vector)listenersList.elementAt(MAIN_SOCKET);
            Vector temp2 = (Vector)listenersList.elementAt(GENERIC_SOCKET);
            for (int i = 0; i < temp1.size(); i++) {
                listenersToNotify.addElement(temp1.elementAt(i));
            }
            for (int i = 0; i < temp2.size(); i++) {
                listenersToNotify.addElement(temp2.elementAt(i));
            }
        } else {
            for (int i = 0; i < temp.size(); i++) {
                listenersToNotify.addElement(temp.elementAt(i));
            }
        }
        
        Vector temp1 = (Vector)listenersList.elementAt(GENERAL);
        for (int i = 0; i < temp1.size(); i++) {
            listenersToNotify.addElement(temp1.elementAt(i));
        }
                
        // Listeners run in order on a new thread so reconnection is not blocked; each call starts
        // its own thread, so events from different calls may be delivered concurrently.
        Thread t = new Thread() {
            public void run() {
                     for (int i = 0; i < listenersToNotify.size(); i++) {
                              FailOverListener failOverListener = (FailOverListener)listenersToNotify.elementAt(i);
                              if (notificationType == PRE_NOTIFICATION) {
                                  failOverListener.preFailedOver(event);
                              } else {
                                  failOverListener.postFailedOver(event);
                              }
                     }
            }
        };
        t.start();
        
    }
    
    /**
     * A socket type outside 0–1 or a null requestId yields null; otherwise the call goes to the
     * matching socket client.
     */
    public Vector getCachedRequests(int socketType, String requestId) {
    	    if (socketType < MAIN_SOCKET || socketType > GENERIC_SOCKET || requestId == null) { return null; }
    	    if (socketType == MAIN_SOCKET) {
    		      return commonSocket.getCachedRequests(requestId);
    	    }
    	    return genericSocket.getCachedRequests(requestId);
    }
    
    /**
     * Same checks as getCachedRequests, then passes the removal to the matching socket client.
     */
    public Vector removeCachedRequests(int socketType, String requestId) {
    	    if (socketType < MAIN_SOCKET || socketType > GENERIC_SOCKET || requestId == null) { return null; }
    	    if (socketType == MAIN_SOCKET) {
    	    	 return commonSocket.removeCachedRequests(requestId);
    	    }
    	    return genericSocket.removeCachedRequests(requestId);
    }
    
    /**
     * Polls both sockets every 10 ms and returns as soon as both report connected, otherwise
     * silently after the limit.
     */
    private static void waitForConnection() {
        //max wait period is 600 * 10 ms which is 6 seconds
        int retryCount = 600;
        for (int i = 0; i < retryCount; i++) {
            if (commonSocket.isConnected() && genericSocket.isConnected())                   { return; }
            try {
                Thread.sleep(10);
            } catch (Exception e) { }
        }
    }
}
