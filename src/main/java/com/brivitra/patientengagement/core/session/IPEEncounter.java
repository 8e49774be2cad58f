package com.brivitra.patientengagement.core.session;

import com.brivitra.patientengagement.core.alerts.IPEEncounterAlert;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;

import java.util.List;

/**
 * An encounter of a patient. getId is what ContextProvider matches within a patient's encounter
 * list. The default methods are the other names callers use for the same values.
 */
public interface IPEEncounter {

    String getContactSerialNumber();

    String getUniqueContactIdentifier();

    /**
     * The base URL of web services for this encounter, or null to use the patient's.
     */
    String getEncounterUri(UrlType urlType);

    List<IPEEncounterAlert> getEncounterAlerts(IPEPatient patient);

    String getContextValue();

    default String getId() {
        return getContactSerialNumber();
    }

    default String getPrimaryId() {
        return getUniqueContactIdentifier();
    }

    default String getCsn() {
        return getContactSerialNumber();
    }

    default String getUci() {
        return getUniqueContactIdentifier();
    }

    default String getUrl(UrlType urlType) {
        return getEncounterUri(urlType);
    }
}
