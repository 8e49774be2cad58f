/*
 * Tests of LoginActivity against the StandInServer through LibraryTestRule. The signIn helper
 * types the username and password, presses the button and waits until the screen either finishes
 * or shows its error text. The tests then check the session SessionState holds, the screen's
 * result and started activity, the error messages, and that a link launching the screen is stored
 * in DeepLinkRegistry.
 */
package epic.mychart.android.library.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.Callable;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.general.WPAPIMyChartLibrary;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.customobjects.LibraryTestRule;
import epic.mychart.android.library.general.DeepLinkRegistry;
import epic.mychart.android.library.general.SessionState;
import epic.mychart.android.library.utilities.AuthenticationUtil;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    @Rule
    public final LibraryTestRule library = new LibraryTestRule();

    private LoginActivity signIn(String username, String password) throws Exception {
        // setup runs the screen through create, start and resume so its views exist before text is
        // typed.
        final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.wp_login_username)).setText(username);
        ((EditText) activity.findViewById(R.id.wp_login_password)).setText(password);
        activity.findViewById(R.id.wp_login_button).performClick();
        LibraryTestRule.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Either end stops the wait; each test then checks which one happened.
                return activity.isFinishing() || activity.findViewById(R.id.wp_login_error).isShown();
            }
        });
        return activity;
    }

    private String error(Activity activity) {
        return ((TextView) activity.findViewById(R.id.wp_login_error)).getText().toString();
    }

    @Test
    public void theSampleUserSignsInAndTheScreenFinishesWithoutAHostMainActivity() throws Exception {
        LoginActivity activity = signIn("patient", "password");

        assertTrue(AuthenticationUtil.isLoggedIn());
        // The display name and patient id come from the sample user's data on the server.
        assertEquals("Jordan Rivers", SessionState.getCurrentUser().getDisplayName());
        assertEquals("p1", SessionState.getPatientContext().getPatient().getId());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(activity).getResultCode());
        // With no host main activity set, the screen only sets RESULT_OK and finishes; nothing is
        // started.
        assertEquals(null, Shadows.shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aSignInOpensTheHostMainActivityWhenOneIsSet() throws Exception {
        // Setting a main activity class makes a successful sign-in start it; the username in
        // capitals still signs in.
        WPAPIMyChartLibrary.getMyChartLibrary().setMainActivityClass(ComponentActivity.class);
        ShadowActivity shadow = Shadows.shadowOf(signIn("PATIENT", "password"));

        assertEquals(ComponentActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aWrongPasswordAndAnEmptyFieldEachShowTheirMessage() throws Exception {
        assertEquals("The username or password you entered is incorrect.", error(signIn("patient", "wrong")));
        assertFalse(AuthenticationUtil.isLoggedIn());

        // A password of only a space counts as empty and gets the wp_login_error_empty message.
        LoginActivity empty = signIn("patient", " ");
        assertEquals(empty.getString(R.string.wp_login_error_empty), error(empty));
    }

    @Test
    public void anEpicMyChartLinkThatStartsTheScreenIsKept() {
        // The id's %20 is decoded, so the stored value is L 1; the link is kept although no one is
        // signed in.
        Robolectric.buildActivity(LoginActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("epicmychart://open?feature=letters&id=L%201"))).setup();

        assertTrue(DeepLinkRegistry.hasDeepLink());
        assertEquals("letters", DeepLinkRegistry.getDeepLinkInfo().get("feature"));
        assertEquals("L 1", DeepLinkRegistry.getDeepLinkInfo().get("id"));
    }
}
