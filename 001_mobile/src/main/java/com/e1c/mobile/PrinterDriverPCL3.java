/*
 * Produces a PCL colour raster job from page bitmaps. startPrinting stores the output stream and
 * writes a reset followed by the page and raster settings. sendImage turns each bitmap row into
 * three PackBits-compressed ink planes and sends them as raster transfers. newPage writes a form
 * feed, and endPrinting closes the raster and flushes. Every IOException during writing becomes a
 * BluetoothSearchException with code 4.
 */
package com.e1c.mobile;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Writes PCL raster pages from a bitmap, encoded into three planes per row.
 */
public class PrinterDriverPCL3 implements PrinterDriver {

    /**
     * Set only by startPrinting; every public method except writeString refuses to run while it is
     * null.
     */
    public OutputStream outputStream;

    public PrinterDriverPCL3() {
        super();
    }

    /**
     * For each row, the cyan, magenta and yellow planes (1 bit per pixel, most significant bit
     * first; a bit is set where the ink prints, i.e. where red, green or blue is below half), each
     * plane row compressed with TIFF PackBits.
     */
    private static byte[][] coloredTIFFEncoding(int[] pxOrig, int height, int width) {
        // Holds three compressed rows per image row, in the order cyan, magenta, yellow, so the
        // planes for row y sit at 3y, 3y+1 and 3y+2.
        final byte[][] planes = new byte[3 * height][];
        // The width is rounded up to whole bytes; for example, a 10-pixel row needs 2 bytes, and
        // pixel 9 lands in byte 1 under mask 0x40.
        final int rowBytes = (width + 7) / 8;
        for (int y = 0; y < height; ++y) {
            final byte[][] row = new byte[3][rowBytes];
            for (int x = 0; x < width; ++x) {
                final int color = pxOrig[y * width + x];
                for (int plane = 0; plane < 3; ++plane) {
                    // plane 0 is cyan (red), 1 magenta (green), 2 yellow (blue)
                    if (((color >> (16 - 8 * plane)) & 0xFF) < 0x80) {
                        row[plane][x >> 3] |= (byte) (0x80 >>> (x & 7));
                    }
                }
            }
            for (int plane = 0; plane < 3; ++plane) {
                planes[3 * y + plane] = packBits(row[plane]);
            }
        }
        return planes;
    }

    /** TIFF PackBits: runs of 2 to 128 equal bytes as (1 - n, byte), other bytes as (n - 1, n bytes). */
    private static byte[] packBits(byte[] data) {
        final java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        int i = 0;
        while (i < data.length) {
            // For example, the bytes 1,2,3,3 come out as 1,1,2 for the literal pair and -1,3 for
            // the run of two threes.
            int run = 1;
            while (i + run < data.length && run < 128 && data[i + run] == data[i]) ++run;
            if (run > 1) {
                out.write(1 - run);
                out.write(data[i]);
                i += run;
            } else {
                int literal = 1;
                // A literal stops before any byte that starts a repeat, so that repeat can be
                // coded as a run; a literal never exceeds 128 bytes.
                while (i + literal < data.length && literal < 128
                        && (i + literal + 1 >= data.length || data[i + literal] != data[i + literal + 1])) {
                    ++literal;
                }
                out.write(literal - 1);
                out.write(data, i, literal);
                i += literal;
            }
        }
        return out.toByteArray();
    }

    @Override
    public final void newPage() throws BluetoothSearchException {
        if (this.outputStream == null) {
            throw new BluetoothSearchException("Output Stream is null", 4);
        }
        this.writeString("\f");
    }

    @Override
    public final void endPrinting() throws BluetoothSearchException {
        if (this.outputStream == null) {
            throw new BluetoothSearchException("Output Stream is null", 4);
        }
        // End raster graphics, exit language, reset; a failed flush throws code 4.
        this.writeString("\u001b*rC");
        this.writeString("\u001b%-12345X");
        this.writeString("\u001bE");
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
        PaperSize pSize = PaperSize.AUTO;
        // The code is compared with every PaperSize; an unknown code leaves AUTO, which is sent as
        // code 26, the same as A4.
        for (final PaperSize size : PaperSize.values()) {
            if (size.code == currentPageSize) {
                pSize = size;
            }
        }
        this.outputStream = outputStream;

        if (this.outputStream == null) {
            throw new BluetoothSearchException("Output Stream is null", 4);
        }
        // The job opens with the same universal exit and reset sequences that endPrinting writes
        // at the end.
        this.writeString("\u001b%-12345X");
        this.writeString("\u001bE");

        // PCL page size codes
        int deviceSize = 26;
        if (pSize != PaperSize.A4 && pSize != PaperSize.AUTO) {
            if (pSize == PaperSize.CUSTOM) {
                deviceSize = 101;
            } else if (pSize == PaperSize.LETTER) {
                deviceSize = 2;
            } else if (pSize == PaperSize.LEGAL) {
                deviceSize = 3;
            } else if (pSize == PaperSize.EXECUTIVE) {
                deviceSize = 1;
            } else if (pSize == PaperSize.A5) {
                deviceSize = 25;
            } else if (pSize == PaperSize.B5) {
                deviceSize = 45;
            } else if (pSize == PaperSize.ENV_10) {
                deviceSize = 81;
            } else if (pSize == PaperSize.ENV_DL) {
                deviceSize = 90;
            } else if (pSize == PaperSize.ENV_C6) {
                deviceSize = 92;
            } else if (pSize == PaperSize.JAPANESE_POSTCARD) {
                deviceSize = 71;
            } else if (pSize == PaperSize.A6) {
                deviceSize = 73;
            } else if (pSize == PaperSize.DBL_JAPANESE_POSTCARD_ROTATED) {
                deviceSize = 72;
            }
        }
        // The page size is followed by further settings, among them a 300 dpi raster resolution
        // and compression method 2, the TIFF PackBits form that sendImage produces.
        this.writeString(String.format("\u001b&l%dA", deviceSize));
        this.writeString(String.format("\u001b&l%dE", 0));
        this.writeString(String.format("\u001b&l%dL", 0));
        this.writeString(String.format("\u001b*t%dR", 300));
        this.writeString(String.format("\u001b*r%dU", 3));
        this.writeString("\u001b*r0F");
        this.writeString("\u001b*r1A");
        this.writeString(String.format("\u001b*b%dM", 2));
    }

    @Override
    public final void sendImage(final Bitmap pageBitmap) throws BluetoothSearchException {
        if (this.outputStream == null) {
            throw new BluetoothSearchException("Output Stream is null", 4);
        }
        final int bitmapHeight = pageBitmap.getHeight();
        final int bitmapWidth = pageBitmap.getWidth();
        final int[] arrayPixels = new int[bitmapHeight * bitmapWidth];
        pageBitmap.getPixels(arrayPixels, 0, bitmapWidth, 0, 0, bitmapWidth, bitmapHeight);
        final byte[][] array = coloredTIFFEncoding(arrayPixels, bitmapHeight, bitmapWidth);
        int i = 0;
        int k = 1;
        // Every third plane row ends the raster row
        while (i < array.length) {
            if (k != 3) {
                // k counts 1, 2, 3 through each row's planes, and each transfer is preceded by its
                // compressed length; for example, planes of 4, 2 and 5 bytes are sent as 4V, 2V
                // and 5W.
                this.writeString(String.format("\u001b*b%dV", array[i].length));
            } else {
                this.writeString(String.format("\u001b*b%dW", array[i].length));
            }
            if (++k > 3) {
                k = 1;
            }
            try {
                this.outputStream.write(array[i]);
                // i advances only after a successful write; an IOException stops the page with
                // code 4.
                ++i;
            } catch (IOException e) {
                e.printStackTrace();
                throw new BluetoothSearchException("Error during writing bytes", 4);
            }
        }
    }

    /**
     * Encodes with the platform default charset; every string passed in is made of ASCII escape
     * sequences and digits.
     */
    public final void writeString(final String data) throws BluetoothSearchException {
        try {
            this.outputStream.write(data.getBytes());
        } catch (IOException e) {
            e.printStackTrace();
            throw new BluetoothSearchException("Error during writing bytes", 4);
        }
    }
}
