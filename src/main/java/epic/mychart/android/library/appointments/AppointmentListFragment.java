/*
 * Displays the patient's appointments and wait-list entries in a RecyclerView, with all data and
 * actions coming from an AppointmentsViewModel created in onCreate. onCreateView finds the views,
 * builds the adapter, binds the view-model events, starts the first load and registers a local
 * broadcast receiver that triggers reloads or banner changes. View-model events become activity
 * launches (details, visit summaries, cancel, check-in, scheduling), dialogs and toasts. Results
 * from web scheduling, check-in and cancel come back through onPostLoginActivityResult under
 * request codes 2, 3 and 4. The receiver, the result handler and onDestroy share the
 * ignoreNextLogin and mustShowAlert flags.
 */
package epic.mychart.android.library.appointments;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.component.IH2GManageMyAccountComponentAPI;
import com.brivitra.patientengagement.core.mvvmObserver.IPEEventInfoListener;
import com.brivitra.patientengagement.core.mvvmObserver.IPEEventListener;
import com.brivitra.patientengagement.core.mvvmObserver.PEBindingManager;
import com.brivitra.patientengagement.core.ui.BottomButton;
import com.brivitra.patientengagement.core.ui.CommunityDataSourceRefreshView;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertManager;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Models.ScheduleType;
import epic.mychart.android.library.appointments.Models.WaitListEntry;
import epic.mychart.android.library.appointments.Services.AppointmentService;
import epic.mychart.android.library.appointments.Services.GetVisitGuideResponse;
import epic.mychart.android.library.appointments.actions.AppointmentActions;
import epic.mychart.android.library.appointments.viewmodels.AppointmentListItem;
import epic.mychart.android.library.appointments.viewmodels.AppointmentsViewModel;
import epic.mychart.android.library.appointments.viewmodels.WaitListItem;
import epic.mychart.android.library.fragments.BaseFragment;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.customobjects.CustomObjectInfo;
import epic.mychart.android.library.customviews.PdfViewerActivity;
import epic.mychart.android.library.organizations.OrganizationInfoDialog;
import epic.mychart.android.library.general.PatientAccess;
import epic.mychart.android.library.geofence.GeofenceManager;
import epic.mychart.android.library.community.CommunityManager;
import epic.mychart.android.library.scheduling.ScheduleStartActivity;
import epic.mychart.android.library.springboard.SpringboardFeature;
import epic.mychart.android.library.utilities.AppUtils;
import epic.mychart.android.library.utilities.CommunityUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A {@link BaseFragment} containing a {@link RecyclerView} to display the list of appointments and waitlist entries.
 */
public final class AppointmentListFragment extends BaseFragment
        implements AppointmentsLoadingDialog.VisitGuideCallback {
    // Launcher types that are allowed on this screen.
    private static final Set<String> ALLOWED_TYPES = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
            "AUTOWAITLIST", "APPTREVIEW", "RECENTAPPTS", "RECENTVISITS")));

    /**
     * Obtained through ViewModelProviders scoped to this fragment, so it outlives a recreated
     * view, and its isLoaded state decides whether onCreateView fetches again.
     */
    private AppointmentsViewModel viewModel;

    private RecyclerView recyclerView;
    /**
     * Created in setupRecyclerView; every bindItems call replaces its rows with listItems.
     */
    private AppointmentListAdapter adapter;

    private BottomButton scheduleButton;
    private View loadingView;

    private CommunityDataSourceRefreshView refreshBanner;
    /**
     * Set only from pastAppointmentsEvent; both updateRefreshBanner and the banner-update
     * broadcast show the refresh banner only while this is true.
     */
    private boolean hasPastAppointments = false;
    private boolean ignoreNextLogin = false;
    /**
     * Only ever set to true, by showAlertsEvent, so alerts raised during the screen's life are
     * shown once, when onDestroy runs.
     */
    private boolean mustShowAlert;//check after OnDestory Event.

    /**
     * A single instance per fragment, so onCreateView can unregister it before registering again,
     * and onDestroy can remove the same object.
     */
    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if (StringUtils.isBlank(action)) {
                return;
            }
            // The first two actions share one branch; any action not listed is ignored.
            switch (action) {
                case "GEOLOCATION_PERMISSIONS_UPDATED":
                case "epic.mychart.android.library.AppointmentListFragment.Broadcast_Refresh_Future_Appointments":
                    if (viewModel == null) {
                        return;
                    }
                    viewModel.refreshAppointments();
                    // This flag makes the next web-scheduling result (request code 2) skip its
                    // refresh, because this broadcast has already reloaded the list. Opening web
                    // scheduling clears it, so only a broadcast during scheduling counts.
                    ignoreNextLogin = true; //Setting for onPostLoginActivityResult
                    if (context != null) {
                        AlertManager.getInstance().showAlerts(context, AppUtils.getPatientAccess()); //show alert hub if needed
                    }
                    break;
                case "epic.mychart.android.library.utilities.COMMUNITY_CONNECTION_UPDATE":
                    if (viewModel == null) {
                        return;
                    }
                    viewModel.refreshCommunityData();
                    break;
                case "epic.mychart.android.library.utilities.COMMUNITY_REFRESH_BANNER_NEED_UPDATE":
                    // getSerializableExtra gives null when the extra is absent, so the banner may
                    // receive a null status; without past appointments the broadcast changes
                    // nothing.
                    CommunityDataSourceRefreshView.CommunityDataRefreshStatus refreshStatus =
                            (CommunityDataSourceRefreshView.CommunityDataRefreshStatus) intent.getSerializableExtra("epic.mychart.android.library.utilities.COMMUNITY_NOTIFICATION_REFRESH_BANNER_UPDATE_KEY");
                    if (hasPastAppointments) {
                        refreshBanner.showStatus(getString(R.string.wp_future_appointment_past_appointments_alert_title), refreshStatus);
                        refreshBanner.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    };

    /**
     * Reused across binds: cleared and refilled each time, and it always ends with spacerItem.
     */
    private final List<AppointmentListAdapter.AppointmentListItemViewModel> listItems = new ArrayList<>();
    /**
     * One trailing spacer row whose height tracks the schedule button so the last real row can
     * scroll clear of it; its height is 0 while the button is hidden.
     */
    private final AppointmentListAdapter.SpacerItem spacerItem = new AppointmentListAdapter.SpacerItem(0);


    //region Lifecycle methods

    /**
     * @return A new instance of {@link AppointmentListFragment}.
     */
    public static AppointmentListFragment newInstance() {
        return new AppointmentListFragment();
    }

    /**
     * @param activity The {@link Context} which will be used to create this {@link Intent}.
     * @return An {@link Intent} which will launch the {@link AppointmentListFragment}, or null if the feature is not
     * available for the current user.
     */
    public static Intent createIntent(Context activity) {
        return createIntentForCsn(activity, null);
    }

    /**
     * @param context The {@link Context} which will be used to create this {@link Intent}.
     * @param csn An optional CSN to launch the appointment after opening the fragment.
     * @return An {@link Intent} which will launch the {@link AppointmentListFragment}, or null if the feature is not
     * available for the current user.
     */
    public static Intent createIntentForCsn(Context context, String csn) {
        // Callers get null rather than an intent when the screen is not allowed for the current
        // user, so they must check before starting it.
        if (!isAvailable()) {
            return null;
        }

        // The fragment is hosted by ComponentActivity, so the CSN extra goes on the activity's
        // intent; a blank CSN is left out, and launchFromCsn then returns without opening
        // anything.
        Intent intent = ComponentActivity.createIntent(context, AppointmentListFragment.newInstance());
        if (!StringUtils.isBlank(csn)) {
            intent.putExtra("epic.mychart.android.library.AppointmentsActivity.EXTRAS_CSN", csn);
        }
        return intent;
    }

    /**
     * @return True if the {@link AppointmentListFragment} can open, or false otherwise.
     */
    public static boolean isAvailable() {
        PatientAccess patientAccess = AppUtils.getPatientAccess();
        // With no PatientAccess the screen is never available; otherwise only the launcher type
        // decides.
        if (patientAccess == null) {
            return false;
        }
        return isAllowedType(patientAccess.getLauncherType());
    }

    /**
     * @return True if the launcher type is allowed, or false otherwise.
     */
    public static boolean isAllowedType(int launcherType) {
        // The launcher type is tested by AppUtils.isAllowedLauncherType against the four names in
        // ALLOWED_TYPES.
        return AppUtils.isAllowedLauncherType(ALLOWED_TYPES, launcherType);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = ViewModelProviders.of(this).get(AppointmentsViewModel.class);
        // This runs only when the screen first opens, not when it is recreated. It reads the CSN
        // from the host activity's intent, not from fragment arguments. The extra key must match
        // the one written in createIntentForCsn.
        if (savedInstanceState == null) {
            launchFromCsn();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Activity parentActivity = getActivity();
        // The title is set only when the fragment is attached to an activity.
        if (parentActivity != null) {
            parentActivity.setTitle(SpringboardFeature.APPOINTMENTS_LIST.getName(parentActivity));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup root, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to its
        // container itself.
        View returnView = inflater.inflate(R.layout.wp_apt_appointments, root, false);
        returnView.setBackgroundColor(AppUtils.getBackgroundColor());

        recyclerView = returnView.findViewById(R.id.appointments_list_recycler_view);
        scheduleButton = returnView.findViewById(R.id.wp_appointment_schedule_bottom_button);
        refreshBanner = returnView.findViewById(R.id.wp_h2g_refresh_banner);
        loadingView = returnView.findViewById(R.id.wp_apt_loading);

        // This must come before bindViewModel, because bindItems passes rows straight to the
        // adapter created here.
        setupRecyclerView();

        if (viewModel != null) {
            bindViewModel(viewModel);
            // When the view is recreated after the data has already loaded, the existing items are
            // shown without another fetch.
            if (!viewModel.isLoaded()) {
                viewModel.loadAppointments();
            }
        }

        Context context = getContext();
        // The receiver is registered only when a context exists, once: a recreated view drops the
        // earlier registration first. onDestroy unregisters it under the same condition.
        if (context != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(refreshReceiver);
            IntentFilter filter = new IntentFilter();
            filter.addAction("GEOLOCATION_PERMISSIONS_UPDATED");
            filter.addAction("epic.mychart.android.library.AppointmentListFragment.Broadcast_Refresh_Future_Appointments");
            filter.addAction("epic.mychart.android.library.utilities.COMMUNITY_CONNECTION_UPDATE");
            filter.addAction("epic.mychart.android.library.utilities.COMMUNITY_REFRESH_BANNER_NEED_UPDATE");
            LocalBroadcastManager.getInstance(context)
                    .registerReceiver(refreshReceiver, filter);
        }

        return returnView;
    }

    @Override
    public void onDestroy() {
        // Both the unregister and the deferred alert depend on a context still being available at
        // this point.
        Context context = getContext();
        if (context != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(refreshReceiver);
            if (mustShowAlert) {
                AlertManager.getInstance().showAlerts(context, AppUtils.getPatientAccess());
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onPostLoginActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes not listed are ignored, and resultCode is never read, so a refresh happens
        // however the launched screen finished.
        switch (requestCode) {
            case 2: // web scheduling
                if (ignoreNextLogin) {
                    ignoreNextLogin = false;
                } else {
                    if (viewModel != null) {
                        viewModel.refreshAppointments();
                    }
                }
                break;

            case 3: // web check-in
                // Every return from web check-in reloads the list, whether or not the check-in
                // completed.
                if (viewModel != null) {
                    viewModel.refreshAppointments();
                }
                break;

            case 4: // cancel appointment
                // Both cancel flows return here with code 4, but only a direct cancel acts on the
                // result. The list refreshes only when at least one canceled id came back.
                // Geofences are updated on every direct cancel, even when the list of canceled ids
                // is empty. Backing out of the cancel screen returns no data.
                if (data == null) {
                    break;
                }
                ArrayList<String> canceledAppointments = data.getStringArrayListExtra("extras_canceled_appts");
                if (data.getBooleanExtra("isDirCancel", false)) {
                    if (canceledAppointments != null && canceledAppointments.size() > 0 && viewModel != null) {
                        viewModel.refreshAppointments();
                    }
                    GeofenceManager.updateGeofences(false);
                }

                break;
        }
    }

    //endregion

    private void bindViewModel(AppointmentsViewModel appointmentsViewModel) {
        if (appointmentsViewModel == null) {
            return;
        }

        PEBindingManager.register(this);

        // Binding once here shows the current state immediately, before the view model fires any
        // event.
        bindItems(appointmentsViewModel);
        // Each load that starts or ends shows the rows, the schedule button and the loading state
        // anew.
        appointmentsViewModel.itemsChangedEvent.observe(this, new IPEEventListener<AppointmentListFragment>() {
            @Override
            public void onEvent(AppointmentListFragment fragment) {
                fragment.bindItems(fragment.viewModel);
            }
        });

        observeLoadingDialog(appointmentsViewModel);
        observeNavigation(appointmentsViewModel);
        observeWaitList(appointmentsViewModel);
        observeCommunity(appointmentsViewModel);
    }

    /**
     * Rows are rebuilt from viewModel.items: a WaitListItem becomes a WaitListItemViewModel and
     * anything else an AppointmentListItemViewModel, and the spacer is appended last. For example,
     * two appointments and one wait-list entry give four rows, and an empty list gives just the
     * spacer.
     */
    private void bindItems(AppointmentsViewModel appointmentsViewModel) {
        loadingView.setVisibility(appointmentsViewModel.isLoading() ? View.VISIBLE : View.GONE);

        listItems.clear();
        for (AppointmentListItem appointmentWrapper : appointmentsViewModel.items) {
            AppointmentListAdapter.AppointmentListItemViewModel listItem;
            if (appointmentWrapper instanceof WaitListItem) {
                listItem = new AppointmentListAdapter.WaitListItemViewModel();
            } else {
                listItem = new AppointmentListAdapter.AppointmentListItemViewModel();
            }
            listItem.setItem(appointmentWrapper);
            listItems.add(listItem);
        }
        listItems.add(spacerItem);
        adapter.setItems(listItems);

        // Each bind sets the schedule button's visibility from canSchedule, and hiding it also
        // collapses the spacer.
        if (appointmentsViewModel.canSchedule) {
            showScheduleButton();
        } else {
            hideScheduleButton();
        }
    }

    private void observeLoadingDialog(AppointmentsViewModel appointmentsViewModel) {
        // Each visitGuideEvent shows a new loading dialog whose callback is this fragment, so a
        // successful result arrives in onVisitGuideResult below.
        appointmentsViewModel.visitGuideEvent.observe(this, new IPEEventListener<AppointmentListFragment>() {
            @Override
            public void onEvent(AppointmentListFragment data) {
                AppointmentsLoadingDialog dialog = AppointmentsLoadingDialog.newInstance();
                dialog.setVisitGuideCallback(data);
                Activity activity = data.getActivity();
                // The dialog object is already built, but it is never shown when the fragment has
                // no activity.
                if (activity == null) {
                    return;
                }
                // The platform FragmentManager is used because AppointmentsLoadingDialog extends
                // android.app.DialogFragment.
                FragmentManager manager = activity.getFragmentManager();
                // The dialog is not retained across configuration changes; once it is recreated,
                // its callback field is unset and it falls back to its activity.
                dialog.setRetainInstance(false);
                dialog.show(manager, "appointments.pvgloading");
            }
        });
    }

    private void observeNavigation(AppointmentsViewModel appointmentsViewModel) {
        appointmentsViewModel.appointmentSelectedEvent.observe(this, new IPEEventInfoListener<AppointmentListFragment, AppointmentsViewModel.AppointmentActionInfo>() {
            @Override
            public void onEvent(AppointmentListFragment data, AppointmentsViewModel.AppointmentActionInfo appointmentActionInfo) {
                // Taps are ignored while the fragment is detached or when the event carries no
                // info.
                if (data.getContext() == null || appointmentActionInfo == null) {
                    return;
                }

                Appointment appointment = appointmentActionInfo.appointment;
                // The details carried by the event are copied onto the appointment before it is
                // passed to AppointmentNavigator.
                appointment.setDetails(appointmentActionInfo.details);

                // When AppointmentNavigator is unavailable the tap does nothing.
                if (AppointmentNavigator.isAvailable()) {
                    data.startActivity(AppointmentNavigator.createIntent(data.getContext(),
                            appointmentActionInfo.appointment));
                }
            }
        });

        appointmentsViewModel.afterVisitSummaryEvent.observe(this, new IPEEventInfoListener<AppointmentListFragment, Appointment>() {
            @Override
            public void onEvent(AppointmentListFragment fragment, Appointment appointment) {
                if (appointment == null) {
                    return;
                }
                Intent intent;

                // An external summary URL wins. Otherwise a mobile-optimized summary with a
                // non-blank CSN opens the web view by CSN, and anything else opens the native
                // summary by appointment id. For example, a mobile-optimized format with a blank
                // CSN falls through to AppointmentAfterVisitSummaryActivity.
                if (appointment.hasExternalAfterVisitSummary()) {
                    intent = AppointmentAvsWebViewActivity.createExternalIntent(fragment.getContext(),
                            appointment.getExternalAfterVisitSummaryUrl(), appointment.getTitle());
                } else if (appointment.getAfterVisitSummaryFormat() == Appointment.AfterVisitSummaryFormat.MobileOptimized && !StringUtils.isBlank(appointment.getCsn())) {
                    intent = AppointmentAvsWebViewActivity.createIntent(fragment.getContext(), appointment.getCsn(), appointment.getTitle(),
                            appointment.getVisitType() == Appointment.VisitType.PastAdmission, appointment.getAdmissionInfo());
                } else {
                    intent = AppointmentAfterVisitSummaryActivity.createIntent(fragment.getContext(), appointment.getAppointmentId(),
                            appointment.getTitle());
                }
                fragment.startActivity(intent);
            }
        });

        appointmentsViewModel.visitDocumentEvent.observe(this, new IPEEventInfoListener<AppointmentListFragment, Appointment>() {
            @Override
            public void onEvent(AppointmentListFragment fragment, Appointment appointment) {
                if (appointment == null) {
                    return;
                }
                // The fourth argument is true for every format other than MobileOptimized.
                Intent intent = AppointmentAvsWebViewActivity.createDocumentIntent(fragment.getContext(),
                        appointment.getCsn(), appointment.getTitle(), appointment.getAfterVisitSummaryFormat() != Appointment.AfterVisitSummaryFormat.MobileOptimized,
                        appointment.getVisitType() == Appointment.VisitType.PastAdmission);
                fragment.startActivity(intent);
            }
        });

        appointmentsViewModel.showAlertsEvent.observe(this, new IPEEventListener<AppointmentListFragment>() {
            @Override
            public void onEvent(AppointmentListFragment data) {
                // The alert hub is deferred until onDestroy rather than shown now.
                mustShowAlert = true;
            }
        });

        appointmentsViewModel.directCancelEvent.observe(this, new IPEEventInfoListener<AppointmentListFragment, Appointment>() {
            @Override
            public void onEvent(AppointmentListFragment data, Appointment appointment) {
                final Context context = data.getContext();

                if (context == null || appointment == null) {
                    return;
                }

                // Direct cancel and cancel request both launch CancelAppointmentActivity with
                // request code 4; the only difference is the third argument, true here and false
                // below.
                data.startActivityForResult(CancelAppointmentActivity.createIntent(context, appointment, true), 4);
            }
        });

        appointmentsViewModel.cancelRequestEvent.observe(this, new IPEEventInfoListener<AppointmentListFragment, Appointment>() {
            @Override
            public void onEvent(AppointmentListFragment data, Appointment appointment) {
                final Context context = data.getContext();

                if (context == null || appointment == null) {
                    return;
                }

                data.startActivityForResult(CancelAppointmentActivity.createIntent(context, appointment, false),
                        4);
            }
        });

        appointmentsViewModel.appointmentOptionsEvent.observe(this, new IPEEventInfoListener<AppointmentListFragment, Appointment>() {
            @Override
            public void onEvent(AppointmentListFragment data, Appointment appointment) {
                final Context context = data.getContext();

                if (context == null || appointment == null) {
                    return;
                }

                // Without a context or an appointment, no options are shown.
                AppointmentActions.showOptions(context, appointment);
            }
        });

        appointmentsViewModel.checkInEvent.observe(this, new IPEEventInfoListener<AppointmentListFragment, Appointment>() {
            @Override
            public void onEvent(AppointmentListFragment data, Appointment appointment) {
                final Context context = data.getContext();
                if (context == null) {
                    return;
                }

                // Check-in needs a non-blank CSN. A missing appointment or CSN shows a generic
                // server-error toast instead, and a launched check-in returns under request code
                // 3.
                if (appointment != null && !StringUtils.isBlank(appointment.getCsn())) {
                    data.startActivityForResult(WebCheckInOnlineActivity.createIntent(context, appointment.getCsn(),
                            appointment.getTitle(), appointment.isCheckInEnabled(), false,
                            appointment.isVideoVisit()), 3);
                } else {
                    Toast.makeText(context, R.string.wp_generic_servererror, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void observeWaitList(AppointmentsViewModel appointmentsViewModel) {
        // The remove and update events only ask the user to confirm; the view-model call runs in
        // the confirmation callback.
        appointmentsViewModel.removeWaitListEntryEvent.observe(this, new IPEEventInfoListener<AppointmentListFragment, WaitListEntry>() {
            @Override
            public void onEvent(final AppointmentListFragment data, final WaitListEntry waitListEntry) {
                final Context context = data.getContext();
                if (context == null || waitListEntry == null) {
                    return;
                }

                AppointmentActions.confirmRemoveWaitListEntry(context, waitListEntry, new ConfirmationCallback() {
                    @Override
                    public void onConfirmed() {
                        // The view model is read again when the user confirms, not when the dialog
                        // opens.
                        if (data.viewModel != null) {
                            data.viewModel.removeWaitListEntry(waitListEntry);
                        }
                    }
                });
            }
        });

        appointmentsViewModel.updateWaitListEntryEvent.observe(this, new IPEEventInfoListener<AppointmentListFragment, WaitListEntry>() {
            @Override
            public void onEvent(final AppointmentListFragment data, final WaitListEntry waitListEntry) {
                final Context context = data.getContext();
                if (context == null || waitListEntry == null) {
                    return;
                }

                AppointmentActions.confirmUpdateWaitListEntry(context, waitListEntry, new ConfirmationCallback() {
                    @Override
                    public void onConfirmed() {
                        if (data.viewModel != null) {
                            data.viewModel.updateWaitListEntry(waitListEntry);
                        }
                    }
                });
            }
        });

        appointmentsViewModel.waitListEntryRemovedEvent.observe(this, new IPEEventInfoListener<AppointmentListFragment, CustomObjectInfo>() {
            @Override
            public void onEvent(AppointmentListFragment data, CustomObjectInfo customObjectInfo) {
                final Context context = data.getContext();
                if (context == null) {
                    return;
                }

                // The removal is reported first, then the alert hub is asked to show anything
                // pending.
                AppointmentActions.showWaitListEntryRemoved(context);
                // Give the user more actions (if needed).
                AlertManager.getInstance().showAlerts(context, AppUtils.getPatientAccess());
            }
        });

        appointmentsViewModel.waitListAlertEvent.observe(this, new IPEEventInfoListener<AppointmentListFragment, AppointmentsViewModel.ActionAlertInfo>() {
            @Override
            public void onEvent(AppointmentListFragment data, AppointmentsViewModel.ActionAlertInfo actionAlertInfo) {
                final Context context = data.getContext();

                if (context == null || actionAlertInfo == null) {
                    return;
                }

                AppointmentActions.showAlert(context, actionAlertInfo.title, actionAlertInfo.message);
                // Give the user more actions (if needed).
                AlertManager.getInstance().showAlerts(context, AppUtils.getPatientAccess());
            }
        });
    }

    private void observeCommunity(AppointmentsViewModel appointmentsViewModel) {
        // The banner is bound to the same view model, using the theme colors.
        refreshBanner.bind(appointmentsViewModel, AppUtils.getThemeColor(), AppUtils.getThemeTextColor());
        appointmentsViewModel.organizationInfoEvent.observe(this, new IPEEventInfoListener<AppointmentListFragment, Appointment>() {
            @Override
            public void onEvent(AppointmentListFragment data, Appointment appointment) {
                // The organization dialog opens only when the appointment has an organization, and
                // it uses the hosting activity's platform FragmentManager.
                if (data.getContext() == null || appointment.getOrganization() == null) {
                    return;
                }

                Context context = data.getContext();
                OrganizationInfoDialog.newInstance(appointment.getOrganization(), appointment.getOrganizationName(context), true).show(((Activity) context).getFragmentManager(), "OrganizationInfoPopup");
            }
        });
        appointmentsViewModel.pastAppointmentsEvent.observe(this, new IPEEventInfoListener<AppointmentListFragment, Boolean>() {
            @Override
            public void onEvent(AppointmentListFragment data, Boolean hasPastAppointments) {
                // A null value leaves the stored flag and the banner unchanged.
                if (hasPastAppointments != null) {
                    AppointmentListFragment.this.hasPastAppointments = hasPastAppointments;
                    data.updateRefreshBanner();
                }
            }
        });
        appointmentsViewModel.manageAccountsEvent.observe(this, new IPEEventListener<AppointmentListFragment>() {
            @Override
            public void onEvent(AppointmentListFragment data) {
                Intent simpleManageMyAccountsIntent = CommunityUtils.getManageMyAccountsIntent(data.getContext(),
                        IH2GManageMyAccountComponentAPI.CommunityUpdateContext.APPOINTMENTS);
                // When CommunityUtils returns no intent, the event does nothing.
                if (simpleManageMyAccountsIntent != null) {
                    data.startActivity(simpleManageMyAccountsIntent);
                }
            }
        });
    }

    // Sets up reference-type values for recyclerView
    private void setupRecyclerView() {
        // Without a context, neither the adapter nor the layout manager is created.
        if (getContext() == null) {
            return;
        }

        adapter = new AppointmentListAdapter(getContext());
        recyclerView.setLayoutManager(new AppointmentListLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
    }

    // If the intent opened this activity contains a CSN of an appointment, launch that appointment's details.
    private void launchFromCsn() {
        FragmentActivity parentActivity = getActivity();
        if (parentActivity == null) {
            return;
        }

        Intent intent = parentActivity.getIntent();
        if (intent == null) {
            return;
        }

        // The key must match the one written in createIntentForCsn.
        String csn = intent.getStringExtra("epic.mychart.android.library.AppointmentsActivity.EXTRAS_CSN");
        if (StringUtils.isBlank(csn)) {
            return;
        }

        if (AppointmentNavigator.isAvailable()) {
            // The appointment's details screen opens straight over the list.
            startActivity(AppointmentNavigator.createIntentForCsn(parentActivity, csn, false, null, null,
                    true));
        }
    }

    private void showScheduleButton() {
        scheduleButton.setVisibility(View.VISIBLE);

        // Runs on every bind while scheduling is allowed, so the click listener is set again each
        // time.
        scheduleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openScheduling();
            }
        });

        scheduleButton.setRecyclerView(recyclerView);
        // The margin in pixels is rounded from the dimension resource, or 0 when detached.
        final int buttonMargin =
                getContext() != null
                        ? Math.round(getContext().getResources().getDimension(R.dimen.wp_general_margin))
                        : 0;
        scheduleButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // Recomputed on each layout pass, so the spacer follows the button's real height:
                // a 48 px button with a 16 px margin gives 48 + 16 × 2 = 80 px.
                spacerItem.setHeight(scheduleButton.getHeight() + buttonMargin * 2);
            }
        });
    }

    private void hideScheduleButton() {
        scheduleButton.setVisibility(View.GONE);
        // A zero-height spacer leaves no empty gap below the last row once the button is gone.
        spacerItem.setHeight(0);
    }

    private void openScheduling() {
        // NATIVE starts scheduling with no result expected, WEB expects a result under request
        // code 2, and any other schedule type does nothing.
        ScheduleType scheduleType = AppointmentService.getScheduleType();
        if (scheduleType == ScheduleType.NATIVE) {
            startActivity(
                    ScheduleStartActivity.createIntent(getContext(),
                            ScheduleStartActivity.LaunchSource.APPOINTMENTS_ACTIVITY));
        } else if (scheduleType == ScheduleType.WEB) {
            ignoreNextLogin = false;
            startActivityForResult(new Intent(getContext(), WebSchedulingActivity.class), 2);
        }
    }


    // region Community Methods
    private void updateRefreshBanner() {
        // With past appointments and a community connection, a refresh request goes through
        // CommunityManager and the banner is left as it is here. Without a connection, the banner
        // shows NORMAL status at once.
        if (hasPastAppointments) {
            if (CommunityUtils.isCommunityConnected()) {
                CommunityManager.getInstance().addRefreshRequest("70");
                CommunityManager.startRefresh(getContext());
            } else {
                refreshBanner.showStatus(getString(R.string.wp_future_appointment_past_appointments_alert_title), CommunityDataSourceRefreshView.CommunityDataRefreshStatus.NORMAL);
                refreshBanner.setVisibility(View.VISIBLE);
            }
        } else {
            refreshBanner.setVisibility(View.GONE);
        }
    }
    //endregion


    @Override
    public void onVisitGuideResult(GetVisitGuideResponse response) {
        // Called by the loading dialog on success; the visit guide file path opens in the PDF
        // viewer, and nothing happens once the fragment is detached.
        if (response == null || getContext() == null) {
            return;
        }
        startActivity(PdfViewerActivity.createIntent(getContext(), response.getFilePath()));
    }
}
