/*
 * Lets an object write its state to a data stream and read it back.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public interface Persistable {
    void save(DataOutputStream out) throws IOException;

    void load(DataInputStream in) throws IOException;
}
