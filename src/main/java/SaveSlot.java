/*
 * Stores one string per slot in a record store named from the slot index, kept as a single UTF
 * record with id 1. readData loads that record on its first call, opening and closing the store,
 * then returns the cached copy. writeData rewrites record 1 and refreshes the cache only once the
 * write succeeds. A new store is seeded with a "~" record, and a stored empty string is rewritten
 * as "~", so callers treat "~" as a slot with nothing saved yet.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

final class SaveSlot
{

    private RecordStore store;
    /**
     * Set by the first open that gets through; later opens return straight after opening, so the
     * cached data is not read again.
     */
    private boolean loaded = false;
    private String data;
    int slotIndex;

    /**
     * The game argument is not kept; only the index is, and it names the store.
     */
    SaveSlot(SuddenStroke game, int id) {
        this.slotIndex = id;
    }

    /**
     * In a store with no records this becomes record 1, the id saveData overwrites. A write
     * failure is raised as a RecordStoreException so both failure paths close the store.
     */
    private final void writeBlankRecord() {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        DataOutputStream dataout = new DataOutputStream(output);
        try {
            byte[] empty_data = null;
            try {
                dataout.writeUTF("~");
                empty_data = output.toByteArray();
                dataout.close();
            } catch (IOException e) {
                System.out.println(e);
                throw new RecordStoreException();
            }
            this.store.addRecord(empty_data, 0, empty_data.length);
        } catch (RecordStoreException e) {
            closeStore();
            System.out.println(e);
        }
    }

    private final void openStore() {
        try {
            // Create is true, so the first use makes the store. The store stays open on return and
            // the caller closes it.
            this.store = RecordStore.openRecordStore("Suddenn" + this.slotIndex, true);
            if (this.loaded) {
                return;
            }
            // A new store only gets the marker record. data is left null here, so the first
            // readData of a new slot returns null.
            if (this.store.getNumRecords() == 0) {
                writeBlankRecord();
            } else {
                byte[] bytes;
                if ((bytes = this.store.getRecord(1)) != null) {
                    try {
                        ByteArrayInputStream input = new ByteArrayInputStream(bytes);
                        DataInputStream dataIn = new DataInputStream(input);
                        this.data = dataIn.readUTF();
                        dataIn.close();
                        // An empty stored string is replaced by the marker and written back at
                        // once, while the store is still open.
                        if (this.data.equals("")) {
                            this.data = "~";
                            saveData(this.data);
                        }
                    } catch (IOException e) {
                    }
                }
            }
            this.loaded = true;
        } catch (RecordStoreException e) {
            System.out.println(e);
        }
    }

    private final void closeStore() {
        if (this.store != null) {
            try {
                this.store.closeRecordStore();
            } catch (RecordStoreException e) {
            }
            this.store = null;
        }
    }

    /**
     * Serializes with writeUTF, the form openStore reads back with readUTF. Failures, including a
     * missing record 1, are dropped and leave the cached data unchanged.
     */
    private final void saveData(String data) {
        try {
            try {
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                DataOutputStream dataOut = new DataOutputStream(output);
                dataOut.writeUTF(data);
                byte[] bytes = output.toByteArray();
                dataOut.close();
                // A closed store is opened for this write only, and closed again even when the
                // write fails. The cached data is updated only once the write has succeeded.
                if (this.store == null) {
                    openStore();
                    try {
                        this.store.setRecord(1, bytes, 0, bytes.length);
                    } finally {
                        closeStore();
                    }
                } else {
                    this.store.setRecord(1, bytes, 0, bytes.length);
                }
                this.data = data;
            } catch (IOException e) {
                throw new RecordStoreException();
            }
        } catch (RecordStoreException e) {
        }
    }

    private final String loadData() {
        if (!this.loaded) {
            openStore();
            closeStore();
        }
        return this.data;
    }

    static final String readData(SaveSlot slot) {
        return slot.loadData();
    }

    static final void writeData(SaveSlot slot, String data) {
        slot.saveData(data);
    }
}
