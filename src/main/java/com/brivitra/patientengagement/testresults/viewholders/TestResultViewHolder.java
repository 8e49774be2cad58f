/*
 * Fills one test result list row from a TestResult. bind sets the separator, unread marker,
 * abnormal icon, title, ordering provider and formatted date. It then decides whether a preview
 * body and provider photo appear, based on an access check from the component API provider and on
 * whether the result is read, hidden, external or has no preview. External results get a clickable
 * icon that reports the result to the listener. Last, a spoken content description is built by
 * nesting format strings in a fixed order.
 */
package com.brivitra.patientengagement.testresults.viewholders;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.ITestResultDetailComponentAPI;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.ui.ProviderImageView;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.testresults.R;
import com.brivitra.patientengagement.testresults.listeners.TestResultListener;
import com.brivitra.patientengagement.testresults.models.TestResult;

public class TestResultViewHolder extends RecyclerView.ViewHolder {
    private final View rootView;
    public final View resultRow;
    private final View separatorView;
    private final TextView titleView;
    private final TextView subtitleView;
    private final TextView dateView;
    private final TextView previewBodyView;
    private final ProviderImageView photoView;
    private final View readView;
    private final ImageView abnormalIcon;
    private final ImageView externalDataIcon;

    public TestResultViewHolder(View rootView) {
        super(rootView);
        this.rootView = rootView;
        this.resultRow = rootView;
        this.separatorView = rootView.findViewById(R.id.wp_testresultslistitem_separator);
        this.readView = rootView.findViewById(R.id.wp_testresultslistitem_read);
        this.titleView = rootView.findViewById(R.id.wp_testresultslistitem_title);
        this.abnormalIcon = rootView.findViewById(R.id.wp_testresultslistitem_abnormal);
        this.externalDataIcon = rootView.findViewById(R.id.wp_external_data_icon);
        this.subtitleView = rootView.findViewById(R.id.wp_testresultslistitem_subtitle);
        this.dateView = rootView.findViewById(R.id.wp_testresultslistitem_date);
        this.photoView = rootView.findViewById(R.id.wp_testresultslistitem_photo);
        this.previewBodyView = rootView.findViewById(R.id.wp_testresultslistitem_previewbody);
    }

    public void bind(final TestResult testResult, PatientContext patientContext, int position, final TestResultListener listener) {
        // A result counts as external only when it carries an organization and that organization
        // is enabled.
        boolean isExternal = testResult.getOrganization() != null && testResult.getOrganization().isEnabled();
        boolean isRead = testResult.isRead();

        // The first row (position 0) has no separator above it; every later row shows one.
        separatorView.setVisibility(position > 0 ? View.VISIBLE : View.GONE);
        // The marker shows for unread results. INVISIBLE rather than GONE keeps its space, as with
        // the abnormal icon, so rows lay out alike whatever their state.
        readView.setVisibility(isRead ? View.INVISIBLE : View.VISIBLE);
        abnormalIcon.setVisibility(testResult.isAbnormal() ? View.VISIBLE : View.INVISIBLE);
        titleView.setText(testResult.getName());

        // A blank provider name falls back to a fixed string, so the subtitle does not keep a
        // previous row's name.
        if (!StringUtils.isBlank(testResult.getOrderingProviderName())) {
            subtitleView.setText(testResult.getOrderingProviderName());
        } else {
            subtitleView.setText(R.string.wp_test_results_no_ordering_provider);
        }

        dateView.setText(DateUtil.formatDateWithType(rootView.getContext(), testResult.getResultDate(), DateUtil.DateFormatType.DATE));

        String previewText = testResult.getPreviewText();
        // Access is granted only when the component API is registered and reports ACCESS_ALLOWED
        // for this patient and the result's organization; a missing API counts as no access.
        ITestResultDetailComponentAPI api = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.TestResultDetail, ITestResultDetailComponentAPI.class);
        boolean isAccessible = api != null && api.getAccessStatus(patientContext, testResult.getOrganization()) ==
                ComponentAccessResult.ACCESS_ALLOWED;

        // Any one of these hides the preview: no access, blank text, a hidden preview, a read
        // result or an external one.
        if (!isAccessible
                || StringUtils.isBlank(previewText)
                || testResult.isPreviewHidden()
                || isRead
                || isExternal) {
            // Clearing the text matters beyond hiding it, because the accessibility step below
            // reads previewBodyView's text to decide whether to speak the preview.
            previewBodyView.setText("");
            previewBodyView.setVisibility(View.GONE);
            photoView.setVisibility(View.GONE);

        } else {

            previewBodyView.setText(previewText);
            previewBodyView.setVisibility(View.VISIBLE);
            if (!StringUtils.isBlank(testResult.getProviderPhotoUrl())) {
                photoView.setVisibility(View.VISIBLE);
                photoView.loadImage(testResult, testResult.getProviderPhotoUrl(), patientContext);
            } else {
                photoView.setVisibility(View.GONE);
            }
        }

        // Tapping the external icon reports the whole result to the listener; with a null
        // listener, the tap does nothing.
        if (isExternal) {
            externalDataIcon.setVisibility(View.VISIBLE);
            externalDataIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onResultSelected(testResult);
                    }
                }
            });
        } else {
            externalDataIcon.setVisibility(View.GONE);
        }

        // Each step below passes the text built so far into the next format string, so later steps
        // wrap earlier ones. For an abnormal, unread result with a provider, the name-and-date
        // text is wrapped by the abnormal format, that by the unread format, and that by the
        // provider format.
        Context context = rootView.getContext();
        String contentDescription = context.getString(R.string.wp_test_results_accessibility_name_date,
                testResult.getName(),
                DateUtil.formatDateWithType(rootView.getContext(), testResult.getResultDate(), DateUtil.DateFormatType.DATE));

        if (testResult.isAbnormal()) {
            contentDescription = context.getString(R.string.wp_test_results_accessibility_abnormal, contentDescription);
        }
        if (!testResult.isRead()) {
            contentDescription = context.getString(R.string.wp_test_results_accessibility_unread, contentDescription);
        }
        if (!StringUtils.isBlank(testResult.getOrderingProviderName())) {
            contentDescription = context.getString(R.string.wp_test_results_accessibility_ordering_provider, contentDescription, testResult.getOrderingProviderName());
        }
        if (isExternal) {
            contentDescription = context.getString(R.string.wp_test_results_accessibility_cell_external, contentDescription, testResult.getOrganization().getOrganizationName());
        }
        // This tests the view's text, not the model, so the preview is described only when the
        // branch above actually showed it.
        if (!StringUtils.isBlank(previewBodyView.getText())) {
            contentDescription = context.getString(R.string.wp_test_results_accessibility_preview_text, contentDescription, testResult.getPreviewText());
        }

        rootView.setContentDescription(contentDescription);

    }
}
