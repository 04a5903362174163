/*
 * Turns the sound off from the main menu, selects Exit, and checks that the loop stopped, the
 * MIDlet went away and the off setting was stored in the "options" record.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {

    @Test
    public void exitSavesTheSoundSettingAndDestroysTheMidlet() throws Exception {
        Phone.start();
        Phone.press(-4);
        Phone.press(-5);
        assertEquals("Sounds:OFF", MainCanvas.menuItems[2]);
        Phone.press(-4);
        Phone.press(-4);
        Phone.press(-4);
        assertEquals("Exit", MainCanvas.menuItems[MainCanvas.menuIndex]);

        Phone.press(-5);
        assertFalse("the loop stops", MainCanvas.running);
        Phone.await("the MIDlet destroyed", () -> !(MIDletBridge.getCurrentMIDlet() instanceof GameMIDlet));
        // What the next start reads back.
        Settings.soundOn = true;
        // Loading overwrites the true set just above, so a false here can only come from the
        // stored record.
        RecordManager.getInstance().load("options", new Settings());
        assertFalse(Settings.soundOn);
        assertTrue(RecordManager.getInstance().hasRecord("options"));
    }
}
