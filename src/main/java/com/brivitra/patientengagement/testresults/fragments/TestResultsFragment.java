/*
 * Pages through the test results of a patient, or of an encounter. loadNextPage picks the
 * encounter or patient service by the PatientContext subtype and passes the trackers from the last
 * response. On completion it appends the results and stores the next trackers and hasMoreResults,
 * and showResults pushes the whole accumulated list to the adapter. The adapter's onLoadMore
 * callback asks for further pages, and the loading flag keeps requests one at a time. Results live
 * in fields, so a recreated view shows them again without fetching.
 */
package com.brivitra.patientengagement.testresults.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEEncounter;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.utilities.AlertUtil;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.testresults.R;
import com.brivitra.patientengagement.testresults.TestResultWebServices;
import com.brivitra.patientengagement.testresults.adapters.TestResultsAdapter;
import com.brivitra.patientengagement.testresults.listeners.TestResultListener;
import com.brivitra.patientengagement.testresults.models.IncrementalLoadingTracker;
import com.brivitra.patientengagement.testresults.models.TestResult;
import com.brivitra.patientengagement.testresults.models.TestResultListResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * The results of a patient, or of an encounter when its context is one: newest first between the
 * organization's pre and post text, a page at a time. The next page loads when the list is
 * scrolled to its end.
 */
public class TestResultsFragment extends Fragment implements TestResultListener {
    private static final String KEY_PATIENT_CONTEXT = "TestResultsFragment.KEY_PATIENT_CONTEXT";
    /**
     * Origins passed to the adapter; getOrigin picks one by context type.
     */
    private static final String ORIGIN_PATIENT = "TestResults";
    private static final String ORIGIN_ENCOUNTER = "MyChartNow";

    /**
     * Every page received is appended here. Nothing here clears the list, so each page follows the
     * ones before it.
     */
    private final List<TestResult> results = new ArrayList<>();
    /**
     * Null until the first response, so the first request starts at the beginning. After that it
     * holds what the last response returned.
     */
    private IncrementalLoadingTracker[] nextLabMaps;
    private boolean hasMoreResults;
    /**
     * True while a request is out; cleared in both the complete and the error listener.
     */
    private boolean loading;
    private TestResultsAdapter adapter;

    /**
     * An encounter context shows the encounter's results.
     */
    public static TestResultsFragment newInstance(PatientContext patientContext) {
        TestResultsFragment fragment = new TestResultsFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_PATIENT_CONTEXT, patientContext);
        fragment.setArguments(args);
        return fragment;
    }

    private PatientContext getPatientContext() {
        // Without arguments the context is null, and the methods below dereference it unchecked,
        // so the fragment must come from newInstance.
        return getArguments() == null ? null : getArguments().getParcelable(KEY_PATIENT_CONTEXT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wp_testresults_fragment, container, false);
        RecyclerView list = view.findViewById(R.id.wp_testresults_list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter starts empty and is rebuilt with every view; onViewCreated refills it
        // through showResults.
        adapter = new TestResultsAdapter(getPatientContext(), new ArrayList<TestResult>(), getOrigin(), false);
        adapter.setListener(this);
        list.setAdapter(adapter);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // A fragment whose view is recreated keeps its fields, so results already loaded are shown
        // again rather than fetched. An empty list means no results have arrived yet.
        if (results.isEmpty()) {
            loadNextPage();
        } else {
            showResults();
        }
    }

    private String getOrigin() {
        return getPatientContext() instanceof EncounterContext ? ORIGIN_ENCOUNTER : ORIGIN_PATIENT;
    }

    /**
     * Results of other organizations are asked for when the server shows them.
     */
    private void loadNextPage() {
        // Set before the request goes out, so onLoadMore calls made during the request do not
        // start a second one.
        loading = true;
        PatientContext patientContext = getPatientContext();
        // Other organizations' results are included only when the patient's organization supports
        // HAPPY_TOGETHER.
        boolean showExternal = patientContext.getOrganization().supportsFeature(SupportedFeature.HAPPY_TOGETHER);
        IWebService<TestResultListResponse> service;
        if (patientContext instanceof EncounterContext) {
            IPEEncounter encounter = ((EncounterContext) patientContext).getEncounter();
            // The encounter's csn and uci narrow the request to that encounter's results.
            service = TestResultWebServices.getInstance().createEncounterService((EncounterContext) patientContext, nextLabMaps, showExternal,
                    encounter.getCsn(), encounter.getUci(), false);
        } else {
            service = TestResultWebServices.getInstance().createPagedService(patientContext, nextLabMaps, showExternal, false);
        }
        service.setCompleteListener(new OnWebServiceCompleteListener<TestResultListResponse>() {
            @Override
            public void onComplete(TestResultListResponse response) {
                loading = false;
                // getResults never returns null, so an empty page appends nothing. Example: a
                // first response with 20 results and one tracker gives 20 rows and hasMoreResults
                // true, and a later response with no trackers sets it false so onLoadMore stops.
                results.addAll(response.getResults());
                nextLabMaps = response.getNextLabMaps();
                hasMoreResults = response.hasMoreResults();
                // When the view is gone, showResults returns early; the fields keep the page, and
                // it is shown once the view is recreated.
                showResults();
            }
        }).setErrorListener(new OnWebServiceErrorListener() {
            @Override
            public void onError(WebServiceFailedException ex) {
                loading = false;
                // nextLabMaps and hasMoreResults keep their values, so a later onLoadMore asks for
                // the same page again while more results are marked as left.
                hideLoading();
                // The error goes to the host only when the context is a component host; otherwise
                // only the spinner is hidden.
                if (getContext() instanceof IComponentHost) {
                    ((IComponentHost) getContext()).handleWebServiceError(ex);
                }
            }
        }).execute();
    }

    private void showResults() {
        IPEOrganization organization = getPatientContext().getOrganization();
        // The response can arrive after the view is destroyed, and the custom texts need an
        // organization.
        if (getView() == null || organization == null) {
            return;
        }
        hideLoading();
        // The adapter always receives the full accumulated list, not only the new page, together
        // with the organization's pre and post text.
        adapter.updateItems(organization.getCustomString(getContext(), IPEOrganization.OrganizationCustomString.TestResultsPreText),
                organization.getCustomString(getContext(), IPEOrganization.OrganizationCustomString.TestResultsPostText),
                results, hasMoreResults, getOrigin());
    }

    private void hideLoading() {
        if (getView() != null) {
            // Hidden on completion and on error, and never shown again here, so later pages load
            // without the indicator.
            getView().findViewById(R.id.wp_testresults_loading).setVisibility(View.GONE);
        }
    }

    /**
     * The external-data icon: where the result comes from.
     */
    @Override
    public void onResultSelected(TestResult testResult) {
        // The result's organization name serves as both the title and the argument of the message.
        showAlert(testResult.getOrganization().getOrganizationName(),
                getString(R.string.wp_test_results_external_message, testResult.getOrganization().getOrganizationName()));
    }

    /**
     * "Show more" of the pretext: the whole text.
     */
    @Override
    public void onLinkSelected(String text) {
        showAlert(null, text);
    }

    /**
     * Called on every bind of the last row, so only one page loads at a time, and only while
     * more are left.
     */
    @Override
    public void onLoadMore() {
        if (hasMoreResults && !loading) {
            loadNextPage();
        }
    }

    private void showAlert(String title, String message) {
        AlertUtil.AlertDialogFragment alert = AlertUtil.createAlertDialog(getPatientContext(), title, message);
        alert.setOkButton(getContext(), null);
        // Shown with the child fragment manager, so the dialog belongs to this fragment.
        alert.show(getChildFragmentManager(), null);
    }
}
