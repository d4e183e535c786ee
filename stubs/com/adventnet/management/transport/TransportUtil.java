/*
 * Stand-in for the outside library's transport utilities (the maker's, not served by any
 * registry). A small working replacement that hands on to java.net.URL: it reads the port that a
 * server publishes as the first non-empty line of a file.
 */
package com.adventnet.management.transport;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

public class TransportUtil {

    public static int readPort(URL url, String configKey) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream(), "UTF-8"));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.trim().length() > 0) {
                    return Integer.parseInt(line.trim());
                }
            }
        } finally {
            reader.close();
        }
        throw new IOException(configKey + " holds no port");
    }
}
