/*
 * Saves and restores Persistable objects through the MIDP record store, keeping one record per
 * named store. save serialises the object into memory, replaces the whole store, then writes one
 * record. load reads a record back and hands its bytes to the object. hasRecord guards both, and
 * any failure while listing stores is treated as absent.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Stores and loads Persistable objects, one RecordStore per name.
 */
public final class RecordManager {

    private static RecordManager instance = new RecordManager();

    private RecordManager() {
    }

    public static final RecordManager getInstance() {
        return instance;
    }

    public final boolean hasRecord(String name) {
        try {
            // listRecordStores returns null when the MIDlet owns no stores.
            String[] recordStores = RecordStore.listRecordStores();
            if (recordStores == null) {
                return false;
            }
            for (int i = 0; i < recordStores.length; i++) {
                if (recordStores[i].equals(name)) {
                    return true;
                }
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    public final void deleteRecord(String name) {
        if (!hasRecord(name)) {
            return;
        }
        try {
            // Errors while deleting are swallowed, so a store that cannot be removed is left in
            // place.
            RecordStore.deleteRecordStore(name);
        } catch (Exception e) {
        }
    }

    public final void save(String name, Persistable persistable) throws IOException, RecordStoreException {
        // Deleting first means the new store holds only this one record.
        deleteRecord(name);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        persistable.save(new DataOutputStream(byteArrayOutputStream));
        RecordStore recordStore = RecordStore.openRecordStore(name, true);
        try {
            // Each toByteArray call gives a copy of the same length, so the offset and count match
            // the data.
            recordStore.addRecord(byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.toByteArray().length);
        } finally {
            recordStore.closeRecordStore();
        }
    }

    public final void load(String name, Persistable persistable) throws IOException, RecordStoreException {
        if (!hasRecord(name)) {
            return;
        }
        RecordStore recordStore = RecordStore.openRecordStore(name, false);
        try {
            byte[] nextRecord = null;
            // Without a comparator the order is not guaranteed, but save leaves a single record,
            // so the last one read is that record.
            RecordEnumeration recordEnumeration = recordStore.enumerateRecords(null, null, false);
            while (recordEnumeration.hasNextElement()) {
                nextRecord = recordEnumeration.nextRecord();
            }
            recordEnumeration.destroy();
            // A store without records leaves the target as an absent one does.
            if (nextRecord != null) {
                persistable.load(new DataInputStream(new ByteArrayInputStream(nextRecord)));
            }
        } finally {
            recordStore.closeRecordStore();
        }
    }
}
