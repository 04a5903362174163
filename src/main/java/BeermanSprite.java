/*
 * Drives the player character at one of three lanes. Key presses and releases set a numbered state
 * and a frame row. update moves the sprite while charging or walking, and draw paints it and
 * advances the pose and walk animations. Holding '5' for eight update ticks readies the held beer,
 * and releasing it then launches the next ball from Stage's shared ring in the current lane. Lane
 * changes, and firing after walking away, show Stage's shared poof sprite at the old spot.
 */
import javax.microedition.lcdui.Graphics;

public final class BeermanSprite extends Sprite
{
    /**
     * Lane anchor points, indexed by selected. Both arrays hold three entries, so the lane index
     * runs 0 to 2, and each lane sits 6 px right of and 16 px below the one before.
     */
    public static final int[] xOffsets = { 70, 76, 82 };
    public static final int[] yOffsets = { 31, 47, 63 };
    public int selected = 0;
    public int frameCounter = 0;
    /**
     * Beer shown in hand; update makes it active when a charge completes, and a release or lane
     * change makes it inactive.
     */
    public Ball heldBeer;
    /**
     * Draw calls left before a fire or lane-change pose (states 2 and 3) returns to idle.
     */
    public int pauseTicks;
    /**
     * State values used below: 0 idle, 1 charging, 2 firing, 3 changing lane, 4 walking left, 5
     * walking right back to the lane.
     */
    public int state;

    public BeermanSprite()
    {
        hitOffsetX = 0 ;
        image = MainCanvas.beermanImage;
        frameCount = 15;
        frameWidth = image.getWidth();
        // The image is a vertical strip of 15 frames, so a frame is the full image width and one
        // fifteenth of its height.
        hitHeight = frameHeight = image.getHeight()/frameCount;

        // Only a quarter of the frame width, centred on x, counts for collisions.
        hitWidth = frameWidth/4;

        selectItem( 0 );
        // Created after selectItem(0), so it starts relative to lane 0's anchor, at (74, 23).
        heldBeer  = new Ball( x + 4, y - 8 );
        heldBeer.active  = false;
        frameCounter  = 0;
    }

    public final void reset()
    {
        selectItem( 0 );
        state  = 0;
        frameRow  = 0;
        heldBeer.active  = false;
        heldBeer.frameRow  = 0;
        frameCounter  = 0;
    }

    public final void selectItem( int index )
    {
        selected = index;
        setPosition( xOffsets[index]-hitOffsetX, yOffsets[index] );
    }

    public final void showPoof()
    {
        Stage.poof.setPosition( x, y );
        Stage.poof.frameRow  = 0;
        Stage.poof.active = true;
    }

    public final void handleKeyPressed( int keyCode )
    {
        switch ( keyCode )
        {
        // Left key: face left and start walking; update then moves the sprite 4 px per tick until
        // the key is released.
        case -3:
        case '4':
            mirrored = true;
            frameRow = 4;
            state = 4;
            return;

        // A lane change drops the poof at the old spot and forces a repaint before moving. The
        // wrap keeps selected in 0..2.
        case -2:
        case '8':
            heldBeer.active  = false;
            frameRow = 3;
            state = 3;
            pauseTicks = 1;
            showPoof();
            Stage.canvas.repaint();
            Stage.canvas.serviceRepaints();
            selected  = ( selected + xOffsets.length + 1 ) % xOffsets.length ;
            selectItem( selected );
            return;

        // Same as the case above but steps to the previous lane; from lane 0, (0 + 3 - 1) % 3
        // wraps to lane 2.
        case -1:
        case '2':
            heldBeer.active  = false;
            frameRow = 3;
            state = 3;
            pauseTicks = 1;
            showPoof();
            Stage.canvas.repaint();
            Stage.canvas.serviceRepaints();
            selected  = ( selected + xOffsets.length - 1 ) % xOffsets.length ;
            selectItem( selected );
            return;

        case -5:
        case '5':
            // If the player walked away, the poof marks where he stood before he snaps back to
            // the lane.
            if(x != xOffsets[selected]-hitOffsetX)
                showPoof();
            selectItem( selected );
            mirrored = false;
            state = 1;
            frameRow = 14;
            // selectItem has already snapped x back to the lane, so the beer sits 6 px right of
            // and 8 px above the lane anchor.
            heldBeer.setPosition( x + 6, y - 8 );
            heldBeer.frameRow= 0;
            frameCounter  = 0;
            // Leans the sprite 6 px right for the charge. Either update steps it back once the
            // charge completes, or the release calls selectItem, so no drift remains.
            step( 6 );
            return;
            }
    }

    public final void handleKeyReleased( int keyCode )
    {
        switch ( keyCode )
        {
        case -3:
        case '4':
            mirrored = false;
            frameRow= 8;
            state = 5;
            return;

        case -5:
        case '5':
            // Snaps back to the lane anchor, which undoes the lean if the charge was cut short.
            selectItem( selected );
            heldBeer.active  = false;
            // frameCounter reaches 8 only after eight CHARGE updates, so a quick tap just returns
            // to idle.
            if( frameCounter >= 8 ) //fire
            {
                frameRow = 2;
                state = 2;
                Stage.balls[Stage.ballIndex].reset( Stage.laneThreshold[selected]
                        , Stage.laneY[selected]+1
                        , true
                        , selected );
                // Stage.balls is used as a ring: each shot takes the next slot, wrapping to 0
                // after the last one.
                Stage.ballIndex  = ( Stage.ballIndex + 1 ) % Stage.balls.length ;
            } else
            {
                frameRow = 0;
                state = 0;
            }
            return;
        }
    }

    public final void update()
    {
        switch ( state )
        {
        default:
            return;
        case 1: // CHARGE
            // Counts update ticks while the key is held. The else branch runs only once, because
            // it sets frameRow to 1.
            if( frameCounter < 8 )
            {
                frameCounter++ ;
                return;
            } else  if ( frameRow != 1 )
            {
                // Flips direction just for this step, so the sprite moves 6 px left and cancels
                // the lean added on press.
                mirrored  = !mirrored;
                this.step( 6 );
                mirrored  = !mirrored;
                frameRow = 1;
                heldBeer.active  = true;
                heldBeer.frameRow= 0;
                return;
            }
            break;
        case 4: // march left
        case 5:
            this.step( 4 );
            // Walking left stops at the screen's left edge and waits there for the release.
            if ( x < 0 )
            {
                setPosition( 0, y );
                return;
            } else if ( x > xOffsets[selected]-hitOffsetX )
            {
                setPosition( xOffsets[selected]-hitOffsetX, y );
                frameRow = 0;
                state = 0;
                return;
            }
            return;
            }
    }

    public final void draw( Graphics g )
    {
        super.draw( g );
        heldBeer.draw( g );
        // Pose timers and walk frames advance here, once per paint, not in update.
        switch ( state )
        {
        case 2:
        case 3:
            // States 2 and 3 hold their pose while pauseTicks counts down. At zero they go idle,
            // pauseTicks goes back to 1, and control falls through to the return; with pauseTicks
            // at 1 the pose lasts two draws.
            if( pauseTicks == 0 )
            {
                pauseTicks = 1;
                frameRow = 0;
                state = 0;
            } else pauseTicks -- ;
        case 0: // default
        case 1: // charge
        default:
            return;
        case 4: // walk left
            // Walk cycles: walking left uses rows 4 to 7 and walking right uses rows 8 to 11, each
            // wrapping to its first row.
            frameRow++ ;
            if ( frameRow > 7 ) frameRow = 4;
            return;
        case 5: // walk right
            frameRow++ ;
            if ( frameRow > 11 ) frameRow = 8;
            return;
            }
    }
}
