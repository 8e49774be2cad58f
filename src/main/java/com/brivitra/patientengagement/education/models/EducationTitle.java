/*
 * Data of one education title, filled by Gson from the keys named on its fields and passed between
 * screens as a Parcelable. The parcel constructor and writeToParcel must read and write the same
 * five values in the same order: the name, the assigned date as milliseconds, the completed flag,
 * the link and the extensible flag.
 */
package com.brivitra.patientengagement.education.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * One education title assigned to a patient or an encounter. Its link names the page of its
 * content: a page of the MyChart website, or, for an extensible link, a page whose address the
 * server gives for the link.
 */
public class EducationTitle implements Parcelable {
    /**
     * Gson matches these JSON keys; a missing key leaves its field null or false.
     */
    @SerializedName("Name")
    private String name;
    @SerializedName("AssignedDate")
    private Date assignedDate;
    @SerializedName("IsCompleted")
    private boolean completed;
    @SerializedName("Link")
    private String link;
    @SerializedName("IsExtensibleLink")
    private boolean extensibleLink;

    /**
     * Must mirror writeToParcel field for field. Long.MIN_VALUE stands for a null date.
     */
    private EducationTitle(Parcel in) {
        name = in.readString();
        long assigned = in.readLong();
        assignedDate = assigned == Long.MIN_VALUE ? null : new Date(assigned);
        // Booleans travel as ints, 1 or 0; any nonzero value reads back as true.
        completed = in.readInt() != 0;
        link = in.readString();
        extensibleLink = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(name);
        out.writeLong(assignedDate == null ? Long.MIN_VALUE : assignedDate.getTime());
        out.writeInt(completed ? 1 : 0);
        out.writeString(link);
        out.writeInt(extensibleLink ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android's Parcelable contract needs this static CREATOR; EducationDetailFragment's
     * getParcelable of KEY_TITLE rebuilds the title through it.
     */
    public static final Parcelable.Creator<EducationTitle> CREATOR = new Parcelable.Creator<EducationTitle>() {
        @Override
        public EducationTitle createFromParcel(Parcel in) {
            return new EducationTitle(in);
        }

        @Override
        public EducationTitle[] newArray(int size) {
            return new EducationTitle[size];
        }
    };

    public String getName() {
        return name;
    }

    public Date getAssignedDate() {
        return assignedDate;
    }

    public boolean isCompleted() {
        return completed;
    }

    public String getLink() {
        return link;
    }

    public boolean isExtensibleLink() {
        return extensibleLink;
    }
}
