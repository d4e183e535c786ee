package com.adventnet.nms.util;

import java.util.Properties;

/**
 * A class that a client view runs with the properties of its selection.
 */
public interface CustomClassInterface {

    public void setProperties(Properties[] params);
}
