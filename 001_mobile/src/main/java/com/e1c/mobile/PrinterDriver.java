package com.e1c.mobile;

import android.graphics.Bitmap;

import java.io.InputStream;
import java.io.OutputStream;

/** A printer language: writes a job of page images to the printer's streams. */
public interface PrinterDriver {
    void startPrinting(int paperSize, InputStream inputStream, OutputStream outputStream) throws BluetoothSearchException;

    void sendImage(Bitmap pageBitmap) throws BluetoothSearchException;

    void newPage() throws BluetoothSearchException;

    void endPrinting() throws BluetoothSearchException;
}
