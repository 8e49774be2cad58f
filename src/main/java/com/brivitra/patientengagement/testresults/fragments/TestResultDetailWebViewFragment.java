/*
 * Shows a web page inside a child web view fragment that is declared in this fragment's layout.
 * newInstance stores the patient context, user context and parameter list in the arguments bundle.
 * onCreateView reads them back, wraps them with the fixed key "labdetail" into MyChartWebArgs and
 * hands them to the child. As the child's client, this fragment shows its loading view when a page
 * starts and hides it when a page finishes.
 */
package com.brivitra.patientengagement.testresults.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.Parameter;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.testresults.R;

import java.util.ArrayList;

public class TestResultDetailWebViewFragment extends Fragment implements MyChartWebViewFragment.Client {

    private static final String KEY_PATIENT_CONTEXT = "CustomReportWebViewFragment#KEY_PATIENT_CONTEXT";
    private static final String KEY_USER_CONTEXT = "CustomReportWebViewFragment#KEY_USER_CONTEXT";
    private static final String KEY_PARAMETERS = "CustomReportWebViewFragment#KEY_PARAMETERS";

    private View loadingView;

    /**
     * Use this factory rather than the constructor, because onCreateView only configures the child
     * when an arguments bundle exists. A bundle set with setArguments is also restored by the
     * framework when the fragment is recreated.
     */
    public static TestResultDetailWebViewFragment newInstance(PatientContext patientContext, UserContext userContext,
                                                              ArrayList<Parameter> parameters) {
        Bundle args = new Bundle();
        args.putParcelable(KEY_PATIENT_CONTEXT, patientContext);
        args.putParcelable(KEY_USER_CONTEXT, userContext);
        args.putParcelableArrayList(KEY_PARAMETERS, parameters);

        TestResultDetailWebViewFragment testResultDetailWebViewFragment = new TestResultDetailWebViewFragment();
        testResultDetailWebViewFragment.setArguments(args);
        return testResultDetailWebViewFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wp_webview_fragment, container, false);

        loadingView = view.findViewById(R.id.wp_webview_loading);

        // The child is declared in the inflated layout, so it is looked up by id in the child
        // fragment manager. If it is absent, no web arguments are set and the page is never
        // configured here.
        MyChartWebViewFragment fragment = (MyChartWebViewFragment) getChildFragmentManager().findFragmentById(R.id.wp_webviewfragment);
        Bundle args = getArguments();
        if (args != null) {
            PatientContext patCtx = args.getParcelable(KEY_PATIENT_CONTEXT);
            UserContext usrCtx = args.getParcelable(KEY_USER_CONTEXT);
            ArrayList<Parameter> parameters = args.getParcelableArrayList(KEY_PARAMETERS);

            // Only the user context and the child are required; the patient context and parameter
            // list are passed through even if they came back null.
            if (usrCtx != null && fragment != null) {
                fragment.setWebArgs(new MyChartWebArgs(usrCtx, patCtx, "labdetail", parameters));
            }
        }
        return view;
    }

    @Override
    public void onPageStarted(String url) {
        // loadingView is assigned only in onCreateView, so a page callback that arrives before
        // then is ignored.
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageFinished(String url) {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLogout() {
        //NOOP
    }

    @Override
    public void onWindowClosed() {
        //NOOP
    }

    @Override
    public void onPdfOpened(Uri uri) {
        //NOOP
    }

    @Override
    public boolean shouldOverrideUrlLoading(Uri url, boolean isExternalAppRequest) {
        return false;
    }

    @Override
    public void onLoadFailed() {

    }

    @Override
    public void onReauthRequired() {

    }

}
