/*
 * Passes a component's deep link path to DeepLinkRegistry as a parsed Uri. The registry ignores
 * any link not in the epicmychart scheme, and the context is not used.
 */
package epic.mychart.android.library.general;

import android.content.Context;
import android.net.Uri;

import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI;

/**
 * Hands the deep links of the components (e.g. a Now screen's custom feature) to the library's
 * deep link registry.
 */
public class DeepLinkComponentAPI implements IDeepLinkComponentAPI {

    @Override
    public void handleDeepLink(Context context, String deepLinkPath) {
        DeepLinkRegistry.receiveDeepLink(Uri.parse(deepLinkPath));
    }
}
