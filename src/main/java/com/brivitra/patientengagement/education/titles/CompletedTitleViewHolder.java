/*
 * Binds one completed education title into a list row and tints the row's checkmark icon with the
 * theme's tint color once, when the holder is built. Each bind sets the name, a LONG-style date
 * taken from the title's assigned date inside a localized label, and, when a listener is given, a
 * click handler that passes the title back.
 */
package com.brivitra.patientengagement.education.titles;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.education.R;
import com.brivitra.patientengagement.education.models.EducationTitle;

/**
 * A view holder used to represent a title that has already been completed.
 */
class CompletedTitleViewHolder extends RecyclerView.ViewHolder {

    private TextView titleLabel;
    private TextView dateLabel;

    CompletedTitleViewHolder(View itemView, IPETheme theme) {
        super(itemView);

        //Update the icon hue to match the theme
        ImageView imageView = itemView.findViewById(R.id.checkmark);
        // The theme must be non-null and the layout must contain the checkmark view, because both
        // are dereferenced here without checks.
        imageView.setColorFilter(theme.getTintColor());

        titleLabel = itemView.findViewById(R.id.title_label);
        dateLabel = itemView.findViewById(R.id.completed_date_label);
    }

    void bind(final EducationTitle title, @Nullable final EducationTitlesAdapter.TitleClickListener listener) {
        final Context context = itemView.getContext();

        if (titleLabel != null) {
            titleLabel.setText(title.getName());
        }

        if (dateLabel != null) {
            final String date = DateUtil.formatDateWithType(context, title.getAssignedDate(), DateUtil.DateFormatType.LONG);
            dateLabel.setText(context.getString(R.string.wp_education_title_assigned_date_label, date));
        }

        // The new listener captures the title from this bind, so after a recycled row is rebound,
        // a click reports the newest title.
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
