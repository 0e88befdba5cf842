/*
 * Stand-in for Nokia's UI API (com.nokia.mid.ui), which no registry serves: the members HoliHai
 * calls, for building and running in MicroEmulator. A phone brings its own; the MIDlet jar leaves
 * this class out.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

/** Draws images mirrored on the Graphics it was obtained for (see DirectUtils). */
public interface DirectGraphics {

    int FLIP_HORIZONTAL = 0x2000;
    int FLIP_VERTICAL = 0x4000;

    /** Draws the image like Graphics.drawImage, mirrored as manipulation asks (0 or one FLIP flag). */
    void drawImage(Image image, int x, int y, int anchor, int manipulation);
}
