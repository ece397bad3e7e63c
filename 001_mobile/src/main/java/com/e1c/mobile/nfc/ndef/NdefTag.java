package com.e1c.mobile.nfc.ndef;

import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;

import com.e1c.mobile.nfc.ndef.records.InternalRecordNdef;

/** The last scanned tag: its NDEF technologies, maximum NDEF size and records. */
public final class NdefTag {
    public static final String NDEF_TECH = Ndef.class.getName();
    public static final String NDEF_FORMATABLE_TECH = NdefFormatable.class.getName();

    public Ndef ndef;
    public NdefFormatable formatable;
    /** 0 for a tag that does not expose Ndef. */
    public int maxSize;
    /** No records for a tag read without an NDEF message. */
    public InternalRecordNdef[] records = new InternalRecordNdef[0];

    public int getMaxSize() {
        return maxSize;
    }
}
