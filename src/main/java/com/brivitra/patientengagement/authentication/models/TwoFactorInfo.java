/*
 * Gson fills it from the server's two-step settings by the SerializedName keys, and Serializable
 * lets it be put whole into a Bundle or an intent.
 */
package com.brivitra.patientengagement.authentication.models;

import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A user's two-step verification settings: whether it is on, the contact details codes go to,
 * and the delivery methods they allow. It travels in intents and fragment arguments.
 */
public class TwoFactorInfo implements IAuthenticationComponentAPI.ITwoFactorInformation, Serializable {

    /**
     * A missing key leaves the field false, so an unknown status reads as off.
     */
    @SerializedName("IsTwoFactorEnabled")
    private boolean twoFactorEnabled;

    @SerializedName("Email")
    private String email;

    @SerializedName("MobilePhone")
    private String mobilePhone;

    /**
     * Null when the key is missing, because Gson leaves absent fields unset.
     */
    @SerializedName("DeliveryMethods")
    private String[] deliveryMethods;

    @Override
    public boolean isTwoFactorEnabled() {
        return twoFactorEnabled;
    }

    public String getEmail() {
        return email;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    /**
     * The server's names of the methods, as DeliveryMethodParser reads them.
     */
    public String[] getDeliveryMethods() {
        return deliveryMethods;
    }
}
