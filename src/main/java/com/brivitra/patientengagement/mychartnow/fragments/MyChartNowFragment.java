/*
 * Hosts the main screen: it loads NowInfo for the patient and builds the header, activity and
 * widget child fragments from the encounter's features. On success the encounter is registered
 * with ContextProvider to get a bedside context. The features are split by type, and header and
 * widget fragments are placed in one transaction. The activity fragment is added later in its own
 * transaction once FeatureLoader finishes, through a weakly held callback. A welcome dialog
 * appears once per context and encounter until a SharedPreferences flag records its dismissal. The
 * fragment also acts as IComponentHost for its children, forwarding every call to its own host.
 */
package com.brivitra.patientengagement.mychartnow.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.session.BedsideContext;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.mychartnow.MyChartNowComponentAPI;
import com.brivitra.patientengagement.mychartnow.R;
import com.brivitra.patientengagement.mychartnow.loaders.FeatureLoader;
import com.brivitra.patientengagement.mychartnow.models.Feature;
import com.brivitra.patientengagement.mychartnow.models.NowContextType;
import com.brivitra.patientengagement.mychartnow.models.NowEncounter;
import com.brivitra.patientengagement.mychartnow.models.NowInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;

public class MyChartNowFragment extends Fragment implements IComponentHost {

    private static final String KEY_PATIENT_CONTEXT = "MyChartNowFragment.KEY_PATIENT_CONTEXT";
    /**
     * Saves welcomeMessageShown across recreation so a dialog that is already up is not shown a
     * second time.
     */
    private static final String KEY_IS_SHOWING_WELCOME_MESSAGE = ".mychartnow.fragments.MyChartNowFragment._isShowingWelcomeMessage";

    /**
     * Set to true when the dialog is shown and reset to false when its result comes back in
     * onActivityResult.
     */
    private boolean welcomeMessageShown;
    /**
     * Holds the last loaded info and stays null until the first successful load; the welcome logic
     * and addActivityFragment read it.
     */
    private NowInfo nowInfo;

    public static Fragment newInstance(PatientContext patientContext) {
        Fragment retVal = new MyChartNowFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_PATIENT_CONTEXT, patientContext);
        retVal.setArguments(args);
        return retVal;
    }

    private PatientContext getPatientContext() {
        if(getArguments() != null && getArguments().containsKey(KEY_PATIENT_CONTEXT)) {
            return getArguments().getParcelable(KEY_PATIENT_CONTEXT);
        }

        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.wp_mychart_now_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The flag is restored before the load starts, so showWelcomeMessageIfNeeded sees the
        // saved value when the load completes.
        if (savedInstanceState != null) {
            welcomeMessageShown = savedInstanceState.getBoolean(KEY_IS_SHOWING_WELCOME_MESSAGE);
        }
        // Falls back to a newly created API when none is registered under the MyChartNow key.
        MyChartNowComponentAPI api = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.MyChartNow, MyChartNowComponentAPI.class);
        if (api == null) {
            api = new MyChartNowComponentAPI();
        }
        api.loadNowInfo(getPatientContext(),
                new OnWebServiceCompleteListener<NowInfo>() {
                    @Override
                    public void onComplete(NowInfo model) {
                        onNowInfoLoaded(model);
                    }
                },
                new OnWebServiceErrorListener() {
                    @Override
                    public void onError(WebServiceFailedException ex) {
                        onWebServiceError(ex);
                    }
                });
    }

    /**
     * Hides the spinner before forwarding the error; with no host the error is dropped.
     */
    private void onWebServiceError(WebServiceFailedException ex) {
        hideLoading(getView());
        if (getComponentHost() != null) {
            getComponentHost().handleWebServiceError(ex);
        }
    }

    private void onNowInfoLoaded(NowInfo nowInfo) {
        final PatientContext patientContext = getPatientContext();
        // The encounter is read before the null check, so nowInfo itself must not be null here.
        final NowEncounter encounter = nowInfo.getEncounter();
        if (patientContext == null) {
            return;
        }

        // Stored before the view check, so the welcome and dismiss logic have data even when the
        // view is already gone.
        this.nowInfo = nowInfo;

        View view = getView();
        if(view == null) {
            return;
        }
        hideLoading(view);

        // The single encounter must be registered with ContextProvider before the bedside context
        // is requested for it. If none comes back, the spinner is already hidden and no child
        // fragments are added.
        ContextProvider.getInstance().setEncounters(patientContext.getOrganization(), patientContext.getUser(), patientContext.getPatient(), Collections.singletonList(encounter));
        final BedsideContext bedsideContext = ContextProvider.getInstance().getBedsideContext(patientContext.getOrganization(), patientContext.getUser(), patientContext.getPatient(), encounter);
        if(bedsideContext == null)
        {
            return;
        }

        ArrayList<Feature> activityItems = new ArrayList<>();
        ArrayList<Feature> widgetItems = new ArrayList<>();
        ArrayList<Feature> headerItems = new ArrayList<>();
        // Widget is checked first, so a feature that is both a widget and button-plus goes to the
        // widgets; everything else is an activity.
        for(Feature feature : encounter.getFeatures()) {
            if (feature.getActivity().isWidget()) {
                widgetItems.add(feature);
            } else if (feature.getActivity().isButtonPlus()) {
                headerItems.add(feature);
            } else {
                activityItems.add(feature);
            }
        }

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        addHeaderFragment(transaction, nowInfo, headerItems);
        // With a context, the activity fragment is added later in a separate transaction once
        // FeatureLoader calls back; without one, it is placed synchronously in this transaction.
        if (getContext() != null) {
            FeatureLoader loader = new FeatureLoader(new ActivityFragmentCallback(this, patientContext, bedsideContext, activityItems));
            loader.load(getContext(), activityItems);
        } else {
            addActivityFragment(transaction, patientContext, bedsideContext, activityItems);
        }
        // Drop widget fragments left from an earlier load
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            if (fragment instanceof WidgetFragment) {
                transaction.remove(fragment);
            }
        }
        // Widgets are added in list order, and any the bedside context lacks security for are
        // skipped.
        for (Feature widgetItem : widgetItems) {
            if (widgetItem.getActivity().hasSecurityForEncounter(bedsideContext)) {
                addWidgetFragment(transaction, patientContext, bedsideContext, widgetItem);
            }
        }
        // The header replace, the removal of stale widgets and the new widget adds all apply
        // together in this single commit.
        transaction.commit();

        ((ImageView)view.findViewById(R.id.footerImageLeft)).setImageResource(nowInfo.getContextId().getFooterImageLeft());
        ((ImageView)view.findViewById(R.id.footerImageRight)).setImageResource(nowInfo.getContextId().getFooterImageRight());

        // Runs last, after the child fragments and footer images are in place.
        showWelcomeMessageIfNeeded();
    }

    /**
     * Static and tolerant of a null view, so the error path can call it after the view is gone.
     */
    private static void hideLoading(View view) {
        if (view != null) {
            view.findViewById(R.id.wp_mychart_now_loading).setVisibility(View.GONE);
        }
    }

    private void showWelcomeMessageIfNeeded() {
        // Shows the dialog only if it is not already up, info is loaded, and
        // shouldShowWelcomeMessage agrees.
        if (!welcomeMessageShown && nowInfo != null && shouldShowWelcomeMessage(nowInfo.getContextId())) {
            welcomeMessageShown = true;
            // Request code 1 here is the value onActivityResult switches on.
            WelcomeMessageDialog.show(this, getPatientContext(), nowInfo, 1);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_IS_SHOWING_WELCOME_MESSAGE, welcomeMessageShown);
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Case 1 is the welcome dialog. The two listed result codes persist its dismissal, and
        // either way the flag is cleared so a later load can show it again if nothing was
        // persisted.
        switch (requestCode) {
            case 1:
                if (resultCode == WelcomeMessageDialog.RESULT_DISMISSED || resultCode == 2) {
                    dismissWelcomeMessage();
                }
                welcomeMessageShown = false;
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Uses replace, so each load swaps out the previous header fragment instead of stacking
     * another one.
     */
    private void addHeaderFragment(FragmentTransaction ft, NowInfo nowInfo, ArrayList<Feature> headerItems) {
        Fragment headerFragment = ActivityHeaderFragment.newInstance(getPatientContext(), nowInfo, headerItems);
        ft.replace(R.id.header_fragment_holder, headerFragment);
    }

    private void addWidgetFragment(FragmentTransaction ft, PatientContext patientContext, EncounterContext encounterContext, Feature feature) {
        Fragment featureFragment = WidgetFragment.newInstance(patientContext, encounterContext, feature);

        // WidgetFragment.newInstance can return null, and that feature then gets no widget.
        if (featureFragment != null) {
            ft.add(R.id.widget_fragments, featureFragment);
        }
    }

    /**
     * The header label comes from the encounter's context type; if nowInfo, the encounter or its
     * context id is missing, the label is null and the activity fragment hides its header.
     */
    private void addActivityFragment(FragmentTransaction ft, PatientContext patientContext, EncounterContext encounterContext, ArrayList<Feature> activityItems) {
        CharSequence headerLabel;
        NowEncounter encounter;
        if (nowInfo != null &&
                (encounter = nowInfo.getEncounter()) != null &&
                encounter.getContextId() != null) {
            headerLabel = encounter.getContextId().getActivityHeader(getContext(), patientContext);
        } else {
            headerLabel = null;
        }

        Fragment activityFragment = MyChartNowActivityFragment.newInstance(patientContext, encounterContext, activityItems, headerLabel);

        ft.replace(R.id.activity_fragment_holder, activityFragment);
    }

    /**
     * Returns true when there is no context, the context type is null or the encounter is missing.
     * Otherwise it returns true unless the dismissed flag is set. The key joins the prefix, the
     * context's unique identifier and the encounter CSN, so identifier A with CSN 5 ends in
     * "_A_5".
     */
    private boolean shouldShowWelcomeMessage(NowContextType context) {
        return getContext() == null ||
                context == null ||
                nowInfo.getEncounter() == null ||
                !getContext().getSharedPreferences("MyChartNow", Context.MODE_PRIVATE).
                        getBoolean("com.brivitra.patientengagement.mychartnow.welcomeMessageDismissed_" + context.uniqueIdentifier() + "_" + nowInfo.getEncounter().getCsn(), false);
    }

    /**
     * Writes true under the same key pattern that shouldShowWelcomeMessage reads, here built from
     * the encounter's own context id; apply saves it asynchronously.
     */
    private void dismissWelcomeMessage() {
        if (getContext() != null && nowInfo != null && nowInfo.getEncounter() != null) {
            if(nowInfo.getEncounter() != null) {
                if(nowInfo.getEncounter().getContextId() != null) {
                    NowContextType context = nowInfo.getEncounter().getContextId();

                    SharedPreferences.Editor editor = getContext().getSharedPreferences("MyChartNow", Context.MODE_PRIVATE).edit();
                    editor.putBoolean("com.brivitra.patientengagement.mychartnow.welcomeMessageDismissed_" + context.uniqueIdentifier() + "_" + nowInfo.getEncounter().getCsn(), true);
                    editor.apply();
                }
            }
        }
    }

    /**
     * Holds the fragment weakly so a pending feature load does not keep a destroyed fragment
     * alive. If the fragment was collected or is no longer added, nothing is added.
     */
    private static class ActivityFragmentCallback implements FeatureLoader.LoadCallback {
        private final WeakReference<MyChartNowFragment> fragmentRef;
        private final PatientContext patientContext;
        private final EncounterContext encounterContext;
        private final ArrayList<Feature> features;

        private ActivityFragmentCallback(MyChartNowFragment fragment, PatientContext patientContext, EncounterContext encounterContext, ArrayList<Feature> features) {
            fragmentRef = new WeakReference<>(fragment);
            this.patientContext = patientContext;
            this.encounterContext = encounterContext;
            this.features = features;
        }

        @Override
        public void onFeaturesLoaded() {
            MyChartNowFragment fragment = fragmentRef.get();
            if (fragment != null && fragment.isAdded()) {
                FragmentTransaction ft = fragment.getChildFragmentManager().beginTransaction();
                fragment.addActivityFragment(ft, patientContext, encounterContext, features);
                // The loader can finish after the fragment's state has been saved, and a plain
                // commit would throw at that point.
                ft.commitAllowingStateLoss();
            }
        }
    }

    @Override
    public boolean handleWebServiceError(WebServiceFailedException ex) {
        // Returns false when there is no host to handle the error.
        return getComponentHost() != null && getComponentHost().handleWebServiceError(ex);
    }

    @Override
    public boolean isRecoverableError(WebServiceFailedException ex) {
        return getComponentHost() != null && getComponentHost().isRecoverableError(ex);
    }

    @Override
    public void navigateToFragment(Fragment fragment, NavigationType navigationType) {
        if(getComponentHost() != null) {
            getComponentHost().navigateToFragment(fragment, navigationType);
        }
    }

    @Override
    public void openLink(String link) {
        // Links are not handled by this host
    }

    /**
     * The parent fragment takes precedence over the activity context; null means neither
     * implements IComponentHost.
     */
    private IComponentHost getComponentHost() {
        if (getParentFragment() instanceof IComponentHost) {
            return (IComponentHost) getParentFragment();
        } else if (getContext() instanceof IComponentHost) {
            return (IComponentHost) getContext();
        } else {
            return null;
        }
    }
}
