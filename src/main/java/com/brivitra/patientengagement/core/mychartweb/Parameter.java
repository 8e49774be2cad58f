/*
 * Holds an immutable name/value pair that Gson fills from JSON fields "Name" and "Value" and that
 * can be written to and read from a Parcel; toString renders it as name=value.
 */
package com.brivitra.patientengagement.core.mychartweb;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Parcelable key value pairs
 */
public class Parameter implements Parcelable{
    /**
     * SerializedName maps the JSON keys "Name" and "Value" onto these fields.
     */
    @SerializedName("Name")
    private final String name;
    @SerializedName("Value")
    private final String value;

    public Parameter(String name, String value) {
        this.name = name;
        this.value = value;
    }

    /**
     * Get the parameter name
     * @return The parameter name
     */
    public String getName() {
        return name;
    }

    /**
     * Get the parameter value
     *
     * @return The parameter value
     */
    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        // For example, Parameter("id", "7") gives "id=7"; a null value prints as "null".
        return getName() + "=" + getValue();
    }

    /**
     * Reads the fields in the order writeToParcel writes them, name first and value second.
     */
    private Parameter(Parcel in) {
        name = in.readString();
        value = in.readString();
    }


    public static final Creator<Parameter> CREATOR = new Creator<Parameter>() {
        @Override
        public Parameter createFromParcel(Parcel in) {
            return new Parameter(in);
        }

        @Override
        public Parameter[] newArray(int size) {
            return new Parameter[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(value);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written into the parcel.
        return 0;
    }
}
