/*
 * Decides whether the problem list may open, and builds its web page for an encounter. The access
 * checks run in a fixed order: patient, then security point, then server feature, and the first
 * one that fails is the answer. The encounter check adds one step in front and then reuses the
 * patient checks, since an EncounterContext is passed where a PatientContext is expected.
 * createEncounterFragment runs the whole chain again before it builds anything, so it never
 * returns a page the checks would refuse.
 */
package epic.mychart.android.library.springboard;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IProblemListComponentAPI;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.Parameter;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;

import java.util.Collections;

/**
 * The problem list component: the patient's problem list web page, opened for an encounter (the
 * encounter's CSN goes with it).
 */
public class ProblemListComponentAPI implements IProblemListComponentAPI {
    /**
     * The web mode names the page that MyChartWebViewFragment loads, and the security point is the
     * name the patient's checkAccess tests.
     */
    private static final String WEB_MODE = "problemlist";
    private static final String SECURITY_POINT = "PROBLEMLIST";

    /**
     * The first failing check decides: the patient, its security point, then the server.
     */
    @Override
    public ComponentAccessResult getPatientAccessStatus(PatientContext patientContext) {
        if (patientContext == null || patientContext.getPatient() == null || patientContext.getOrganization() == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        } else if (!patientContext.getPatient().checkAccess(SECURITY_POINT)) {
            return ComponentAccessResult.MISSING_SECURITY;
        } else if (!patientContext.getOrganization().supportsFeature(SupportedFeature.PROBLEM_LIST)) {
            return ComponentAccessResult.MISSING_SERVER_UPDATE;
        }
        return ComponentAccessResult.ACCESS_ALLOWED;
    }

    @Override
    public ComponentAccessResult getEncounterAccessStatus(EncounterContext encounterContext) {
        // A missing encounter gets the same answer as a missing patient: not authenticated.
        if (encounterContext == null || encounterContext.getEncounter() == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }
        return getPatientAccessStatus(encounterContext);
    }

    /**
     * Null unless the encounter has access.
     */
    @Override
    public Fragment createEncounterFragment(EncounterContext encounterContext) {
        if (getEncounterAccessStatus(encounterContext) != ComponentAccessResult.ACCESS_ALLOWED) {
            return null;
        }
        // The encounter context fills both context slots of MyChartWebArgs, and its CSN is the
        // only query parameter, named csn.
        return MyChartWebViewFragment.newInstance(new MyChartWebArgs(encounterContext, encounterContext, WEB_MODE,
                Collections.singletonList(new Parameter("csn", encounterContext.getEncounter().getCsn()))));
    }
}
