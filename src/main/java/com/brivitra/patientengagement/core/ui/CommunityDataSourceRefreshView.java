/*
 * A tappable text banner. bind stores the data source, applies the theme colours and installs the
 * click handler. showStatus updates the text and the status that the handler reads at tap time.
 * The status field is the only link between the two calls, so the banner stays in NORMAL until
 * showStatus changes it.
 */
package com.brivitra.patientengagement.core.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A banner that tells the state of the data loaded from connected organizations; tapping it asks
 * for a refresh, or for the account management when the data could not be refreshed.
 */
public class CommunityDataSourceRefreshView extends AppCompatTextView {
    /**
     * Starts as NORMAL, so a tap before any showStatus asks for a refresh.
     */
    private CommunityDataRefreshStatus status = CommunityDataRefreshStatus.NORMAL;
    private ICommunityDataSource dataSource;

    public CommunityDataSourceRefreshView(Context context) {
        super(context);
    }

    public CommunityDataSourceRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bind(ICommunityDataSource dataSource, int themeColor, int themeTextColor) {
        this.dataSource = dataSource;
        setBackgroundColor(themeColor);
        setTextColor(themeTextColor);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The fields are read at tap time, so a later bind or showStatus takes effect
                // without reinstalling the listener. The null check covers bind(null). Taps while
                // refreshing are ignored, which keeps a refresh from being started twice.
                if (CommunityDataSourceRefreshView.this.dataSource == null || status == CommunityDataRefreshStatus.REFRESHING) {
                    return;
                }
                // A failed refresh sends the user to account management rather than retrying,
                // since a tap in any other non-refreshing state triggers refreshCommunityData.
                if (status == CommunityDataRefreshStatus.FAILED) {
                    CommunityDataSourceRefreshView.this.dataSource.manageCommunityAccounts();
                } else {
                    CommunityDataSourceRefreshView.this.dataSource.refreshCommunityData();
                }
            }
        });
    }

    public void showStatus(String title, CommunityDataRefreshStatus status) {
        this.status = status;
        setText(title);
        // Dimmed to 60% opacity while refreshing, matching the state in which taps are ignored.
        setAlpha(status == CommunityDataRefreshStatus.REFRESHING ? 0.6f : 1f);
    }

    /**
     * The state of the connected organizations' data.
     */
    public enum CommunityDataRefreshStatus {
        NORMAL,
        REFRESHING,
        FAILED
    }

    /**
     * What the banner asks for when it is tapped.
     */
    public interface ICommunityDataSource {
        void refreshCommunityData();

        void manageCommunityAccounts();
    }
}
