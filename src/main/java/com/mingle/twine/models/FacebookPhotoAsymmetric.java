/*
 * Describes one cell of an asymmetric grid by column span, row span and position, and carries
 * those three ints through a Parcel. readFromParcel and writeToParcel both use the order
 * columnSpan, rowSpan, position. createRandomItems builds a batch of cells numbered from startIdx,
 * with about one in five of them 2x2 and the rest 1x1.
 */
package com.mingle.twine.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.felipecsl.asymmetricgridview.AsymmetricItem;

import java.util.ArrayList;

/**
 * Grid item for an asymmetric photo grid: a column span and a row span.
 */
public class FacebookPhotoAsymmetric implements AsymmetricItem {
    public static final Parcelable.Creator<FacebookPhotoAsymmetric> CREATOR =
            new Parcelable.Creator<FacebookPhotoAsymmetric>() {
                @Override
                public FacebookPhotoAsymmetric createFromParcel(Parcel in) {
                    return new FacebookPhotoAsymmetric(in);
                }

                @Override
                public FacebookPhotoAsymmetric[] newArray(int size) {
                    return new FacebookPhotoAsymmetric[size];
                }
            };

    private int columnSpan;
    private int rowSpan;
    private int position;

    /**
     * The default is a 1x1 cell at position 0.
     */
    public FacebookPhotoAsymmetric() { this(1, 1, 0); }

    public FacebookPhotoAsymmetric(int columnSpan, int rowSpan, int position) {
        this.columnSpan = columnSpan;
        this.rowSpan = rowSpan;
        this.position = position;
    }

    public FacebookPhotoAsymmetric(Parcel in) { readFromParcel(in); }

    @Override
    public int getColumnSpan() { return columnSpan; }

    @Override
    public int getRowSpan() { return rowSpan; }

    @Override
    public String toString() {
        // Prints the position, then rows by columns: position 3 with rowSpan 2 and columnSpan 1
        // gives "3: 2x1".
        return String.format("%s: %sx%s", position, rowSpan, columnSpan);
    }

    @Override
    public int describeContents() { return 0; }

    private void readFromParcel(Parcel in) {
        columnSpan = in.readInt();
        rowSpan = in.readInt();
        position = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(columnSpan);
        dest.writeInt(rowSpan);
        dest.writeInt(position);
    }

    public static ArrayList<FacebookPhotoAsymmetric> createRandomItems(int count, int startIdx) {
        final ArrayList<FacebookPhotoAsymmetric> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Math.random() is below 0.2 about a fifth of the time, giving span 2. The same span
            // is used in both directions, so cells are only ever 1x1 or 2x2.
            final int span = Math.random() < 0.2f ? 2 : 1;
            // Positions run from startIdx to startIdx+count-1, so count 3 from startIdx 10 gives
            // 10, 11 and 12. A count of zero or less returns an empty list.
            list.add(new FacebookPhotoAsymmetric(span, span, startIdx + i));
        }
        startIdx += count;
        return list;
    }
}
