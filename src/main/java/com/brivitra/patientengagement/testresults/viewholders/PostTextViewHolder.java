/*
 * Wraps one list row that shows a single text. The text view is found once in the constructor, so
 * setPostText only has to set its text on each bind.
 */
package com.brivitra.patientengagement.testresults.viewholders;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.testresults.R;

public class PostTextViewHolder extends RecyclerView.ViewHolder {

    private final TextView postTextView;

    public PostTextViewHolder(View itemView) {
        super(itemView);
        postTextView = itemView.findViewById(R.id.wp_testresults_posttext);
    }

    public void setPostText(String postText) {
        postTextView.setText(postText);
    }
}
