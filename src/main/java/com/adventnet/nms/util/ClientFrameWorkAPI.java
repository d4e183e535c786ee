/*
 * Builds the client's resource bundle for the locale of the given applet, falling back to the
 * JVM's default locale when no applet is given.
 */
package com.adventnet.nms.util;

import com.adventnet.management.i18n.AdventNetResourceBundle;

import java.applet.Applet;
import java.util.Locale;

public class ClientFrameWorkAPI {

    /**
     * The client's bundle, NmsClientResources, in the applet's locale.
     */
    public static AdventNetResourceBundle initializeResourceBundle(Applet applet) {
        return new AdventNetResourceBundle("NmsClientResources", applet == null ? Locale.getDefault() : applet.getLocale());
    }
}
