/*
 * Loads the providers of one encounter when its view is created and inflates a row for each into
 * the list. The EncounterContext travels in the arguments and is read back each time it is needed.
 * Errors and drill-downs both go to an IComponentHost found through getComponentHost, and they are
 * dropped when there is no host or no view.
 */
package com.brivitra.patientengagement.careteam.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.careteam.ProviderWebService;
import com.brivitra.patientengagement.careteam.ProviderWebServices;
import com.brivitra.patientengagement.careteam.R;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEEncounter;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.ui.ProviderImageView;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

/**
 * The encounter's care team: a row per provider with photo, name and role. Tapping a row shows
 * the provider's details, drilled down through the host.
 */
public class CareTeamFragment extends Fragment {
    /**
     * Argument key for the Parcelable EncounterContext. newInstance sets it and
     * getEncounterContext reads it, so the fragment must be made through newInstance.
     */
    static final String KEY_ENCOUNTER_CONTEXT = ".careteam.CareTeamFragment.KEY_ENCOUNTER_CONTEXT";

    public static Fragment newInstance(EncounterContext encounterContext) {
        Fragment retVal = new CareTeamFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_ENCOUNTER_CONTEXT, encounterContext);
        retVal.setArguments(args);
        return retVal;
    }

    EncounterContext getEncounterContext() {
        return getArguments().getParcelable(KEY_ENCOUNTER_CONTEXT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.wp_care_team_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Runs on every view creation, so returning from a provider's details loads the list again
        // into the new view.
        loadProviders();
    }

    /**
     * The _2019 call, or the legacy one when the organization lacks TREATMENT_TEAM_2019.
     */
    void loadProviders() {
        EncounterContext encounterContext = getEncounterContext();
        IPEEncounter encounter = encounterContext.getEncounter();
        // Both calls pass the encounter's CSN and UCI and false for RTLS providers; only the
        // endpoint and the answer type differ.
        if (encounterContext.getOrganization().supportsFeature(SupportedFeature.TREATMENT_TEAM_2019)) {
            load(ProviderWebServices.getInstance().getEncounterProviders(encounterContext, encounter.getCsn(), encounter.getUci(), false));
        } else {
            load(ProviderWebServices.getInstance().getEncounterProvidersLegacy(encounterContext, encounter.getCsn(), encounter.getUci(), false));
        }
    }

    <T extends ProviderWebService.ProvidersResponse> void load(IWebService<T> webService) {
        // Generic over the answer type so that both encounter calls share one completion path. The
        // loading view stays up until showProviders or the error listener hides it.
        webService.setCompleteListener(new OnWebServiceCompleteListener<T>() {
            @Override
            public void onComplete(T response) {
                showProviders(response);
            }
        }).setErrorListener(errorListener(this, R.id.wp_care_team_loading)).execute();
    }

    /**
     * The answer may come after the view is gone; it is then dropped.
     */
    private void showProviders(ProviderWebService.ProvidersResponse response) {
        View view = getView();
        if (view == null) {
            return;
        }
        // Rows are appended to the list without clearing it; each view creation starts from a
        // freshly inflated list.
        view.findViewById(R.id.wp_care_team_loading).setVisibility(View.GONE);
        LinearLayout list = (LinearLayout) view.findViewById(R.id.wp_care_team_providers);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (final ProviderWebService.Provider provider : response.getProviders()) {
            // Each row is inflated against the list for its layout parameters but not attached, so
            // addView below adds it once, in server order. The photo view gets the provider as its
            // image data source, which loads by ID because getImageUrl returns null.
            View row = inflater.inflate(R.layout.wp_care_team_provider_item, list, false);
            ((ProviderImageView) row.findViewById(R.id.wp_care_team_provider_photo)).loadImage(provider, provider.getProviderId(), getEncounterContext());
            ((TextView) row.findViewById(R.id.wp_care_team_provider_name)).setText(provider.getName());
            ((TextView) row.findViewById(R.id.wp_care_team_provider_role)).setText(provider.getRole());
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The host is looked up at tap time, not when the row is built, so a tap made
                    // when there is no host does nothing.
                    IComponentHost host = getComponentHost(CareTeamFragment.this);
                    if (host != null) {
                        host.navigateToFragment(ProviderBioFragment.newInstance(getEncounterContext(), provider.getProviderId()), NavigationType.DRILLDOWN);
                    }
                }
            });
            list.addView(row);
        }
    }

    /**
     * Hides the fragment's loading view and hands the error to the host.
     */
    static OnWebServiceErrorListener errorListener(final Fragment fragment, final int loadingId) {
        return new OnWebServiceErrorListener() {
            @Override
            public void onError(WebServiceFailedException ex) {
                // An error that arrives after the view is gone is ignored entirely, and the host
                // is not told.
                if (fragment.getView() != null) {
                    fragment.getView().findViewById(loadingId).setVisibility(View.GONE);
                    IComponentHost host = getComponentHost(fragment);
                    if (host != null) {
                        host.handleWebServiceError(ex);
                    }
                }
            }
        };
    }

    /**
     * The parent fragment when it is a host, else the activity; null when neither is.
     */
    static IComponentHost getComponentHost(Fragment fragment) {
        // A parent fragment that is a host wins over the activity; for example, a host fragment
        // inside a host activity receives the calls.
        if (fragment.getParentFragment() instanceof IComponentHost) {
            return (IComponentHost) fragment.getParentFragment();
        }
        return fragment.getContext() instanceof IComponentHost ? (IComponentHost) fragment.getContext() : null;
    }
}
