import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Keeps one record (id 1) per store. write puts the marker byte SAVED before the data and read
 * skips it, so a store that holds a save always has a nonzero first byte (what
 * ScreenP00_Menu.hasSaveRecord tests) whatever the data starts with.
 */
public class SaveStore {
    public static final byte SAVED = 1;
    public static RecordStore store;

    public static void write(ByteArrayOutputStream data, String name) throws RecordStoreException {
        byte[] body = data.toByteArray();
        byte[] record = new byte[body.length + 1];
        record[0] = SAVED;
        System.arraycopy(body, 0, record, 1, body.length);
        store = RecordStore.openRecordStore(name, true);
        if (store.getNumRecords() == 0)
            store.addRecord(record, 0, record.length);
        else
            store.setRecord(1, record, 0, record.length);
        store.closeRecordStore();
    }

    public static DataInputStream read(String name) throws RecordStoreException {
        store = RecordStore.openRecordStore(name, false);
        byte[] record = store.getRecord(1);
        store.closeRecordStore();
        return new DataInputStream(new ByteArrayInputStream(record, 1, record.length - 1));
    }

    public static Image loadImage(String path) {
        try {
            return Image.createImage(path);
        }
        catch(IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
