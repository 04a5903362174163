/*
 * A base sprite that keeps a logical anchor (x, y) together with a draw rectangle and a hit box
 * derived from it, and draws one frame of a sprite sheet clipped to that rectangle. setPosition
 * recomputes both rectangles, translate and step shift them along with the anchor, and collides
 * tests two hit boxes for overlap.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite
{

    public boolean mirrored = false;
    public int speed = 0;
    public int marchSpeed = 0;
    public int animTicks = 0;

    public int frameRow = 0;
    public int frameColumn = 0;
    public int frameCount = 1;

    public boolean active = true;

    public Image image;
    public int frameWidth,frameHeight;
    public int x, y;
    public int drawX, drawY;
    public int offsetY;
    public int hitX, hitY;
    public int hitWidth, hitHeight;
    public int hitOffsetX;


    public void draw( Graphics g )
    {
        if(!active) return;

        // Drawn only when animTicks % 2 is at most 0, that is for even or negative values, so odd
        // positive counts hide the sprite.
        if ( image != null && animTicks%2 <= 0)
        {
            g.setClip(drawX, drawY, frameWidth, frameHeight);
            g.clipRect(drawX, drawY, frameWidth, frameHeight);
            // Shifting the sheet left by frameColumn widths and up by frameRow heights plus
            // offsetY puts the chosen frame under the clip.
            g.drawImage( image, drawX - frameWidth * frameColumn,drawY - frameHeight * frameRow - offsetY, Graphics.TOP|Graphics.LEFT );
            g.setClip(0,0,96,65);
        }

    }


    /**
     * Uses strict comparisons, so boxes that merely share an edge do not collide.
     */
    public static final boolean collides( Sprite sprite1, Sprite sprite2 )
    {
        return sprite1.hitX < sprite2.hitX + sprite2.hitWidth && sprite2.hitX < sprite1.hitX + sprite1.hitWidth && sprite1.hitY < sprite2.hitY + sprite2.hitHeight && sprite2.hitY < sprite1.hitY + sprite1.hitHeight;
    }


    public final void setPosition( int x, int y )
    {
        this.x = x;
        this.y = y;
        // The anchor is the bottom centre of the frame; the hit box shares that bottom edge, is
        // centred on x and then moved by hitOffsetX.
        drawX = x - frameWidth / 2;
        drawY = y - frameHeight;
        hitX = x - hitWidth / 2 + hitOffsetX;
        hitY = y - hitHeight;
    }

    // Moves entity by given deltas.
    public final void translate( int dx, int dy )
    {
        drawX += dx;
        drawY += dy;
        hitX += dx;
        hitY += dy;
        x += dx;
        y += dy;
    }

    /**
     * Moves one pixel at a time through translate, to the left when mirrored and to the right
     * otherwise.
     */
    public final void step( int pixels )
    {
        int i = 1;
        if ( mirrored ) i = -1;

        for ( int j = 0; j < pixels; j++ )
        translate( i, 0 );
    }

}
