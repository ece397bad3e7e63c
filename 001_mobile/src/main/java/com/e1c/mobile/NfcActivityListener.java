package com.e1c.mobile;

/** Lifecycle events of App that an NFC session follows. */
public interface NfcActivityListener {
    void onStart();

    void onStop();

    void onRotate();

    void onDestroy();

    void onPause();

    void onResume();
}
