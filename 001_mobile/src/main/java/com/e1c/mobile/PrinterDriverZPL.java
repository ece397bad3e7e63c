/*
 * Produces a ZPL label job from page bitmaps. startPrinting stores the connection's streams,
 * starts an empty label list and checks printer status. Each sendImage downloads a bitmap as a
 * graphic and records its name and height. newPage prints all recorded graphics stacked on one
 * label and then deletes them from printer storage, and endPrinting does the same for whatever
 * remains, checks status again and flushes. Status checks block on the shared LOCK until a
 * separate reader thread signals it is done.
 */
package com.e1c.mobile;

import android.graphics.Bitmap;
import android.util.Pair;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class PrinterDriverZPL implements PrinterDriver {

    /**
     * Used to write each graphic byte as two upper-case hex characters; for example, 0xA5 becomes
     * A5.
     */
    public static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();
    /**
     * Static, so status reads from all driver instances share one monitor.
     */
    public static final Object LOCK = new Object();
    public OutputStream outputStream;
    public InputStream inputStream;
    public byte[] response;
    /**
     * Names and pixel heights of the graphics downloaded since the last page, in download order;
     * newPage uses the heights to stack them.
     */
    public ArrayList<Pair<String, Integer>> labels;

    @Override
    public final void newPage() throws BluetoothSearchException {
        int totalHeight = 0;
        // For example, graphics 100 and 50 pixels high give a label length of 150 and field
        // origins at 0,0 and 0,100.
        for (final Pair<String, Integer> pair : labels) {
            totalHeight += pair.second;
        }
        this.writeString("^XA");
        this.writeString("^MNN");
        this.writeString(String.format("^LL%d", totalHeight));
        this.writeString(String.format("^LH%d,%d", 0, 0));
        this.writeString("^JUS");
        this.writeString("^XZ");
        this.writeString("^XA");
        this.writeString("^POI");
        totalHeight = 0;
        for (final Pair<String, Integer> pair : labels) {
            this.writeString(String.format("^FO%d,%d", 0, totalHeight));
            this.writeString(String.format("^XG%s%s,%d,%d", "R", pair.first, 1, 1));
            this.writeString("^FS");
            totalHeight += pair.second;
        }
        this.writeString("^XZ");
        // storeGraphics clears the labels, so graphics sent after this call start the next page
        // from an empty list.
        this.storeGraphics();
    }

    @Override
    public final void endPrinting() throws BluetoothSearchException {
        if (this.outputStream == null) {
            throw new BluetoothSearchException("Output Stream is null", 4);
        }
        // newPage has already cleared the labels, so the storeGraphics call that follows returns
        // at once.
        this.newPage();
        this.storeGraphics();
        this.readStatus();

        try {
            this.outputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
            throw new BluetoothSearchException("Error during writing bytes", 4);
        }
    }

    @Override
    public final void startPrinting(int currentPageSize, InputStream inputStream, OutputStream outputStream)
            throws BluetoothSearchException {
        this.outputStream = outputStream;
        this.inputStream = inputStream;
        if (this.outputStream == null) {
            throw new BluetoothSearchException("Output Stream is null", 4);
        }
        // Each job gets a fresh list, so image numbering restarts at IMAGE1.GRF.
        this.labels = new ArrayList<>();

        this.readStatus();
    }

    /**
     * 1 bit per pixel, most significant bit first, rows padded to whole bytes; a bit is set (black)
     * for a pixel darker than mid-grey.
     */
    private static byte[] encodeBitmapToGRF(int[] pxOrig, int height, int width) {
        final int rowBytes = (width + 7) / 8;
        final byte[] bytes = new byte[rowBytes * height];
        for (int y = 0; y < height; ++y) {
            for (int x = 0; x < width; ++x) {
                final int color = pxOrig[y * width + x];
                // Weighted luminance in the range 0 to 255; for example, pure red gives
                // 299*255/1000 = 76, which is below 0x80, so it prints black.
                final int luma = (299 * ((color >> 16) & 0xFF) + 587 * ((color >> 8) & 0xFF) + 114 * (color & 0xFF)) / 1000;
                if (luma < 0x80) {
                    bytes[y * rowBytes + (x >> 3)] |= (byte) (0x80 >>> (x & 7));
                }
            }
        }
        return bytes;
    }

    @Override
    public final void sendImage(Bitmap pageBitmap) throws BluetoothSearchException {
        if (this.outputStream == null) {
            throw new BluetoothSearchException("Output Stream is null", 4);
        }
        final int bitmapHeight = pageBitmap.getHeight();
        final int bitmapWidth = pageBitmap.getWidth();
        final int[] arrayPixels = new int[bitmapHeight * bitmapWidth];
        pageBitmap.getPixels(arrayPixels, 0, bitmapWidth, 0, 0, bitmapWidth, bitmapHeight);
        final byte[] bytes = encodeBitmapToGRF(arrayPixels, bitmapHeight, bitmapWidth);

        int totalBytes = bytes.length;
        // For example, a 10 by 3 bitmap gives 6 bytes, 2 per row; the download command carries
        // both counts so the hex data can be split into rows.
        int rowBytes = totalBytes / bitmapHeight;
        char[] array = new char[2 * bytes.length];
        for (int i = 0; i < bytes.length; ++i) {
            int value = bytes[i] & 0xFF;
            array[2 * i] = HEX_DIGITS[value >>> 4];
            array[2 * i + 1] = HEX_DIGITS[value & 0xF];
        }
        String data = new String(array);

        // Names follow the list size, so a page's graphics are IMAGE1.GRF, IMAGE2.GRF and so on,
        // each prefixed with R in the download command.
        String fileName = "IMAGE" + (labels.size() + 1) + ".GRF";
        labels.add(new Pair<>(fileName, bitmapHeight));
        this.writeString(String.format("~DG%s%s,%d,%d,%s\n", "R", fileName, totalBytes, rowBytes, data));
    }

    public final void writeString(final String data) throws BluetoothSearchException {
        try {
            this.outputStream.write(data.getBytes());
        } catch (IOException e) {
            e.printStackTrace();
            throw new BluetoothSearchException("Error during writing bytes", 4);
        }
    }

    // Requests the host status and waits until the reader thread fills in the response
    public final void readStatus() throws BluetoothSearchException {
        this.writeString("~HS");
        // Cleared first, so if no reply is stored the string conversion below hits the
        // NullPointerException branch and reports code 4.
        this.response = null;
        synchronized (PrinterDriverZPL.LOCK) {
            // Started under the lock, so the reader's wake-up cannot come before the wait; waits
            // again on any other wake-up until this reader is done.
            final ZplStatusReader reader = new ZplStatusReader(this);
            reader.start();
            try {
                while (!reader.done) PrinterDriverZPL.LOCK.wait();
            } catch (InterruptedException e) {
                // An interrupt ends the wait early; the reply may then still be null and is
                // reported as code 4.
                e.printStackTrace();
            }
        }
        String data;
        try {
            data = new String(this.response, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            throw new BluetoothSearchException("Error during reading bytes", 4);
        } catch (NullPointerException e2) {
            e2.printStackTrace();
            throw new BluetoothSearchException("Error during reading bytes", 4);
        }
        // Paper-out flags of the status response
        if (Character.getNumericValue(data.charAt(5)) == 1 || Character.getNumericValue(data.charAt(45)) == 1) {
            // A digit 1 at either position raises code 5, which keeps paper-out separate from the
            // I/O code 4.
            throw new BluetoothSearchException("Out of paper", 5);
        }
    }

    public final void storeGraphics() throws BluetoothSearchException {
        // With nothing downloaded, no format is sent at all.
        if (this.labels.size() == 0) {
            return;
        }
        this.writeString("^XA");
        for (final Pair<String, Integer> pair : labels) {
            String graphicName = "R" + pair.first;
            // Each graphic is addressed with the same R prefix that the download and recall
            // commands use.
            this.writeString("^IDR:" + graphicName);
            this.writeString("^FS");
        }
        this.writeString("^XZ");
        this.labels.clear();
    }
}
