/*
 * Holds the server's verdict on an entered code; SingleDeliveryFragment reads it through getResult
 * and treats null as Unknown.
 */
package com.brivitra.patientengagement.authentication.models;

import com.brivitra.patientengagement.authentication.enums.ValidateCodeResult;
import com.google.gson.annotations.SerializedName;

/**
 * The answer to a code the user entered. An unknown result reads as null.
 */
public class ValidateCodeResponse {

    @SerializedName("Result")
    private ValidateCodeResult result;

    public ValidateCodeResult getResult() {
        return result;
    }
}
