/*
 * Binds a text row and its "show more" button. The text and the button label are set at once, and
 * the button takes the organization theme's link colour when one is available. After the next
 * layout pass, the row checks whether the text is cut off. Only then is the button shown and are
 * clicks on the text or the button forwarded to the listener with the full text.
 */
package com.brivitra.patientengagement.testresults.viewholders;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.OrganizationContext;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.testresults.R;
import com.brivitra.patientengagement.testresults.listeners.TestResultListener;

public class PreTextViewHolder extends RecyclerView.ViewHolder {

    private final TextView preTextView;
    private final Button showMoreButton;

    public PreTextViewHolder(View itemView) {
        super(itemView);
        preTextView = itemView.findViewById(R.id.wp_testresults_pretext);
        showMoreButton = itemView.findViewById(R.id.wp_testresults_pretext_showmorebutton);
    }

    public void bind(final String text, final TestResultListener listener) {

        preTextView.setText(text);
        showMoreButton.setText(R.string.wp_generic_show_more);
        // A missing organization context or organization skips the theming and leaves the button's
        // existing text colour.
        OrganizationContext context = ContextProvider.getInstance().getOrganizationContext();
        if (context != null && context.getOrganization() != null) {
            IPETheme theme = ContextProvider.getInstance().getOrganizationContext().getOrganization().getTheme();
            if (theme != null) {
                showMoreButton.setTextColor(theme.getLinkColor());
            }
        }

        // Whether the text is ellipsized is only known after it has been laid out, so the check
        // waits for a global layout pass instead of running during bind.
        preTextView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Once is enough for this bind; the next bind adds its own.
                preTextView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Offer "show more" only when the text does not fit in the view
                if (UiUtil.isEllipsized(preTextView)) {
                    showMoreButton.setVisibility(View.VISIBLE);
                    // One listener serves both views and sends the full text captured at bind
                    // time; with a null listener, clicks do nothing.
                    View.OnClickListener onClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(listener != null) {
                                listener.onLinkSelected(text);
                            }
                        }
                    };
                    preTextView.setOnClickListener(onClickListener);
                    showMoreButton.setOnClickListener(onClickListener);
                } else {
                    showMoreButton.setVisibility(View.GONE);
                    preTextView.setOnClickListener(null);
                    showMoreButton.setOnClickListener(null);
                }
            }
        });
    }
}
