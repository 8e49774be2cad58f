/*
 * Decides whether the happening-soon timeline may be shown for an encounter and, when it may,
 * builds the timeline fragment with an inpatient delegate. getEncounterAccessStatus checks in a
 * fixed order and returns the first result that fails: a missing context, a missing patient or
 * organization, the patient's access check, then server support for the feature.
 */
package com.brivitra.patientengagement.happeningsoon;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IHappeningSoonComponentAPI;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.happeningsoon.inpatient.InpatientTimelineDelegate;
import com.brivitra.patientengagement.happeningsoon.timeline.TimelineFragment;

public class HappeningSoonComponent implements IHappeningSoonComponentAPI {

    @Nullable
    @Override
    public Fragment createEncounterFragment(final EncounterContext context) {
        // Any result other than ACCESS_ALLOWED yields null, so callers must handle a missing
        // fragment and can ask getEncounterAccessStatus why.
        final ComponentAccessResult access = getEncounterAccessStatus(context);
        if (access != ComponentAccessResult.ACCESS_ALLOWED) {
            return null;
        }

        return TimelineFragment.newInstance(context, new InpatientTimelineDelegate(context));
    }

    @Override
    public ComponentAccessResult getEncounterAccessStatus(EncounterContext encounterContext) {

        if (null == encounterContext) {
            return ComponentAccessResult.UNKNOWN_ERROR;
        }
        // A missing patient and a missing organization both report NOT_AUTHENTICATED, so callers
        // cannot tell the two apart from the result.
        IPEPatient patient = encounterContext.getPatient();
        IPEOrganization org = encounterContext.getOrganization();

        if (null == patient) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }

        if (null == org) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }

        // A true result for this deny key means the patient is blocked from the component.
        if (patient.checkAccess("DENYBEDSIDESCHEDULE")) {
            return ComponentAccessResult.MISSING_SECURITY;
        }

        // The feature check comes after the security check, so a patient without access gets
        // MISSING_SECURITY even from a server that also lacks the feature.
        if (!org.supportsFeature(SupportedFeature.HAPPENING_SOON)) {
            return ComponentAccessResult.MISSING_SERVER_UPDATE;
        }

        return ComponentAccessResult.ACCESS_ALLOWED;
    }
}
