/*
 * Stand-in for the outside library's resource bundle (the maker's, not served by any registry).
 * A small working replacement that hands on to java.util.ResourceBundle.
 */
package com.adventnet.management.i18n;

import java.util.Locale;
import java.util.ResourceBundle;

public class AdventNetResourceBundle {

    private ResourceBundle bundle;

    public AdventNetResourceBundle(String baseName, Locale locale) {
        bundle = ResourceBundle.getBundle(baseName, locale);
    }

    /**
     * Throws MissingResourceException when the bundle has no such key.
     */
    public String getString(String key) {
        return bundle.getString(key);
    }
}
