package com.e1c.mobile;

import android.nfc.Tag;
import android.os.Parcelable;

/** Receives a scanned tag with the NDEF messages its intent carried. */
public interface NfcTagHandler {
    void handleTag(Tag tag, Parcelable[] ndefPayload);
}
