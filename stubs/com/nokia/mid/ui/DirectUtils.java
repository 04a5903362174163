package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Stand-in for the phone's Nokia UI API: gives a DirectGraphics that draws through MIDP 2.0's
 * Graphics.drawRegion.
 */
public final class DirectUtils {

    /** MIDP transforms turn clockwise, so a counter-clockwise turn of 90 is TRANS_ROT270. */
    private static final int[] TURNS = {Sprite.TRANS_NONE, Sprite.TRANS_ROT270, Sprite.TRANS_ROT180, Sprite.TRANS_ROT90};

    private DirectUtils() {
    }

    public static DirectGraphics getDirectGraphics(final Graphics g) {
        return new DirectGraphics() {
            public void drawImage(Image image, int x, int y, int anchor, int manipulation) {
                g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), TURNS[manipulation / 90 % 4], x, y, anchor);
            }
        };
    }
}
