/*
 * Checks that a link handed to the deep-link component is split into query keys and values, passed
 * to the app's listener and kept until cleared, and that after clearing, with no listener set, a
 * later link leaves nothing kept and reaches no one.
 */
package epic.mychart.android.library.api.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import epic.mychart.android.library.customobjects.LibraryTestRule;

@RunWith(RobolectricTestRunner.class)
public class WPAPIDeepLinkManagerTest {
    @Rule
    public final LibraryTestRule library = new LibraryTestRule();

    @Test
    public void aComponentsDeepLinkReachesTheListenerAndIsKeptUntilCleared() {
        final List<Map<String, String>> received = new ArrayList<>();
        // The listener is set through a static method, so it stays in place beyond this test until
        // replaced; it records each map it receives and returns true.
        WPAPIDeepLinkManager.setDeepLinkActionListener(new WPAPIDeepLinkManager.IWPDeepLinkActionListener() {
            @Override
            public boolean onDeepLinkInvoked(Map<String, String> uriKeyValuePairs) {
                received.add(uriKeyValuePairs);
                return true;
            }
        });
        IDeepLinkComponentAPI deepLinks = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class);

        // The query lot=B&level=2 gives the map {lot=B, level=2}; the listener's copy and the kept
        // link both carry these values.
        deepLinks.handleDeepLink(RuntimeEnvironment.getApplication(), "epicmychart://parking?lot=B&level=2");

        assertEquals(1, received.size());
        assertEquals("B", received.get(0).get("lot"));
        assertTrue(WPAPIDeepLinkManager.hasEpicMyChartDeepLink());
        assertEquals("2", WPAPIDeepLinkManager.getEpicMyChartDeepLinkInfo().get("level"));

        WPAPIDeepLinkManager.clearEpicMyChartDeepLink();
        // Clearing first and removing the listener means the next link is handled with nothing
        // kept and nobody listening, and later tests do not inherit this listener.
        WPAPIDeepLinkManager.setDeepLinkActionListener(null);
        deepLinks.handleDeepLink(RuntimeEnvironment.getApplication(), "https://example.org/?lot=C");

        assertFalse(WPAPIDeepLinkManager.hasEpicMyChartDeepLink());
        assertNull(WPAPIDeepLinkManager.getEpicMyChartDeepLinkInfo());
        // The list still holds only the first link, so nothing reached the removed listener.
        assertEquals(1, received.size());
    }
}
