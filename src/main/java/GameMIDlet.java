/*
 * Sets up the game canvas as soon as the MIDlet is constructed. On destroy, it clears
 * MainCanvas.running and stores the sound, vibration and high-score settings under the store name
 * "options".
 */
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStoreException;

public class GameMIDlet extends MIDlet {
    public Display display = Display.getDisplay(this);
    public static MainCanvas canvas;

    public GameMIDlet() {
        canvas = new MainCanvas(this);
        display.setCurrent(canvas);
    }

    public final void startApp() {
    }

    public final void pauseApp() {
    }

    public final void destroyApp(boolean unconditional) {
        MainCanvas.running = false;
        RecordManager records = RecordManager.getInstance();
        // Settings keeps its values in static fields, so a new instance saves the live values.
        Settings settings = new Settings();
        try {
            records.save("options", settings);
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (RecordStoreException ex) {
            ex.printStackTrace();
        }
    }

    public final void quit() {
        destroyApp(true);
        notifyDestroyed();
    }
}
