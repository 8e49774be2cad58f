/*
 * Answers access checks for the medications page at patient and encounter level and builds its web
 * fragments. getEncounterAccessStatus reuses getPatientAccessStatus by passing the encounter
 * context where a patient context is expected, then adds the organization's feature check.
 * createEncounterFragment builds a fragment only after that whole chain allows access.
 */
package epic.mychart.android.library.springboard;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IMedicationsBridgingComponentAPI;
import com.brivitra.patientengagement.core.component.IMedicationsComponentAPI;
import com.brivitra.patientengagement.core.mychartweb.Parameter;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;

import java.util.Collections;

/**
 * The medications component: the library's medications web page (the one WPAPIMedications opens),
 * for an encounter with the encounter's CSN. The page is the component itself, so it is not
 * bridged.
 */
public class MedicationsComponentAPI implements IMedicationsComponentAPI, IMedicationsBridgingComponentAPI {

    /**
     * The first failing check decides: the patient, the server, then the patient's security point.
     */
    @Override
    public ComponentAccessResult getPatientAccessStatus(PatientContext patientContext) {
        // A null context or patient means no one is signed in for this check.
        if (patientContext == null || patientContext.getPatient() == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        } else if (!SpringboardFeature.MEDICATIONS_LIST.isServerSupported()) {
            return ComponentAccessResult.MISSING_SERVER_UPDATE;
        } else if (!SpringboardFeature.MEDICATIONS_LIST.isSecurityEnabled(patientContext.getPatient())) {
            return ComponentAccessResult.MISSING_SECURITY;
        }
        return ComponentAccessResult.ACCESS_ALLOWED;
    }

    /**
     * The patient's access, and a server that has the medications of an encounter.
     */
    @Override
    public ComponentAccessResult getEncounterAccessStatus(EncounterContext encounterContext) {
        // A missing encounter or organization is also reported as NOT_AUTHENTICATED, before any
        // patient check runs.
        if (encounterContext == null || encounterContext.getEncounter() == null || encounterContext.getOrganization() == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }
        // The encounter context is passed as a patient context, so the patient, server and
        // security checks run for the encounter's patient, and their first failure is returned
        // unchanged.
        ComponentAccessResult patientAccess = getPatientAccessStatus(encounterContext);
        if (patientAccess != ComponentAccessResult.ACCESS_ALLOWED) {
            return patientAccess;
        } else if (!encounterContext.getOrganization().supportsFeature(SupportedFeature.ENCOUNTERSPECIFIC_MEDICATIONS)) {
            return ComponentAccessResult.MISSING_SERVER_UPDATE;
        }
        return ComponentAccessResult.ACCESS_ALLOWED;
    }

    /**
     * Null unless the encounter has access.
     */
    @Override
    public Fragment createEncounterFragment(EncounterContext encounterContext) {
        if (getEncounterAccessStatus(encounterContext) != ComponentAccessResult.ACCESS_ALLOWED) {
            return null;
        }
        // The only parameter is the encounter's CSN, sent under the name "csn".
        return SpringboardFeature.MEDICATIONS_LIST.createWebFragment(encounterContext,
                Collections.singletonList(new Parameter("csn", encounterContext.getEncounter().getCsn())));
    }

    @Override
    public boolean isBridgingEnabled() {
        return false;
    }

    /**
     * The current patient's medications page.
     */
    @Override
    public Fragment createMedicationsFragment(Context context) {
        // Builds the same fragment that MedicationsActivity shows, with no encounter or
        // parameters.
        return SpringboardFeature.MEDICATIONS_LIST.createWebFragment();
    }
}
