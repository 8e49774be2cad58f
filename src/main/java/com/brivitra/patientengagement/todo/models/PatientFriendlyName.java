/*
 * Holds one type-code and name pair from a medication's FriendlyNames list; the type stays a
 * string and is compared as text, not as a number.
 */
package com.brivitra.patientengagement.todo.models;

import com.google.gson.annotations.SerializedName;

/**
 * A name of a medication that patients know; type "1" is a common name, "2" a generic name.
 */
public class PatientFriendlyName {
    @SerializedName("Type")
    private String type;
    @SerializedName("Name")
    private String name;

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }
}
