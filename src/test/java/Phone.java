import static org.junit.Assert.fail;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Runs the game in the emulator's headless mode, once per test JVM, and drives it as a player does.
 */
final class Phone {

    private Phone() {
    }

    static void launch() {
        if (GameMIDlet.canvas == null) {
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "GameMIDlet"});
        }
    }

    static void start() {
        launch();
        await("the main menu", () -> MainCanvas.menuVisible);
    }

    static void press(int key) {
        GameMIDlet.canvas.keyPressed(key);
        GameMIDlet.canvas.keyReleased(key);
    }

    /** Polls the game's state, which its own loop changes about every 90 ms. */
    static void await(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Empties the bar: every customer slot inactive. */
    static void noCustomers() {
        for (int i = 0; i < Stage.creatures.length; i++) {
            Stage.creatures[i].active = false;
        }
    }

    /** Paints the canvas as the phone would and reads one pixel's colour. */
    static int pixel(int x, int y) {
        Image screen = Image.createImage(96, 65);
        GameMIDlet.canvas.paint(screen.getGraphics());
        int[] rgb = new int[1];
        screen.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }
}
