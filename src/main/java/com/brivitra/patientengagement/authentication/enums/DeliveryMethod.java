/*
 * Lists the places a two-step code can go, each with string resources for its button label and its
 * sent message. The constant's name is also the value sent to the server, so renaming a constant
 * changes both what is sent and what fromValue matches.
 */
package com.brivitra.patientengagement.authentication.enums;

import androidx.annotation.StringRes;

import com.brivitra.patientengagement.authentication.R;

/**
 * Where a two-step verification code is sent. The constant's name is the server's name of the
 * method, and the destination sent with a code.
 */
public enum DeliveryMethod {
    Email(R.string.wp_two_factor_method_email, R.string.wp_two_factor_code_sent_email),

    SMS(R.string.wp_two_factor_method_sms, R.string.wp_two_factor_code_sent_sms);

    private final int label;
    private final int sentMessage;

    DeliveryMethod(@StringRes int label, @StringRes int sentMessage) {
        this.label = label;
        this.sentMessage = sentMessage;
    }

    public String getValue() {
        return name();
    }

    @StringRes
    public int getLabel() {
        return label;
    }

    /**
     * The text that tells the user where the code went.
     */
    @StringRes
    public int getSentMessage() {
        return sentMessage;
    }

    /**
     * Case aside; null for a method the library does not know.
     */
    public static DeliveryMethod fromValue(String value) {
        // Every constant is compared ignoring case, so "sms" and "SMS" both give SMS. A null value
        // matches nothing, because equalsIgnoreCase is false for null.
        for (DeliveryMethod method : values()) {
            if (method.name().equalsIgnoreCase(value)) {
                return method;
            }
        }
        return null;
    }
}
