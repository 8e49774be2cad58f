package com.brivitra.patientengagement.core.component;

import android.content.Context;

/**
 * Routes a deep link path. It returns nothing, so callers cannot tell whether the path was
 * handled.
 */
public interface IDeepLinkComponentAPI extends IComponentAPI {

    /**
     * Handle a deep link request.
     *
     * @param context The {@link Context} from which the request is being made.
     * @param deepLinkPath The path specified to deep link to.
     */
    void handleDeepLink(Context context, String deepLinkPath);
}
