/*
 * Holds one reason for an encounter, read from JSON by Gson and passed between Android components
 * as a Parcelable; the name and the principal flag go into the parcel in that order and are read
 * back in the same order.
 */
package com.brivitra.patientengagement.mychartnow.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class EncounterReason implements Parcelable {

    @SerializedName("IsPrincipal")
    private boolean principal;
    @SerializedName("Name")
    private String name;

    /**
     * Gson can call this no-argument constructor when it builds instances from JSON.
     */
    EncounterReason() {}

    private EncounterReason(Parcel in) {
        name = in.readString();
        // The flag travels as a single byte, 1 for true and 0 for false; any non-zero byte reads
        // back as true.
        principal = (in.readByte() != 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(name);
        out.writeByte((byte)(principal ? 1 : 0));
    }

    public static final Creator<EncounterReason> CREATOR = new Creator<EncounterReason>() {
        @Override
        public EncounterReason createFromParcel(Parcel in) {
            return new EncounterReason(in);
        }

        @Override
        public EncounterReason[] newArray(int size) {
            return new EncounterReason[size];
        }
    };

    @Override
    public String toString() {
        // Returns only the name, which is null when the JSON had no Name field.
        return name;
    }

    public boolean isPrincipal() {
        return principal;
    }

    public String getName() {
        return name;
    }

}
