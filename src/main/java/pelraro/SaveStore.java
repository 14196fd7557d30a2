package pelraro;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The game's one record store. Record 1 holds the high-score table.
 */
class SaveStore {
    static final String NAME = "pelraro";
    RecordStore recordStore;

    /**
     * With create false, this throws when the store does not exist yet.
     */
    SaveStore(final boolean create) throws RecordStoreException {
        super();
        this.recordStore = RecordStore.openRecordStore(SaveStore.NAME, create);
    }

    void close() throws RecordStoreException {
        this.recordStore.closeRecordStore();
    }

    boolean isEmpty() throws RecordStoreException {
        return this.recordStore.getNumRecords() == 0;
    }

    byte[] readRecord(final int id) throws RecordStoreException {
        return this.recordStore.getRecord(id);
    }

    int addRecord(final byte[] data) throws RecordStoreException {
        return this.recordStore.addRecord(data, 0, data.length);
    }

    void setRecord(final int id, final byte[] data) throws RecordStoreException {
        this.recordStore.setRecord(id, data, 0, data.length);
    }
}
