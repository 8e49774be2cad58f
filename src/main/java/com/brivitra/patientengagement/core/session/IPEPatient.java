package com.brivitra.patientengagement.core.session;

import com.brivitra.patientengagement.core.alerts.IPEAlert;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;

import java.util.List;

/**
 * getId is what ContextProvider matches within a user's patient list.
 */
public interface IPEPatient {

    /**
     * A locally unique identifying string for this patient.
     */
    String getId();

    /**
     * Retrieve the base URL for this patient's current context.
     * @return The base URL.
     */
    String getUrl(final UrlType urlType);

    /**
     * Check whether or not the logged-in user has access to the current patient by its permission list.
     * @param permissionList - current supported permission list.
     * @return True if the logged-in user has permission; false otherwise.
     */
    boolean checkAccess(final String permissionList);
    /**
     * Retrieve the nickname for this patient.
     * @return The nickname for this patient.
     */
    String getNickname();

    /**
     * Retrieve the full name for this patient.
     * @return The full name.
     */
    String getName();

    /**
     * Retrieve the birthday of this patient.
     * @return The birthday string.
     */
    String getBirthDate();

    /**
     * Determine whether or not this patient is a proxy patient.
     * @return True for proxy patients; false otherwise.
     */
    boolean isProxy();

    /**
     * Return whether the patient is marked as deceased.
     */
    boolean isDeceased();

    /**
     * The wildcard lets implementations return a list of any IPEAlert subtype.
     */
    List<? extends IPEAlert> getAlerts();
}
