/*
 * Paper sizes, each with an integer code, that can be passed in a Parcel.
 */
package com.e1c.mobile;

import android.os.Parcel;
import android.os.Parcelable;

public enum PaperSize implements Parcelable {
    AUTO(-1),

    CUSTOM(0),

    LETTER(1),
    LEGAL(5),
    EXECUTIVE(7),

    A4(9),
    A5(11),
    B5(13),

    ENV_10(20),
    ENV_DL(27),
    ENV_C6(31),

    JAPANESE_POSTCARD(43),
    A6(70),
    DBL_JAPANESE_POSTCARD_ROTATED(82),
    ;
    public final int code;

    PaperSize(int code) {
        this.code = code;
    }

    @Override
    public final String toString() {

        // Turns the constant name into words, e.g. ENV_10 becomes "Env 10" and A4 stays "A4".
        final String s = super.toString().replace('_', ' ');
        return s.length() == 0? "" : s.length() == 1? s.toUpperCase() : s.substring(0, 1).toUpperCase()  + s.substring(1).toLowerCase();
    }

    public static final Parcelable.Creator<PaperSize> CREATOR = new PaperSizeCreator();

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        // Writes the ordinal, not code, so reordering the constants changes what a parcel means.
        parcel.writeInt(this.ordinal());
    }
}
