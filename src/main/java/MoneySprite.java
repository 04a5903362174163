/**
 * A pickup that uses the money image as a single frame and activates when spawned at a point. Once
 * its hit box overlaps Stage.player it adds 300 to the score, deactivates and sets Stage.warmup to
 * 100. Then, on a random coin flip for each active creature, it switches roughly half of them to
 * frame row and phase 3.
 */
public final class MoneySprite
    extends Sprite
{
    public MoneySprite()
    {
        this.active = false;
    }

    public final void spawn( int x, int y )
    {
        image = MainCanvas.moneyImage;
        frameCount  = 1;
        hitWidth = frameWidth = image.getWidth();
        hitHeight = frameHeight = image.getHeight()/frameCount;
        this.mirrored  = false;
        this.active  = true;
        this.frameRow  = 0;
        this.speed  = 0;
        setPosition( x, y );
    }

    public final void update()
    {
        if ( !active )  return;
        if ( Sprite.collides( this, Stage.player ) )
        {
            MainCanvas.score  +=  300 ;
            this.active  = false;
            Stage.warmup  = 100 ;
            for ( int i = 0; i < Stage.creatureCount; i++ )
            {
                if ( !Stage.creatures[i].active ) continue;

                if( MainCanvas.random.nextInt() < 0)
                continue;

                Stage.creatures[i].frameRow = 3;
                Stage.creatures[i].phase = 3;
            }
        }
    }
}
