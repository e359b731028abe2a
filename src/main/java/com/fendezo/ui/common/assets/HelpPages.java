/*
 * Holds the file names of the help HTML pages as constants, in a class that cannot be
 * instantiated.
 */
package com.fendezo.ui.common.assets;

public final class HelpPages {

    public static final String COMMON_RULES = "common.html";

    public static final String JOURNEY      = "journey.html";

    public static final String CONVENTIONS  = "conventions.html";

    private HelpPages() {
    }
}
