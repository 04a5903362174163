package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

/**
 * Stand-in for the phone's Nokia UI API: drawing with manipulations.
 */
public interface DirectGraphics {

    /**
     * Draws the image at x, y by the MIDP anchor, turned counter-clockwise by manipulation degrees
     * (0, 90, 180 or 270).
     */
    void drawImage(Image image, int x, int y, int anchor, int manipulation);
}
