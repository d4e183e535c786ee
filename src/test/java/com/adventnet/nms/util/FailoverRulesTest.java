/*
 * Builds an applet with no server behind it and installs it as NmsClientUtil.applet, so that the
 * sort and reEstablishConnection run without any network. The sort is private and reached by
 * reflection. Failover is checked only in the cases where it returns false at once, and
 * CONNECTION_STATUS and feList are read afterwards.
 */
package com.adventnet.nms.util;

import com.adventnet.nms.startclient.MyAppletContext;
import com.adventnet.nms.startclient.MyAppletStub;
import com.adventnet.nms.startclient.NmsMainApplet;

import java.lang.reflect.Method;
import java.util.Properties;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

/**
 * The rules that failover rests on, for a client of group BE1 on localhost:9090 with no server.
 */
public class FailoverRulesTest {

    private NmsMainApplet applet;

    @Before
    public void setUp() {
        Properties params = new Properties();
        params.setProperty("CLIENT_SERVER", "BE1");
        applet = new NmsMainApplet();
        // The stub gives the applet localhost:9090 as its address and a context holding
        // CLIENT_SERVER=BE1, which the sort compares groups against.
        applet.setStub(new MyAppletStub("localhost", 9090, new MyAppletContext(params)));
        NmsClientUtil.applet = applet;
        // These statics are set again before each test, because one test changes the client type.
        NmsClientUtil.clientType = "application";
    }

    /**
     * Builds one FE entry with the fields the sort reads: host, web port, group and server type.
     */
    private static Properties fe(String port, String group, String type) {
        Properties fe = new Properties();
        fe.setProperty("HOSTNAME", "localhost");
        fe.setProperty("WEBSERVER_PORT", port);
        fe.setProperty("CLIENT_SERVER", group);
        fe.setProperty("FE_SERVER_TYPE", type);
        return fe;
    }

    private static Vector sort(Properties[] entries) throws Exception {
        // The method is static, so invoke is passed null in place of an instance.
        Method sort = PureClientUtils.class.getDeclaredMethod("sortAndGiveFEsInfo", Vector.class);
        sort.setAccessible(true);
        Vector list = new Vector();
        for (int i = 0; i < entries.length; i++) {
            list.addElement(entries[i]);
        }
        return (Vector) sort.invoke(null, list);
    }

    @Test
    public void sortPutsOwnServerFirstThenItsGroupThenOthersThenTheStandby() throws Exception {
        // The entries are given out of order, so the result cannot come from the input order.
        Properties other = fe("9290", "BE2", "PRIMARY");
        Properties standby = fe("9390", "BE1", "STANDBY");
        Properties sameGroup = fe("9190", "BE1", "SECONDARY");
        Properties own = fe("9090", "BE1", "PRIMARY");
        Vector sorted = sort(new Properties[] { other, standby, sameGroup, own });
        assertEquals(4, sorted.size());
        assertSame(own, sorted.elementAt(0));
        assertSame(sameGroup, sorted.elementAt(1));
        assertSame(other, sorted.elementAt(2));
        assertSame(standby, sorted.elementAt(3));
    }

    @Test
    public void sortTakesAStandbyLastAfterAnotherGroupAndMakesTheOwnEntry() throws Exception {
        // Neither entry is localhost:9090, so the sort adds one for the client's own server in
        // group BE1 at the front, giving three entries from two.
        Properties other = fe("9290", "BE2", "PRIMARY");
        Properties standby = fe("9390", "BE2", "STANDBY");
        Vector sorted = sort(new Properties[] { other, standby });
        assertEquals(3, sorted.size());
        assertEquals("9090", ((Properties) sorted.elementAt(0)).getProperty("WEBSERVER_PORT"));
        assertEquals("BE1", ((Properties) sorted.elementAt(0)).getProperty("CLIENT_SERVER"));
        assertSame(other, sorted.elementAt(1));
        assertSame(standby, sorted.elementAt(2));
    }

    @Test
    public void failoverGivesUpAtOnceWhenOffForAnAppletClientOrWithoutAList() {
        Vector list = new Vector();
        list.addElement(fe("9190", "BE1", "SECONDARY"));
        PureClientUtils.feList = list;

        // With failover off, the call gives up, sets CONNECTION_STATUS to 2 and leaves feList
        // untouched.
        applet.setParameter("ENABLE_FE_FAILOVER", "false");
        assertFalse(PureClientUtils.reEstablishConnection(PureClientUtils.GENERIC_SOCKET));
        assertEquals("2", applet.getParameter("CONNECTION_STATUS"));
        assertSame(list, PureClientUtils.feList);

        applet.removeParameter("ENABLE_FE_FAILOVER");
        applet.setParameter("CONNECTION_STATUS", "0");
        // An applet client does not fail over, and here CONNECTION_STATUS stays at 0.
        NmsClientUtil.clientType = "appletclient";
        assertFalse(PureClientUtils.reEstablishConnection(PureClientUtils.MAIN_SOCKET));
        assertEquals("0", applet.getParameter("CONNECTION_STATUS"));

        NmsClientUtil.clientType = "application";
        // With no FE list there is nothing to fail over to, so the status becomes 2 and feList
        // stays null.
        PureClientUtils.feList = null;
        assertFalse(PureClientUtils.reEstablishConnection(PureClientUtils.MAIN_SOCKET));
        assertEquals("2", applet.getParameter("CONNECTION_STATUS"));
        assertNull(PureClientUtils.feList);
    }
}
