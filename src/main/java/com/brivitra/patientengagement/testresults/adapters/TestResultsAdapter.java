/*
 * Feeds a RecyclerView with a mixed list of optional leading text, test results, an optional
 * loading placeholder and optional trailing text. updateItems rebuilds that list and
 * getItemViewType tells the four kinds apart by item type and position. Binding the last row asks
 * the listener for the next page, and binding a result row wires a click that marks it viewed and
 * opens the detail screen from the detail component API. The listener is held weakly, so callbacks
 * stop once it has been collected.
 */
package com.brivitra.patientengagement.testresults.adapters;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.ITestResultDetailComponentAPI;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.testresults.R;
import com.brivitra.patientengagement.testresults.listeners.TestResultListener;
import com.brivitra.patientengagement.testresults.viewholders.PostTextViewHolder;
import com.brivitra.patientengagement.testresults.viewholders.PreTextViewHolder;
import com.brivitra.patientengagement.testresults.viewholders.TestResultViewHolder;
import com.brivitra.patientengagement.testresults.models.TestResult;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class TestResultsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type ids shared by getItemViewType, onCreateViewHolder and onBindViewHolder; they must
     * stay distinct.
     */
    private static final int PRE_TEXT_CELL_TYPE = 1;
    private static final int TEST_RESULT_CELL_TYPE = 2;
    private static final int INCREMENTAL_SCROLLING_LOADING_INDICATOR = 3;
    private static final int POST_TEXT_CELL_TYPE = 4;
    // Placeholder item marking the position of the incremental loading indicator
    private static final String LOAD_MORE_INDICATOR = "LOADING_TRACKER";

    /**
     * A weak reference keeps the adapter from holding the listener alive; after collection
     * getListener returns null and callbacks are skipped.
     */
    private WeakReference<TestResultListener> listener;

    private final PatientContext patientContext;
    private String origin;
    private final boolean showAll;
    private List<Object> items = new ArrayList<>();

    /**
     * The initial list is shown with no surrounding text and no loading placeholder; origin is
     * stored through updateItems.
     */
    public TestResultsAdapter(@NonNull PatientContext pt, @NonNull List<TestResult> testResultList, String origin, boolean showAll) {
        updateItems(null, null, testResultList, false, origin);
        this.patientContext = pt;
        this.showAll = showAll;
    }

    public void updateItems(@Nullable String preText, @Nullable String postText, @NonNull List<TestResult> testResultList, boolean hasMoreItems, String origin) {
        // A fresh list replaces the old one, so each call fully redraws rather than appending.
        items = new ArrayList<>();
        this.origin = origin;

        // An empty result list yields no rows at all, even when text is given; otherwise the order
        // is, for example, [preText, r1, r2, LOADING_TRACKER, postText].
        if (testResultList.size() > 0) {
            if(!StringUtils.isBlank(preText)) {
                items.add(preText);
            }
            items.addAll(testResultList);
            if (hasMoreItems) {
                items.add(LOAD_MORE_INDICATOR);
            }
            if(!StringUtils.isBlank(postText)) {
                items.add(postText);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * A null argument is ignored and leaves any earlier listener in place.
     */
    public final void setListener(TestResultListener listener) {
        if (listener != null) {
            this.listener = new WeakReference<>(listener);
        }
    }

    private TestResultListener getListener() {
        TestResultListener oListener = null;
        if (this.listener != null) {
            oListener = this.listener.get();
        }
        return oListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        switch (viewType) {
            case PRE_TEXT_CELL_TYPE:
                View pretextview = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.wp_testresults_pretext_view, parent, false);
                viewHolder = new PreTextViewHolder(pretextview);
                break;
            case POST_TEXT_CELL_TYPE:
                View posttextview = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.wp_testresults_posttext_view, parent, false);
                viewHolder = new PostTextViewHolder(posttextview);
                break;
            case INCREMENTAL_SCROLLING_LOADING_INDICATOR:
                View incrementliview = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.wp_testresults_incremental_loading_indicator_view, parent, false);
                // The loading indicator binds no data, so a bare anonymous holder is enough.
                viewHolder = new RecyclerView.ViewHolder(incrementliview) {};
                break;
            case TEST_RESULT_CELL_TYPE:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wp_testresults_list_item, parent, false);
                viewHolder = new TestResultViewHolder(view);
                break;
            default:
                throw new IllegalStateException("Invalid view type");
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (items.isEmpty()) return;

        // Each bind of the last row requests more; with five items that is position 4, which may
        // be the trailing text rather than the indicator.
        if (items.size() - 1 == position && getListener() != null)
            getListener().onLoadMore();

        Object item = items.get(position);

        switch (getItemViewType(position)) {
            case TEST_RESULT_CELL_TYPE:
                //noinspection CastToConcreteClass
                bindTestResult((TestResultViewHolder) holder, position, (TestResult) item);
                break;
            case PRE_TEXT_CELL_TYPE:
                ((PreTextViewHolder)holder).bind((String)item, getListener());
                break;
            case POST_TEXT_CELL_TYPE:
                ((PostTextViewHolder)holder).setPostText((String)item);
                break;
            case INCREMENTAL_SCROLLING_LOADING_INDICATOR:
                //no-op
                break;
            default:
                throw new IllegalStateException("Invalid view type");
        }
    }

    /**
     * The click listener captures position at bind time and uses it to refresh the row after
     * marking it viewed.
     */
    private void bindTestResult(TestResultViewHolder holder, final int position, final TestResult testResult) {
        holder.bind(testResult, patientContext, position, getListener());

        if (canOpenDetail(testResult)) {
            holder.resultRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The result is marked viewed before the detail opens, even if no API or
                    // intent turns out to be available, and its row shows it read.
                    testResult.setViewed(true);
                    notifyItemChanged(position);
                    // If no detail component is registered, or it returns no intent, the click
                    // only marks the result viewed.
                    ITestResultDetailComponentAPI api = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.TestResultDetail, ITestResultDetailComponentAPI.class);
                    if (api != null) {
                        Intent intent = api.createTestResultIntent(patientContext, v.getContext(), testResult.getOrderId(), testResult.getResultId(), testResult.getOrganization(), origin);
                        if (intent != null) {
                            v.getContext().startActivity(intent);
                        }
                    }
                }
            });
            holder.resultRow.setClickable(true);
        } else {
            // Clearing the listener matters because holders are recycled; otherwise a non-openable
            // row could keep a previous row's click handler.
            holder.resultRow.setOnClickListener(null);
            holder.resultRow.setClickable(false);
        }
    }

    /**
     * Check if the result should be allowed to open.
     * @param testResult The result to check if open is allowed.
     * @return if the result should be allowed to be opened for viewing details of the result.
     */
    private boolean canOpenDetail(TestResult testResult) {
        //if all results are allowed to be shown.
        if(showAll) {
            return true;
        }
        // Without showAll, a result opens only when it has detail info flagged as viewable;
        // missing detail info means it cannot open.
        return testResult.getDetailInfo()!=null && testResult.getDetailInfo().isDetailViewable();
    }

    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position);
        // Strings are told apart by value and place: the placeholder value means the indicator,
        // position 0 means leading text, and any other position means trailing text.
        if (item instanceof String) {
            if (item.equals(LOAD_MORE_INDICATOR))
                return INCREMENTAL_SCROLLING_LOADING_INDICATOR;
            else if (position == 0)
                return PRE_TEXT_CELL_TYPE;
            else
                return POST_TEXT_CELL_TYPE;
        }

        // Any non-string item is treated as a test result and cast to TestResult when bound.
        return TEST_RESULT_CELL_TYPE;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

}
