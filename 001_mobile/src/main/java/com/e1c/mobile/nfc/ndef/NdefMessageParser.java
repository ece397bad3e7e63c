/*
 * Copies the records of an NDEF message, in the message's order, into a new list of
 * InternalRecordNdef objects, each holding that record's TNF, type, id and payload.
 */
package com.e1c.mobile.nfc.ndef;

import android.nfc.NdefMessage;
import android.nfc.NdefRecord;

import com.e1c.mobile.nfc.ndef.records.InternalRecordNdef;

import java.util.ArrayList;
import java.util.List;

public final class NdefMessageParser {
    public static List<InternalRecordNdef> parseMessageNdef(NdefMessage message) {
        final List<InternalRecordNdef> records = new ArrayList<>();
        for (NdefRecord record : message.getRecords()) {
            records.add(new InternalRecordNdef(record));
        }
        return records;
    }
}
