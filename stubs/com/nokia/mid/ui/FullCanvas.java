/*
 * Stand-in for Nokia's UI API (com.nokia.mid.ui), which no registry serves: the members HoliHai
 * calls, for building and running in MicroEmulator. A phone brings its own; the MIDlet jar leaves
 * this class out.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * A Canvas that takes the whole screen. In full-screen mode the host hands the two soft keys to
 * keyPressed as key codes KEY_SOFTKEY1 (left) and KEY_SOFTKEY2 (right).
 */
public abstract class FullCanvas extends Canvas {

    public static final int KEY_SOFTKEY1 = -6;
    public static final int KEY_SOFTKEY2 = -7;

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
