/*
 * Holds the four parts of one NDEF record (TNF, type, id and payload), each read from the Android
 * record once, when the object is constructed.
 */
package com.e1c.mobile.nfc.ndef.records;

import android.nfc.NdefRecord;

/** One NDEF record's data. */
public final class InternalRecordNdef {
    public final short tnf;
    public final byte[] type;
    public final byte[] id;
    public final byte[] payload;

    public InternalRecordNdef(NdefRecord record) {
        tnf = record.getTnf();
        type = record.getType();
        id = record.getId();
        payload = record.getPayload();
    }
}
