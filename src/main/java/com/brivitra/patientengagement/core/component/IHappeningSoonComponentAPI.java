package com.brivitra.patientengagement.core.component;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.EncounterContext;

/**
 * Happening Soon (schedule timeline) component for an encounter.
 */
public interface IHappeningSoonComponentAPI extends IComponentAPI {

    /**
     * Null unless getHappeningSoonAccessResult gives ACCESS_ALLOWED.
     */
    @Nullable
    Fragment getHappeningSoonFragment(EncounterContext context);

    ComponentAccessResult getHappeningSoonAccessResult(EncounterContext encounterContext);

    /**
     * The name the other encounter components use for getHappeningSoonAccessResult.
     */
    default ComponentAccessResult getEncounterAccessStatus(EncounterContext encounterContext) {
        return getHappeningSoonAccessResult(encounterContext);
    }

    /**
     * The name the other encounter components use for getHappeningSoonFragment.
     */
    default Fragment createEncounterFragment(EncounterContext encounterContext) {
        return getHappeningSoonFragment(encounterContext);
    }
}
