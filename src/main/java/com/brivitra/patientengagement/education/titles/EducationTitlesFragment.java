/*
 * Shows the education titles of either a patient or an encounter in a list, with a loading view
 * until data arrives and an empty label when the list has none. The context travels in the
 * fragment arguments, is read in onCreate, and chooses which view model query runs when the view
 * is built; an encounter context wins when both are set. The view model is scoped to the activity,
 * so its cached LiveData outlives this fragment, which observes that data and also serves as the
 * view model's error callback. A click on a title opens a detail fragment through the attached
 * host, which must implement IComponentHost.
 */
package com.brivitra.patientengagement.education.titles;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.OrganizationContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.education.R;
import com.brivitra.patientengagement.education.detail.EducationDetailFragment;
import com.brivitra.patientengagement.education.models.EducationTitle;
import com.brivitra.patientengagement.education.models.EducationTitlesResult;

/**
 * A fragment to show a list of education titles for a given patient or encounter.
 */
public class EducationTitlesFragment extends Fragment
        implements Observer<EducationTitlesResult>, EducationTitlesAdapter.TitleClickListener,
        EducationTitlesViewModel.ErrorCallback {

    /**
     * Argument keys; each factory sets only one of them, so the other reads back as null in
     * onCreate.
     */
    private static final String KEY_PATIENT_CONTEXT = "EducationTitlesFragment.KEY_PATIENT_CONTEXT";
    private static final String KEY_ENCOUNTER_CONTEXT = "EducationTitlesFragment.KEY_ENCOUNTER_CONTEXT";

    /**
     * Set in onAttach and cleared in onDetach, so it is null whenever the fragment is detached.
     */
    private IComponentHost host;
    private PatientContext patientContext;
    private EncounterContext encounterContext;

    private RecyclerView recyclerView;
    private EducationTitlesAdapter adapter;
    private TextView emptyLabel;
    private View loadingView;

    /**
     * Creates a new instance of the EducationTitlesFragment for a given patient.
     */
    public static EducationTitlesFragment newPatientInstance(PatientContext patientContext) {
        EducationTitlesFragment fragment = new EducationTitlesFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable(KEY_PATIENT_CONTEXT, patientContext);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Creates a new instance of the EducationTitlesFragment for a given encounter.
     */
    public static EducationTitlesFragment newEncounterInstance(EncounterContext encounterContext) {
        EducationTitlesFragment fragment = new EducationTitlesFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable(KEY_ENCOUNTER_CONTEXT, encounterContext);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host handles navigation and web service errors, so attaching to any other
        // context fails at once.
        if (context instanceof IComponentHost) {
            host = (IComponentHost) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement IComponentHost");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // With the factories only one key is present, so the other field stays null and later
            // code picks whichever context is set.
            patientContext = getArguments().getParcelable(KEY_PATIENT_CONTEXT);
            encounterContext = getArguments().getParcelable(KEY_ENCOUNTER_CONTEXT);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.wp_education_titles_fragment, container, false);
        IPETheme theme = getTheme();
        if (theme != null) {
            rootView.setBackgroundColor(theme.getBackgroundColor());
        }

        recyclerView = rootView.findViewById(R.id.wp_education_titles_recyclerview);
        adapter = new EducationTitlesAdapter(this, theme);
        recyclerView.setAdapter(adapter);
        // The list stays hidden and the loading view stays shown until showTitles receives a
        // result.
        recyclerView.setVisibility(View.GONE);
        recyclerView.setHasFixedSize(true);

        emptyLabel = rootView.findViewById(R.id.wp_education_titles_emptylist_textview);
        loadingView = rootView.findViewById(R.id.wp_education_titles_loading);
        loadingView.setVisibility(View.VISIBLE);

        // Loading runs after the adapter and views exist, so a value already cached in the view
        // model can be shown at once through showTitles.
        loadTitles();

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The title is set only while the fragment is attached to a host.
        if (host != null) {
            getActivity().setTitle(R.string.wp_education_titles_activity_title);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        host = null;
    }

    @Override
    public void onTitleClicked(EducationTitle title) {
        // The encounter context is checked first, as in loadTitles, so the detail screen uses the
        // same context as the list; with neither context the click does nothing.
        EducationDetailFragment fragment = null;
        if (encounterContext != null) {
            fragment = EducationDetailFragment.newEncounterInstance(title, encounterContext);
        } else if (patientContext != null) {
            fragment = EducationDetailFragment.newPatientInstance(title, patientContext);
        }

        if (fragment != null) {
            host.navigateToFragment(fragment, NavigationType.DRILLDOWN);
        }
    }

    @Override
    public void onChanged(EducationTitlesResult titles) {
        // A null value is ignored and the current views are left as they are.
        if (titles != null) {
            showTitles(titles);
        }
    }

    @Override
    public void onError(WebServiceFailedException e) {
        // The host gets the first chance to show the error; a toast is used when there is no host
        // or the host returns false, and nothing is shown when no activity is attached. The error
        // can be null when the view model finds that its cache entry is gone.
        if (host == null || !host.handleWebServiceError(e)) {
            if (getActivity() != null) {
                //Show a generic error message if the host doesn't handle common error display
                Toast.makeText(getActivity(), R.string.wp_generic_servererror, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Returns null when there is no organization context or no organization; onCreateView then
     * skips the background color but still passes the null theme on to the adapter.
     */
    private IPETheme getTheme() {
        OrganizationContext orgContext = ContextProvider.getInstance().getOrganizationContext();
        return (orgContext == null || orgContext.getOrganization() == null) ?
                null : orgContext.getOrganization().getTheme();
    }

    private void loadTitles() {
        // Without an activity there is no scope for the shared view model, so nothing loads and
        // the loading view stays visible.
        if (getActivity() == null) {
            return;
        }

        // Because of the activity scope, every fragment of this activity that asks gets the same
        // view model, with its cached results and its single error callback; setting the callback
        // here replaces any earlier one.
        EducationTitlesViewModel model = ViewModelProviders.of(getActivity()).get(EducationTitlesViewModel.class);
        model.setErrorCallback(this);
        LiveData<EducationTitlesResult> data = null;
        if (encounterContext != null) {
            data = model.getEncounterTitles(encounterContext);
        } else if (patientContext != null) {
            data = model.getPatientTitles(patientContext);
        }

        if (data != null) {
            // The current value is also shown right away, before the fragment reaches the started
            // state, so a cached result replaces the loading view without waiting for the
            // observer.
            data.observe(this, this);
            if (data.getValue() != null) {
                showTitles(data.getValue());
            }
        }
    }

    private void showTitles(EducationTitlesResult result) {
        if (adapter != null) {
            // isEncounter follows the same encounter-first rule that was used to choose the data
            // source.
            boolean isEncounter = encounterContext != null;
            adapter.setTitles(result.getTitles(), isEncounter);
        }

        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }

        if (emptyLabel != null && recyclerView != null) {
            // A null or empty title list shows the empty label instead of the list; for example, a
            // result with 0 titles hides the RecyclerView.
            if (result.getTitles() == null || result.getTitles().size() == 0) {
                emptyLabel.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            } else {
                emptyLabel.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
        }
    }
}
