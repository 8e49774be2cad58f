package com.brivitra.patientengagement.education.titles;

import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.IPETheme;

/**
 * A ViewHolder for the header label used in the titles list.
 */
class HeaderViewHolder extends RecyclerView.ViewHolder {

    private final TextView titleView;

    /**
     * The item view itself is the label, so the header row's root must be a TextView. The theme
     * must not be null.
     */
    HeaderViewHolder(TextView itemView, IPETheme theme) {
        super(itemView);
        this.titleView = itemView;

        //Set the text color to match the theme
        this.titleView.setTextColor(theme.getHeaderTextColor());
    }

    /**
     * Takes a string resource id, not literal text.
     */
    void setTitleRes(@StringRes int titleResId) {
        titleView.setText(titleResId);
    }
}
