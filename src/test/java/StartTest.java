/*
 * Launches the game and checks what a player sees first: the loading logo, then the main menu on
 * New Game with the tune playing, the hi-score strip once a best score exists, and Continue once a
 * "beer" record is saved.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.nokia.mid.sound.Sound;

import org.junit.Test;

public class StartTest {

    @Test
    public void showsTheLogoThenTheMenuWithTheTunePlaying() throws Exception {
        Phone.launch();
        Phone.await("the loading logo", () -> MainCanvas.splashImage != null);
        assertEquals("the logo, centred", 0x2040c0, Phone.pixel(48, 32));

        Phone.await("the main menu", () -> MainCanvas.menuVisible);
        assertEquals("the splash picture", 0x208040, Phone.pixel(48, 20));
        assertEquals("New Game", MainCanvas.menuItems[MainCanvas.menuIndex]);
        assertEquals("Sounds:ON", MainCanvas.menuItems[2]);
        assertSame(MainCanvas.sounds[3], MainCanvas.currentSound);
        assertEquals(Sound.SOUND_PLAYING, MainCanvas.currentSound.getState());
        assertTrue("no hi-score strip while the best is 0", Phone.pixel(48, 64) != 0xff0000);

        // paint reads hiScore each time it runs, so setting the field is enough to bring up the
        // strip.
        MainCanvas.hiScore = 300;
        assertEquals("the hi-score strip", 0xff0000, Phone.pixel(48, 64));
        RecordManager.getInstance().save("beer", GameMIDlet.canvas);
        MainCanvas.loadMenu();
        assertEquals("Continue", MainCanvas.menuItems[MainCanvas.menuIndex]);
    }
}
