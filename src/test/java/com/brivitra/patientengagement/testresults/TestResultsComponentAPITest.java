/*
 * Tests the test results component under Robolectric: access checks per patient context, plus the
 * results list that createPatientFragment hosts in a ComponentActivity. The helpers locate views
 * by their shown text. find walks the view tree depth-first, row climbs from that text to its list
 * row, and isUnread reads the row's read marker. awaitCount polls the adapter's item count and
 * then idles the main looper, so new rows are laid out and bound before any assertion. The row
 * counts 13, 15 and 6 stand for the text and loading rows plus one or two pages of results.
 */
package com.brivitra.patientengagement.testresults;

import static epic.mychart.android.library.customobjects.LibraryTestRule.textOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI;
import com.brivitra.patientengagement.core.component.ITestResultDetailComponentAPI;
import com.brivitra.patientengagement.core.component.ITestResultsComponentAPI;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.GsonUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.customobjects.LibraryTestRule;
import epic.mychart.android.library.general.Patient;
import epic.mychart.android.library.general.SessionState;

@RunWith(RobolectricTestRunner.class)
public class TestResultsComponentAPITest {
    @Rule
    public final LibraryTestRule library = new LibraryTestRule();

    private ITestResultsComponentAPI api;

    @Before
    public void signIn() throws Exception {
        LibraryTestRule.signIn("patient", "password");
        // Looked up after each sign-in, so every test gets the API from a fresh session.
        api = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.TestResults, ITestResultsComponentAPI.class);
    }

    private static ComponentActivity open(ITestResultsComponentAPI api) throws Exception {
        ComponentActivity activity = Robolectric.buildActivity(ComponentActivity.class,
                ComponentActivity.createIntent(RuntimeEnvironment.getApplication(), api.createPatientFragment(SessionState.getPatientContext()))).setup().get();
        // The first page with its surrounding rows makes 13 items, so open returns only once that
        // page has arrived.
        awaitCount(activity, 13);
        return activity;
    }

    /**
     * Waits until the list holds that many rows.
     */
    private static RecyclerView awaitCount(final ComponentActivity activity, final int rows) throws Exception {
        LibraryTestRule.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                RecyclerView list = activity.findViewById(R.id.wp_testresults_list);
                // The list may not exist yet while the fragment is still building its view; the
                // check waits for exactly the given count.
                return list != null && list.getAdapter().getItemCount() == rows;
            }
        });
        // A matching adapter count does not mean the rows are bound, so the looper is idled before
        // callers search for row views.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return activity.findViewById(R.id.wp_testresults_list);
    }

    private static void scrollToEnd(RecyclerView list) {
        // Scrolling to the last position brings the trailing row on screen, which is what the
        // tests use to trigger the next page load; idling lets the scroll and binding finish.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The shown view with that text, or null.
     */
    private static View find(View view, String text) {
        // isShown requires the view and all its ancestors to be visible, so hidden or detached
        // text never matches; the first match in child order wins.
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        // The loop condition stops at once for views that are not groups, so leaves need no
        // separate check.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * The list row of the result of that name.
     */
    private static View row(View root, String name) {
        // Climbs until the view is a direct child of the RecyclerView, which is the row's item
        // view; a name that is not shown makes find return null and this throws.
        View view = find(root, name);
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static boolean isUnread(View root, String name) {
        // A visible marker means unread.
        return row(root, name).findViewById(R.id.wp_testresultslistitem_read).getVisibility() == View.VISIBLE;
    }

    @Test
    public void accessNeedsThePatientThenItsSecurity() {
        ITestResultDetailComponentAPI detailApi = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.TestResultDetail, ITestResultDetailComponentAPI.class);
        PatientContext jordan = SessionState.getPatientContext();
        // A second patient context with ID "p2", under the same organization and user, is allowed
        // into the component but lacks security for results.
        PatientContext mia = ContextProvider.getInstance().getPatientContext(jordan.getOrganization(), jordan.getUser(),
                GsonUtil.createGson().fromJson("{\"ID\": \"p2\"}", Patient.class));

        // A null context gives NOT_AUTHENTICATED from all three checks; authentication is tested
        // before any security.
        assertEquals(ComponentAccessResult.NOT_AUTHENTICATED, api.getPatientAccessStatus(null));
        assertEquals(ComponentAccessResult.NOT_AUTHENTICATED, api.getResultsAccessStatus(null));
        assertEquals(ComponentAccessResult.NOT_AUTHENTICATED, detailApi.getAccessStatus(null, null));
        assertEquals(ComponentAccessResult.ACCESS_ALLOWED, api.getPatientAccessStatus(jordan));
        assertEquals(ComponentAccessResult.ACCESS_ALLOWED, api.getResultsAccessStatus(jordan));
        assertEquals(ComponentAccessResult.ACCESS_ALLOWED, detailApi.getAccessStatus(jordan, null));
        assertEquals(ComponentAccessResult.ACCESS_ALLOWED, api.getPatientAccessStatus(mia));
        assertEquals(ComponentAccessResult.MISSING_SECURITY, api.getResultsAccessStatus(mia));
        assertEquals(ComponentAccessResult.MISSING_SECURITY, detailApi.getAccessStatus(mia, null));
        // For a patient without results security, the detail intent is null rather than an intent
        // to a page that would fail.
        assertNull(detailApi.createTestResultIntent(mia, RuntimeEnvironment.getApplication(), "O512", "R1012", null, "TestResults"));
    }

    @Test
    public void theListShowsResultsNewestFirstWithUnreadMarksAndLoadsTheNextPageAtItsEnd() throws Exception {
        ComponentActivity activity = open(api);
        View root = activity.getWindow().getDecorView();
        String text = textOf(root);

        // Newest-first order is checked through the text positions of three results within the
        // page.
        assertTrue(text, text.indexOf("Blood culture") < text.indexOf("Complete blood count")
                && text.indexOf("Complete blood count") < text.indexOf("Basic metabolic panel"));
        assertTrue(text, text.contains("Complete blood count\n") && text.contains("\nDr. Marcus Bell\nYour white blood cell count is high"));
        assertTrue(isUnread(root, "Complete blood count"));

        // A page is 10 results, between the pre and post text and before the loading row.
        RecyclerView list = awaitCount(activity, 13);
        scrollToEnd(list);
        // The second page adds two rows and removes the loading row, for 15 in total; scrolling
        // again brings its rows into view.
        awaitCount(activity, 15);
        scrollToEnd(list);
        assertTrue(textOf(root), textOf(root).contains("Urinalysis\n"));
        assertFalse(isUnread(root, "Urinalysis"));
    }

    @Test
    public void theOrganizationsPreTextStartsTheListAndItsPostTextEndsIt() throws Exception {
        ComponentActivity activity = open(api);
        View root = activity.getWindow().getDecorView();
        assertTrue(textOf(root), textOf(root).startsWith("Results show here as soon as they are ready, often before your provider has reviewed them."));

        RecyclerView list = awaitCount(activity, 13);
        scrollToEnd(list);
        awaitCount(activity, 15);
        scrollToEnd(list);
        String text = textOf(root);
        // lastIndexOf is used because a result name can appear more than once; the post text must
        // come after every result.
        assertTrue(text, text.indexOf("Some results, such as genetic tests, are not shown here. Call the lab at 608-555-0100 for a copy.\n")
                > text.lastIndexOf("Lipid panel\n"));
    }

    @Test
    public void openingAResultClearsItsUnreadMarkAndOpensItsDetailPage() throws Exception {
        ComponentActivity activity = open(api);
        View root = activity.getWindow().getDecorView();

        // The blood culture is still running: its detail cannot be opened.
        row(root, "Blood culture").performClick();
        // A running result starts no activity when clicked.
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());

        row(root, "Complete blood count").performClick();
        // Robolectric records the started intent without launching it, so the detail activity is
        // built from this intent further down.
        Intent detail = Shadows.shadowOf(activity).getNextStartedActivity();
        // The row is bound again once the list's change animation ends.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(isUnread(root, "Complete blood count"));
        // Only the clicked row loses its unread mark.
        assertTrue(isUnread(root, "Blood culture"));

        String page = LibraryTestRule.awaitPage(Robolectric.buildActivity(ComponentActivity.class, detail).setup().get());
        // The detail page must carry the order id, result id and origin given to it, in that
        // order, at the end of its query.
        assertTrue(page, page.contains("mode=labdetail&") && page.endsWith("&orderId=O512&resultId=R1012&origin=TestResults"));
    }

    @Test
    public void theNowScreenOpensTheResultsOfItsEncounter() throws Exception {
        final ComponentActivity activity = Robolectric.buildActivity(ComponentActivity.class, ComponentActivity.createIntent(RuntimeEnvironment.getApplication(),
                ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI.class).createPatientFragment(null))).setup().get();
        LibraryTestRule.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return find(activity.getWindow().getDecorView(), "Test Results") != null;
            }
        });
        // The welcome message is cancelled so the button beneath it can be clicked.
        ShadowDialog.getLatestDialog().cancel();
        View button = find(activity.getWindow().getDecorView(), "Test Results");
        // The found view is the button's label; the click goes to its nearest clickable ancestor.
        while (!button.isClickable()) {
            button = (View) button.getParent();
        }
        button.performClick();

        // Pre text, the stay's four results and post text: no more to load.
        awaitCount(activity, 6);
        String text = textOf(activity.getWindow().getDecorView());
        // Only the stay's results are listed: Lipid panel, which appears in the full list, is
        // absent.
        assertTrue(text, text.contains("Blood culture\n") && !text.contains("Lipid panel"));
    }
}
