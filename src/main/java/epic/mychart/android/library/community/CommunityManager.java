/*
 * Gathers the data kinds to refresh from anywhere in the app into one shared instance, then sends
 * them in a single request and reports progress by local broadcast. Callers add requests first and
 * then call startRefresh. startRefresh takes and empties the pending set, so requests added later
 * wait for the next refresh. Each refresh broadcasts REFRESHING at once, then the status from
 * whichever listener the request calls.
 */
package epic.mychart.android.library.community;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brivitra.patientengagement.core.ui.CommunityDataSourceRefreshView.CommunityDataRefreshStatus;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.core.webservice.annotation.RequestFormat;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import epic.mychart.android.library.appointments.Services.AppointmentService;

/**
 * Refreshes the data that linked organizations hold for the current patient, for the kinds of
 * data asked for, and broadcasts the state of the refresh to the banners that show it.
 */
public final class CommunityManager {
    /**
     * Receivers register for this action with LocalBroadcastManager and read the
     * CommunityDataRefreshStatus from EXTRA_REFRESH_STATUS.
     */
    public static final String ACTION_REFRESH_BANNER_NEED_UPDATE = "epic.mychart.android.library.utilities.COMMUNITY_REFRESH_BANNER_NEED_UPDATE";
    public static final String EXTRA_REFRESH_STATUS = "epic.mychart.android.library.utilities.COMMUNITY_NOTIFICATION_REFRESH_BANNER_UPDATE_KEY";
    private static final CommunityManager instance = new CommunityManager();

    /**
     * LinkedHashSet keeps the order of first request and drops repeats, so a kind asked for twice
     * is sent once.
     */
    private final Set<String> refreshRequests = new LinkedHashSet<>();

    private CommunityManager() {
    }

    public static CommunityManager getInstance() {
        return instance;
    }

    /**
     * Asks for a kind of data (e.g. "70", appointments) in the next refresh.
     */
    public void addRefreshRequest(String dataType) {
        // Only queues the kind; nothing is sent until startRefresh.
        refreshRequests.add(dataType);
    }

    /**
     * Sends the kinds asked for; the banners are told REFRESHING, then the server's state, or
     * FAILED when it could not be asked.
     */
    public static void startRefresh(Context context) {
        // The listeners run after the reply comes back, so they hold the application context
        // rather than the caller's context.
        final Context applicationContext = context.getApplicationContext();
        // The set is copied before it is cleared so the request keeps its list. An empty set still
        // sends a request, with an empty DataTypes list.
        List<String> dataTypes = new ArrayList<>(instance.refreshRequests);
        instance.refreshRequests.clear();
        sendStatus(applicationContext, CommunityDataRefreshStatus.REFRESHING);
        AppointmentService.createService(RefreshResponse.class, "Community/RefreshData", RequestFormat.JSON)
                .addParameter("DataTypes", dataTypes)
                .setCompleteListener(new OnWebServiceCompleteListener<RefreshResponse>() {
                    @Override
                    public void onComplete(RefreshResponse response) {
                        // A null reply or a null status counts as FAILED, so a reply always moves
                        // the banners out of REFRESHING.
                        sendStatus(applicationContext, response == null || response.status == null ? CommunityDataRefreshStatus.FAILED : response.status);
                    }
                })
                .setErrorListener(new OnWebServiceErrorListener() {
                    @Override
                    public void onError(WebServiceFailedException e) {
                        sendStatus(applicationContext, CommunityDataRefreshStatus.FAILED);
                    }
                })
                .execute();
    }

    private static void sendStatus(Context context, CommunityDataRefreshStatus status) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_REFRESH_BANNER_NEED_UPDATE).putExtra(EXTRA_REFRESH_STATUS, status));
    }

    /**
     * Gson fills status from the reply's Status field. When the field is absent, status stays null
     * and is reported as FAILED.
     */
    private static class RefreshResponse {
        @SerializedName("Status")
        CommunityDataRefreshStatus status;
    }
}
