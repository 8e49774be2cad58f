/*
 * Binds one assigned education title into a list row: its name, its assigned date formatted in the
 * LONG style inside a localized label, and, when a listener is given, a click handler that passes
 * the title back. The two labels are looked up once in the constructor and reused on every bind.
 */
package com.brivitra.patientengagement.education.titles;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.education.R;
import com.brivitra.patientengagement.education.models.EducationTitle;

/**
 * A view holder used to represent a title that has been assigned.
 */
class AssignedTitleViewHolder extends RecyclerView.ViewHolder {

    private TextView titleLabel;
    private TextView dateLabel;

    AssignedTitleViewHolder(View itemView) {
        super(itemView);
        titleLabel = itemView.findViewById(R.id.title_label);
        dateLabel = itemView.findViewById(R.id.assigned_date_label);
    }

    void bind(final EducationTitle title, @Nullable final EducationTitlesAdapter.TitleClickListener listener) {
        final Context context = itemView.getContext();

        // The null checks let this holder work with item layouts that lack either label, since
        // findViewById returns null for a missing view.
        if (titleLabel != null) {
            titleLabel.setText(title.getName());
        }

        if (dateLabel != null) {
            final String date = DateUtil.formatDateWithType(context, title.getAssignedDate(), DateUtil.DateFormatType.LONG);
            dateLabel.setText(context.getString(R.string.wp_education_title_assigned_date_label, date));
        }

        if (listener != null) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onTitleClicked(title);
                }
            });
        }
    }
}
