/*
 * Flattens a list of education titles into one list of rows for a RecyclerView. setTitles splits
 * the titles by their completed flag, keeping their order, and appends each non-empty section as a
 * header resource id followed by its titles; getItemViewType, onCreateViewHolder and
 * onBindViewHolder then read that same rows list to pick, build and fill a holder, and clicks on
 * titles go to the listener.
 */
package com.brivitra.patientengagement.education.titles;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.education.R;
import com.brivitra.patientengagement.education.models.EducationTitle;

import java.util.ArrayList;
import java.util.List;

import epic.mychart.android.library.general.OrganizationTheme;

/**
 * The rows of the titles list: a header over the assigned titles, then one over the completed
 * ones; a section without titles is left out.
 */
class EducationTitlesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    interface TitleClickListener {
        void onTitleClicked(EducationTitle title);
    }

    /**
     * View types; TYPE_COMPLETED gets the themed holder and TYPE_ASSIGNED the plain one.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ASSIGNED = 1;
    private static final int TYPE_COMPLETED = 2;

    private final TitleClickListener listener;
    private final IPETheme theme;
    /**
     * A header's string resource id (Integer) or an EducationTitle per row.
     */
    private final List<Object> rows = new ArrayList<>();

    /**
     * Without a theme the library's default colours are used.
     */
    EducationTitlesAdapter(TitleClickListener listener, @Nullable IPETheme theme) {
        this.listener = listener;
        this.theme = theme != null ? theme : new OrganizationTheme();
    }

    /**
     * Example: titles A (assigned), B (completed) and C (assigned) become five rows: the assigned
     * header, A, C, the completed header, B. All completed gives two rows; null or empty gives
     * none. isEncounter only swaps the header texts.
     */
    void setTitles(List<EducationTitle> titles, boolean isEncounter) {
        List<EducationTitle> assigned = new ArrayList<>();
        List<EducationTitle> completed = new ArrayList<>();
        if (titles != null) {
            for (EducationTitle title : titles) {
                (title.isCompleted() ? completed : assigned).add(title);
            }
        }
        // The old rows are dropped and rebuilt in full, so notifyDataSetChanged covers every
        // position.
        rows.clear();
        addSection(isEncounter ? R.string.wp_education_titles_encounter_assigned_header : R.string.wp_education_titles_assigned_header, assigned);
        addSection(isEncounter ? R.string.wp_education_titles_encounter_completed_header : R.string.wp_education_titles_completed_header, completed);
        notifyDataSetChanged();
    }

    private void addSection(int headerRes, List<EducationTitle> titles) {
        if (!titles.isEmpty()) {
            // The int is boxed to an Integer, which is how getItemViewType tells a header from a
            // title.
            rows.add(headerRes);
            rows.addAll(titles);
        }
    }

    @Override
    public int getItemViewType(int position) {
        Object row = rows.get(position);
        if (row instanceof Integer) {
            return TYPE_HEADER;
        }
        // The completed flag picks the title's layout here too, matching the section it was sorted
        // into.
        return ((EducationTitle) row).isCompleted() ? TYPE_COMPLETED : TYPE_ASSIGNED;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_HEADER) {
            TextView header = (TextView) inflater.inflate(R.layout.wp_education_titles_header, parent, false);
            // The header's text takes the theme's header text colour, so it sits on the header colour.
            header.setBackgroundColor(theme.getHeaderColor());
            return new HeaderViewHolder(header, theme);
        }
        View row = inflater.inflate(viewType == TYPE_COMPLETED ? R.layout.wp_education_completed_title : R.layout.wp_education_assigned_title, parent, false);
        // Only completed rows take the theme; assigned rows keep their layout as inflated.
        return viewType == TYPE_COMPLETED ? new CompletedTitleViewHolder(row, theme) : new AssignedTitleViewHolder(row);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object row = rows.get(position);
        // The holder's class follows the view type of its position, so each cast matches the row
        // stored there.
        if (holder instanceof HeaderViewHolder) {
            ((HeaderViewHolder) holder).setTitleRes((Integer) row);
        } else if (holder instanceof CompletedTitleViewHolder) {
            ((CompletedTitleViewHolder) holder).bind((EducationTitle) row, listener);
        } else {
            ((AssignedTitleViewHolder) holder).bind((EducationTitle) row, listener);
        }
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }
}
