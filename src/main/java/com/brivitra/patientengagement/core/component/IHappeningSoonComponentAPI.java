package com.brivitra.patientengagement.core.component;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.EncounterContext;

/**
 * Happening Soon (schedule timeline) component for an encounter.
 */
public interface IHappeningSoonComponentAPI extends IComponentAPI {

    /**
     * Null unless getEncounterAccessStatus gives ACCESS_ALLOWED.
     */
    @Nullable
    Fragment createEncounterFragment(EncounterContext context);

    ComponentAccessResult getEncounterAccessStatus(EncounterContext encounterContext);
}
