/*
 * Shows one education title's page in the inherited web view. newInstance picks the route from the
 * title: a non-extensible link is put into the web args that the parent fragment's factory builds,
 * while an extensible link starts with an empty bundle and is resolved in onViewCreated, where an
 * inline education service returns the address that is then loaded. Both routes store the title
 * and the context in the arguments, so onViewCreated can tell them apart.
 */
package com.brivitra.patientengagement.education.detail;

import android.os.Bundle;
import android.view.View;

import com.brivitra.patientengagement.core.inlineeducation.GeneratedInlineEducationWebServiceAPI;
import com.brivitra.patientengagement.core.model.WebUrl;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.Parameter;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.education.models.EducationTitle;

import java.util.Collections;

/**
 * The content of an education title: the page its link names, in the web view. A MyChart link is
 * the education page of the website; the page of an extensible link is at the address the server
 * gives for the link.
 */
public class EducationDetailFragment extends MyChartWebViewFragment {
    /**
     * Mode passed in the web args of a non-extensible link, together with the link as the
     * parameter named link.
     */
    private static final String WEB_MODE = "education";
    /**
     * Argument keys for the title and the context; both are stored as Parcelables.
     */
    private static final String KEY_TITLE = "EducationDetailFragment.KEY_TITLE";
    private static final String KEY_CONTEXT = "EducationDetailFragment.KEY_CONTEXT";

    public static EducationDetailFragment newPatientInstance(EducationTitle title, PatientContext patientContext) {
        return newInstance(title, patientContext);
    }

    public static EducationDetailFragment newEncounterInstance(EducationTitle title, EncounterContext encounterContext) {
        return newInstance(title, encounterContext);
    }

    /**
     * A MyChart link goes in the web args, which open the page as any other web page.
     */
    private static EducationDetailFragment newInstance(EducationTitle title, PatientContext context) {
        // Only the non-extensible case borrows the bundle from MyChartWebViewFragment.newInstance;
        // that fragment is discarded, and its arguments carry over to this one.
        Bundle arguments = title.isExtensibleLink() ? new Bundle() : MyChartWebViewFragment.newInstance(new MyChartWebArgs(context, context,
                WEB_MODE, Collections.singletonList(new Parameter("link", title.getLink())))).getArguments();
        // Added after the web args, so they join whichever bundle was chosen.
        arguments.putParcelable(KEY_TITLE, title);
        arguments.putParcelable(KEY_CONTEXT, context);
        EducationDetailFragment fragment = new EducationDetailFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Asks the server for the address of an extensible link and loads it; an error is told as a
     * failed page.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EducationTitle title = getArguments().getParcelable(KEY_TITLE);
        PatientContext context = getArguments().getParcelable(KEY_CONTEXT);
        // A non-extensible link needs no call; its page was fixed by the web args in newInstance.
        if (!title.isExtensibleLink()) {
            return;
        }
        // An EncounterContext gets the encounter form of the service; any other context gets the
        // patient form.
        IWebService<WebUrl> service = context instanceof EncounterContext
                ? GeneratedInlineEducationWebServiceAPI.getInstance().createExtensibleLinkService((EncounterContext) context)
                : GeneratedInlineEducationWebServiceAPI.getInstance().createExtensibleLinkService(context);
        service.addParameter("Link", title.getLink())
                .setCompleteListener(new OnWebServiceCompleteListener<WebUrl>() {
                    @Override
                    public void onComplete(WebUrl webUrl) {
                        // The answer can arrive after the fragment has left its activity; loading
                        // is skipped then.
                        if (isAdded()) {
                            loadUrl(webUrl.getUrl());
                        }
                    }
                })
                .setErrorListener(new OnWebServiceErrorListener() {
                    @Override
                    public void onError(WebServiceFailedException e) {
                        showError();
                    }
                })
                .execute();
    }
}
