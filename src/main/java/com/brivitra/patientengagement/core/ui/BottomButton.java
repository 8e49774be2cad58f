/*
 * A button that watches a RecyclerView's scrolling and sets its own elevation. It is lifted above
 * the list while more content lies below and flattened once the list reaches its end.
 */
package com.brivitra.patientengagement.core.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A button floating at the bottom of a list; it is raised while list content scrolls beneath it.
 */
public class BottomButton extends AppCompatButton {
    /**
     * In dp. It is converted to pixels with the display density, e.g. 6 × 2.0 = 12 px on a
     * density-2 screen.
     */
    private static final float RAISED_ELEVATION_DP = 6;

    public BottomButton(Context context) {
        super(context);
    }

    public BottomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Call once per list. Each call adds another scroll listener, and none is removed here.
     */
    public void setRecyclerView(RecyclerView recyclerView) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
                // Direction 1 asks whether the list can still scroll down. When it can't,
                // elevation drops to 0.
                boolean contentBelow = view.canScrollVertically(1);
                setElevation(contentBelow ? RAISED_ELEVATION_DP * getResources().getDisplayMetrics().density : 0);
            }
        });
    }
}
