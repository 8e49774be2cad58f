/*
 * Describes one encounter of a patient as the session code sees it: its identifiers, an optional
 * per-encounter web service base URL, its alerts for a given patient, and a context value.
 */
package com.brivitra.patientengagement.core.session;

import com.brivitra.patientengagement.core.alerts.IPEEncounterAlert;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;

import java.util.List;

/**
 * An encounter of a patient. getCsn is what ContextProvider matches within a patient's encounter
 * list.
 */
public interface IPEEncounter {

    String getCsn();

    String getUci();

    /**
     * The base URL of web services for this encounter, or null to use the patient's.
     */
    String getUrl(UrlType urlType);

    List<IPEEncounterAlert> getEncounterAlerts(IPEPatient patient);

    String getContextValue();
}
