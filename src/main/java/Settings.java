/*
 * Holds the sound, vibration and high-score options in static fields and persists them as two
 * booleans followed by an int. load must keep that order to read what save wrote.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class Settings implements Persistable {

    public static boolean soundOn = true;
    public static boolean vibrationOn = true;
    public static int highScore = 0;

    public final void save(DataOutputStream out) throws IOException {
        out.writeBoolean(soundOn);
        out.writeBoolean(vibrationOn);
        out.writeInt(highScore);
    }

    public final void load(DataInputStream in) throws IOException {
        soundOn = in.readBoolean();
        vibrationOn = in.readBoolean();
        highScore = in.readInt();
    }

    public static final String soundLabel(boolean on) {
        // Stores the value before building the label, so calling it also sets the option.
        soundOn = on;
        String state = "OFF";
        if (soundOn) {
            state = "ON";
        }
        return "Sounds:" + state;
    }
}
