/*
 * Runs the game's screens, menu and main loop on a full-screen canvas. The constructor starts a
 * thread whose run method loads the font, splash, sounds and saved options, shows the menu, reads
 * the saved game, and then loops every 90 ms calling Stage.update and repaint. When an engine
 * exists and Stage.levelActive is set, painting and key presses go to Stage. Otherwise the screen
 * byte picks what is drawn and how keys act: 0 menu, 1 credits, 2 controls, 3 game over, 4
 * congratulations, and any other value shows loading text. Game state lives in statics shared with
 * Stage, and save and load persist it through RecordManager under "beer".
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainCanvas extends FullCanvas implements Runnable, Persistable
{
    public static final Font boldFont, plainFont;
    /**
     * Cell size of the bitmap font drawn by drawText, 5 by 6 px.
     */
    public static int charWidth, charHeight;
    public static  Random random;
    public static Thread thread ;

    public static  GameMIDlet midlet;
    public static Stage engine;

    /**
     * updateGame treats round 18 as the end of the game; hiScore is restored by load and raised on
     * the game-over and congratulations screens.
     */
    public static int score, scoreCap, hiScore, round;
    public static boolean running;
    public static Image splashImage, arrowImage, fontImage;
    /**
     * arrowFrame cycles through 1 to 3 on each paint of the menu or text screens, which makes the
     * arrows bob.
     */
    public static int arrowFrame, highlightColor, textColor;
    static
    {
        charWidth = 5;
        charHeight = 6;

        boldFont = Font.getFont( Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL );
        plainFont = Font.getFont( Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        random = new Random();
        score = 0;
        scoreCap = 10000;
        round = 0;
        running = true;
        arrowFrame = 1;
        highlightColor = 0x000000;
        textColor = 0xffffff;
    }

    /**
     * Order matters: keyPressed treats index 0 as Continue, 1 as New Game, 2 as the sound toggle,
     * 3 as Controls, 4 as Credits and 5 as Exit. The label at index 2 is rebuilt whenever sound is
     * toggled or the menu loads.
     */
    public static String[] menuItems = new String[]{ "Continue", "New Game", Settings.soundLabel( true), "Controls", "Credits", "Exit" };
    public static int menuIndex = 0;
    public static boolean menuVisible = false;
    /**
     * Selects the non-game screen for paint and keyPressed; stopGame sets -1, which paints the
     * loading text.
     */
    public static byte screen;
    /**
     * Index into lines, the pages of the current text screen split on '%'.
     */
    public static int textIndex;
    public static Vector lines;
    public static Image hudImage, beermanImage, beerImage, dancerImage, moneyImage, poofImage;

    private static volatile boolean soundBusy = false;
    public static Sound[] sounds;
    public static Sound currentSound;
    /**
     * Priority of the sound now playing; a new sound can interrupt it only with a higher priority.
     */
    public static int soundPriority;
    private static int soundCount = 4;
    /**
     * Values filled in by load and copied into the live game by Continue. At class load they start
     * as copies of the defaults.
     */
    public static int savedLives = Stage.lives;
    public static int savedRound = 0;
    public static int savedScore = score;
    public static int savedScoreCap = scoreCap;

    public MainCanvas(GameMIDlet app)
    {
        super();
        MainCanvas.running = true;
        midlet = app;
        // The thread starts at once, and all loading and the game loop run on it rather than on
        // the caller.
        thread  = new Thread(this);
        thread.start();
    }

    public final void paint(Graphics g)
    {
        // During play Stage draws everything and the screen switch is skipped.
        if(engine != null && Stage.levelActive )
        {
            Stage.render(g);
            return;
        }
        final DirectGraphics dg = DirectUtils.getDirectGraphics(g);
        // All drawing below assumes a fixed 96 by 65 pixel screen.
        g.setClip( 0, 0, 96, 65 );
        g.clipRect(0, 0, 96, 65);

        switch(screen)
        {
            case 0:
                {
                    g.setColor(0xffffff);
                    g.fillRect( 0, 0, 96, 65 );
                    if(splashImage != null)
                        g.drawImage(splashImage, 48, 32, g.HCENTER|g.VCENTER);
                    if(menuVisible)
                    {
                        // The selected item is drawn in a bar whose top is one bold font height
                        // plus 3 px above the bottom edge of the splash image.
                        final int menuY = splashImage.getHeight() - boldFont.getHeight() - 3;
                        g.setColor(highlightColor);
                        g.fillRect( 0, menuY-1, 96, boldFont.getHeight()+1 );
                        g.setColor(textColor);
                        g.setFont(boldFont);
                        g.drawString(menuItems[menuIndex], 48, menuY, g.TOP|g.HCENTER);

                        // A red hi-score strip appears under the bar only once a non-zero hi-score
                        // is known.
                        if(hiScore !=0 )
                        {
                            g.setColor(0xff0000);
                            g.fillRect(0, menuY+boldFont.getHeight(), 96,boldFont.getHeight()+1);
                            g.setColor(0xffffff);
                            g.drawString("Hi-Score: " + hiScore, 48, menuY+boldFont.getHeight()+1, g.TOP|g.HCENTER);
                        }

                        // Two arrows, rotated 90 and 270 degrees, flank the item and move inward
                        // by arrowFrame, that is 1 to 3 px.
                        dg.drawImage(arrowImage, 10 + arrowFrame,  menuY + (boldFont.getHeight()/2), g.VCENTER|g.LEFT, 90);
                        dg.drawImage(arrowImage, 86 - arrowFrame, menuY + (boldFont.getHeight()/2), g.VCENTER|g.RIGHT, 270);
                        arrowFrame++;
                        if(arrowFrame== 4)arrowFrame = 1;
                    }
                }
                break;

            case 1:
            case 2:
                g.setColor(0x000000);
                g.fillRect(0, 0, 96, 65 );

                g.setColor(0xff0000);
                g.setFont(boldFont);
                // The current page is split into rows on newline, and each row is drawn one bold
                // font height lower than the last.
                final String s = (String)lines.elementAt(textIndex);

                Vector v = splitLines(s, '\n');
                for(int i = 0; i< v.size(); i++)
                {
                    final String s2 = ((String)v.elementAt(i)).trim();
                    final int lineY = i * boldFont.getHeight();
                    // A row starting with '*' is a subheading, drawn in plain red with the star
                    // removed; a lone '*' gives a blank row.
                    if( s2.charAt(0) == '*' )
                    {
                        g.setColor(0xff0000);
                        g.setFont(plainFont);
                        if( s2.length() > 1 ) g.drawString(s2.substring(1), 48, lineY, g.TOP|g.HCENTER);
                    }
                    else
                    {
                        g.setColor(0xcccc00);
                        g.setFont(boldFont);
                        g.drawString(s2, 48, lineY, g.TOP|g.HCENTER);
                    }
                }

                dg.drawImage(arrowImage, 10 + arrowFrame,  13, g.VCENTER|g.LEFT, 90);
                dg.drawImage(arrowImage, 86 - arrowFrame, 13, g.VCENTER|g.RIGHT, 270);
                arrowFrame++;
                if(arrowFrame==4)arrowFrame = 1;
                break;

            case 3:
            case 4:
                g.setColor(0x000000);
                g.fillRect(0, 0, 96, 65 );
                g.setColor(0xcccc00);
                g.setFont(boldFont);

                if(screen == 3)
                    g.drawString("GAME OVER", 48, 32, g.BASELINE|g.HCENTER);
                else
                    g.drawString("CONGRATULATIONS", 48, 32, g.BASELINE|g.HCENTER);

                g.setColor(0xff0000);
                // When the score matches or beats the hi-score, the old hi-score is drawn and then
                // replaced by the score.
                if(score>=hiScore)
                {
                    g.drawString("HI-SCORE!", 48, 32+boldFont.getHeight(), g.BASELINE|g.HCENTER);
                    g.drawString(""+hiScore, 48, 32+boldFont.getHeight()*2, g.BASELINE|g.HCENTER);
                    hiScore = score;
                }

                break;

            default:
                g.setClip( 0, 0, 96, 65 );
                g.setColor(0x000000);
                g.fillRect(0, 0, 96, 65 );
                g.setFont(plainFont);
                g.setColor(0xffff00);
                // Right-aligned at the screen's right edge, one default font height above the
                // bottom.
                g.drawString("Loading...", 96 , 65-Font.getDefaultFont().getHeight(), g.TOP | g.RIGHT);
                break;
        }
    }

    public final void run()
    {
        try
        {
        // The font and the first splash load first, and a repaint is forced so screen 0 shows the
        // splash while sounds and options load.
        fontImage = Image.createImage( "/font.png" ) ;
        splashImage = Image.createImage( "/abscbn.png" );
        this.repaint();
        this.serviceRepaints();
        loadSounds();
        System.out.println("A");
        final Settings settings = new Settings();
        // Restores saved options into Settings. The one-second sleep keeps this splash up before
        // loadMenu swaps in the menu art.
        RecordManager.getInstance().load( "options", settings);
        thread.sleep( 1000 );
        loadMenu();
        }
        catch(Exception e)
        {
            // A failure above skips the rest of loading, but loadRecord and the loop still run.
            e.printStackTrace();
        }

        // Reads the saved game so that hiScore and the saved values are ready for the menu.
        loadRecord();
        while(running)
        {
            // Each step is guarded separately, so an exception in Stage.update or in repaint does
            // not stop the loop.
            if(engine != null) try
            {
                Stage.update() ;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            try
            {
                // The 90 ms sleep sets the tick rate: at most about 11 ticks per second, fewer
                // once update time is added.
                thread.sleep( 90 ) ;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            try
            {
                this.repaint() ;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    public final void keyPressed( int keyCode )
    {
        // During play every key goes to Stage.
        if(engine != null && Stage.levelActive) { Stage.onKeyPressed( keyCode ); return; }

        switch(screen)
        {
            case 0:
                if(menuVisible)
                {
                    switch(keyCode)
                    {
                        case -4:
                        case '6':
                            // Left and right wrap around the menu; from Exit (5), (5 + 6 + 1) % 6
                            // gives 0.
                            menuIndex  = (menuIndex+ menuItems.length +1) % menuItems.length;
                            break;
                        case -3:
                        case '4':
                            menuIndex  = (menuIndex+ menuItems.length -1) % menuItems.length;
                            break;
                        case -5:
                        case -7:
                        case '5':
                            round  = 0;
                            switch (menuIndex)
                            {
                                case 0:
                                case 1:
                                    if(menuIndex == 0)
                                    {
                                        // Re-reads the record so Continue restores the latest
                                        // saved lives, round, score and cap.
                                        loadRecord();
                                        round  = savedRound;
                                        Stage.lives = savedLives;
                                        score = savedScore;
                                        scoreCap = savedScoreCap;
                                    }
                                    else
                                    {
                                        round = 0;
                                        Stage.lives  = 5;
                                        score  = 0;
                                        scoreCap  = 10000;
                                    }
                                    // Stops the sound, paints the loading screen and drops the
                                    // splash before the game images load.
                                    stopGame();
                                    loadImages();
                                    engine  = new Stage( this );
                                    Stage.startLevel();
                                    // On round 1 the level is built but held inactive while the
                                    // controls page is shown. Leaving that page starts play.
                                    if(round == 1)
                                    {
                                        Stage.transitioning  = true;
                                        textIndex  = 0;
                                        lines  = splitLines(readResource("/controls"), '%');
                                        screen  = 2;
                                        Stage.levelActive  = false;
                                    }
                                    break;
                                case 2:  // toggle sound settings
                                {
                                    // The label is built from the opposite of the current flag.
                                    // The sound is then started or stopped according to
                                    // Settings.soundOn as it stands after that call.
                                    menuItems[2]  = Settings.soundLabel( !Settings.soundOn);
                                    if(Settings.soundOn)
                                        playSound( 1, 3, 0 );
                                    else try
                                    {
                                            currentSound.stop();
                                    }
                                    catch(Exception ee)
                                    {
                                    }
                                }
                                break;

                                case 3:  // controls
                                    textIndex  = 0;
                                    lines  = splitLines( readResource("/controls"), '%' );
                                    screen  = 2;
                                    break;

                                case 4: // credits
                                    textIndex  = 0;
                                    lines  = splitLines( readResource("/credits"), '%' );
                                    screen  = 1;
                                    break;

                                case 5: midlet.quit();
                                    break;
                            }
                            break;
                    }
                }
            break;
            case 1:
            case 2:
                switch(keyCode)
                {
                    case -4:
                    case '6':
                        // Left and right page through the text with wrap-around. lines must hold
                        // at least one page, or the modulo divides by zero.
                        textIndex  = (textIndex+ lines.size() +1) % lines.size();
                        break;
                    case -3:
                    case '4':
                        textIndex  = (textIndex+ lines.size() -1) % lines.size();
                        break;
                    case -5:
                    case -6:
                    case -7:
                    case '5':
                        // Leaving a text page returns to the menu when no game exists. Otherwise
                        // it resumes play, which is how the round 1 controls page hands over to
                        // the level.
                        if(engine == null) screen  = 0;
                        else {
                             Stage.paused  = false;
                             Stage.transitioning  = false;
                             Stage.levelActive  = true;
                             screen  = -1;
                        }
                        break;
                }
                break;
            case 3:
            case 4:
                // Any key on these screens resets lives, round, score and cap to the new-game
                // values and saves them before showing the menu state and then the credits.
                round  = 0;
                score  = 0;
                Stage.lives  = 5;
                scoreCap  = 10000;
                try
                { // Save the reset game state
                    final RecordManager rs = RecordManager.getInstance();
                    rs.save( "beer", this );
                }
                catch(Exception ee)
                {
                    ee.printStackTrace();
                }
                loadMenu();
                textIndex  = 0;
                lines  = splitLines(readResource("/credits"), '%');
                screen  = 1;
                break;
        }
    }

    public final void keyReleased( int keyCode )
    {
        // Releases go to Stage whenever a game exists, even on the menu or text screens.
        if(engine != null) Stage.onKeyReleased( keyCode );
    }

    /**
     * Failures are only printed; an image that fails to load, and every image after it, keeps its
     * previous field value.
     */
    public static final void loadImages()
    {
        try
        {
            poofImage = Image.createImage( "/poof.png" ) ;
            moneyImage = Image.createImage( "/money.png" ) ;
            dancerImage = Image.createImage( "/dancer.png" ) ;
            beerImage = Image.createImage( "/beer.png" ) ;
            hudImage = Image.createImage( "/hud.png" ) ;
            beermanImage = Image.createImage( "/beerman.png" ) ;
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }
    }

    /**
     * Reads the whole resource one byte at a time into a buffer and builds the String with the
     * platform's default encoding. The names used here start with '/', so they resolve from the
     * root of the application's resources.
     */
    public static final String readResource( String name )
    {
        InputStream is = null;
        ByteArrayOutputStream baos = null;
        byte[] bs = null;

        try
        {
            is = name.getClass().getResourceAsStream( name );
            baos = new ByteArrayOutputStream();

            int j = 0;

            while ((j = is.read()) != -1) baos.write(j);

            bs = baos.toByteArray();
        }
        catch (Exception e) {}
        finally
        {
            try
            {
                baos.close();
                is.close();
            }
            catch (Exception e) {}
        }

        return new String( bs );
    }

    /**
     * Splits on every sep and trims each piece. Empty pieces between adjacent separators are kept,
     * but a trailing separator adds no empty last piece: "a%b%" gives [a, b], and "a%%b" gives [a,
     * , b].
     */
    public static final Vector splitLines(String s, char sep)
    {
        final Vector v = new Vector();
        final String checkString = String.valueOf( sep );
        int i1 = 0;

        for (int j = s.indexOf(checkString); j != -1; j = s.indexOf(checkString, j + 1))
        {
            v.addElement( s.substring( i1, j ).trim());
            i1 = j + 1;
        }

        if (i1 != s.length()) v.addElement( s.substring( i1, s.length() ).trim() );

        return v;
    }

    public static final void updateGame()
    {
        // round 18 ends the game with the congratulations screen
        if (round == 18)
        {
            engine = null;
            loadMenu();
            screen  = 4;
            return;
        }

        // The level is rebuilt with levelActive off and transitioning on, so a paint or key event
        // arriving meanwhile is not routed to Stage.
        Stage.levelActive  = false;
        Stage.transitioning  = true;
        Stage.startLevel();
        Stage.levelActive  = true;
        Stage.transitioning  = false;
    }

    /**
     * Loads the menu art, preselects Continue if a "beer" record exists and New Game otherwise,
     * refreshes the sound label, and plays sound 3 at priority 1.
     */
    public static final void loadMenu()
    {
        try
        {
            splashImage = Image.createImage( "/splash.png" ) ;
            arrowImage = Image.createImage( "/arrow.png" );
            menuVisible = true;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        menuIndex  = 1;
        final RecordManager rs = RecordManager.getInstance();

        if(rs.hasRecord("beer"))
            menuIndex  = 0;
        menuItems[2] = Settings.soundLabel( Settings.soundOn );
        playSound(1, 3, 0);
        screen  = 0;
    }

    public final void stopGame()
    {
        try
        {
            currentSound.stop();
        }
        catch(Exception ee)
        {
        }

        // Screen -1 makes the forced repaint show the loading text, and dropping the splash before
        // gc frees its memory for the game images.
        screen = -1;
        splashImage = null;
        System.gc();
        this.repaint();
        this.serviceRepaints();

    }

    /**
     * A request is dropped if the index is out of range, if soundBusy is set or if sound is off.
     * Otherwise it plays only when nothing is playing or its priority beats the current one. For
     * example, while a priority 3 sound plays, a priority 1 request is ignored until that sound
     * stops.
     */
    public static final void playSound(int priority, int index, int loops)
    {
        if (index >= soundCount) return;
        if (soundBusy)  return;
        if(!Settings.soundOn) return;

        try
        {
            if ( currentSound.getState() == Sound.SOUND_STOPPED
            || priority > soundPriority )
            {
                try
                {
                    currentSound.stop();
                }
                catch (Exception e) {}

                currentSound = sounds[index];
                currentSound.play(loops);
                soundPriority = priority;
                return;
            }
        }
        catch (Exception e)
        {
            // Any failure clears the stored priority, so the next request passes the priority
            // test.
            soundPriority = 0;
            return;
        }

    }

    /**
     * Each tune is read from a resource as tone data at full gain. Indices must match playSound
     * callers: 0 break, 1 yahoo, 2 boo, 3 bg. currentSound starts as sound 0 so that stop and
     * getState have a target before anything plays.
     */
    public static final void loadSounds()
    {
        MainCanvas.sounds = new Sound[soundCount];

        MainCanvas.sounds[0] = new Sound(readResource("/break.ott").getBytes(), Sound.FORMAT_TONE);
        MainCanvas.sounds[0].setGain(255);

        MainCanvas.sounds[1] = new Sound(readResource("/yahoo.ott").getBytes(), Sound.FORMAT_TONE);
        MainCanvas.sounds[1].setGain(255);

        MainCanvas.sounds[2] = new Sound(readResource("/boo.ott").getBytes(), Sound.FORMAT_TONE);
        MainCanvas.sounds[2].setGain(255);

        MainCanvas.sounds[3] = new Sound(readResource("/bg.ott").getBytes(), Sound.FORMAT_TONE);
        MainCanvas.sounds[3].setGain(255);

        // default sound
        MainCanvas.currentSound = MainCanvas.sounds[0];
    }

    /**
     * The field order is the record format (lives, round, score, hi-score, cap), and load reads
     * them in the same order.
     */
    public final void save( DataOutputStream dos ) throws IOException
    {
        dos.writeInt( Stage.lives);
        dos.writeInt( round);
        dos.writeInt( score);
        dos.writeInt( hiScore);
        dos.writeInt( scoreCap);

    }

    /**
     * Only hiScore goes straight into live state; the rest wait in the saved fields until Continue
     * copies them.
     */
    public final void load( DataInputStream dis ) throws IOException
    {
        savedLives = dis.readInt();
        savedRound = dis.readInt();
        savedScore = dis.readInt();
        hiScore = dis.readInt();
        savedScoreCap = dis.readInt();

    }

    public final void loadRecord()
    {
        try
        {
            final RecordManager rs = RecordManager.getInstance();
            rs.load( "beer", this );
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    // Draws the text with the bitmap font, right-aligned so that it ends at x;
    // secondColumn selects the second glyph column of the font image.
    public static final void drawText( String s, int x, int y, Graphics g, boolean secondColumn )
    {
        // Uppercased because the font image holds glyphs from '!' (code 33) upward in one vertical
        // strip.
        s = s.toUpperCase();
        int i = 0;
        if(secondColumn) i = charWidth;


        // Walks the string backwards, moving x left by one cell plus a 1 px gap before each glyph;
        // "AB" at x 50 puts B at 44 and A at 38.
        for( int k = s.length() - 1; k >= 0; k-- )
        {
            x -= charWidth + 1;
            final char c = s.charAt( k );
            // The clip exposes one cell, and the image is shifted up by charHeight for each code
            // point above 33 so the wanted glyph lands in it; the clip stays set afterwards.
            g.setClip(x, y, charWidth, charHeight);
            g.drawImage(fontImage, x-i, y-charHeight*(c-33), Graphics.TOP|Graphics.LEFT);
        }
    }


}
