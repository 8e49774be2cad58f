package epic.mychart.android.library.api.general;

import epic.mychart.android.library.general.DeepLinkRegistry;

import java.util.Map;

/**
 * Use this manager to handle deep links from other apps to MyChart
 */
public class WPAPIDeepLinkManager {

    /**
     * Static-only entry point; the private constructor keeps it from being instantiated.
     */
    private WPAPIDeepLinkManager() { }

    /**
     * Sets an instance of WPAPIDeepLinkManager.IWPDeepLinkActionListener to receive deep link callbacks.
     * @param listener : The IWPDeepLinkActionListener that will perform an action when a deep link is tapped.
     */
    public static void setDeepLinkActionListener(final IWPDeepLinkActionListener listener) {
        // A null listener removes the registered one, the same as calling
        // removeDeepLinkActionListener().
        if (listener != null) {
            // Wraps the public listener in the registry's own listener type, so callers implement
            // only IWPDeepLinkActionListener and never DeepLinkRegistry's interface.
            DeepLinkRegistry.setDeepLinkListener(new DeepLinkRegistry.DeepLinkListener() {
                @Override
                public boolean onDeepLinkInvoked(Map<String, String> uriKeyValuePairs) {
                    // The consumed flag is returned unchanged, so returning false reports the deep
                    // link as not handled.
                    return listener.onDeepLinkInvoked(uriKeyValuePairs);
                }
            });
        }
        else {
            DeepLinkRegistry.removeDeepLinkListener();
        }
    }

    /**
     * Call this method when the listeners are no longer needed to avoid memory leaks.
     */
    public static void removeDeepLinkActionListener() {
        DeepLinkRegistry.removeDeepLinkListener();
    }

    /**
     * True if a deep link was tapped while the app was closed. The URI can be obtained from
     * getEpicMyChartDeepLinkInfo().
     * @return Whether this is an epicmychart: deep link that was tapped while the app was closed.
     */
    public static boolean hasEpicMyChartDeepLink() {
        // The stored link is reported until clearEpicMyChartDeepLink() is called.
        return DeepLinkRegistry.hasDeepLink();
    }

    /**
     * Returns the unpacked URI in a map of string key-value pairs. Used in combination with
     * hasEpicMyChartDeepLink().
     * @return A map of string key-value pairs parsed from the URI, or {@code null} if no
     *         epicmychart: deep link has been tapped.
     */
    public static Map<String, String> getEpicMyChartDeepLinkInfo() {
        return DeepLinkRegistry.getDeepLinkInfo();
    }

    /**
     * Clears the epicmychart: deep link that the app was opened with. This should be called after
     * you have finished handling the deep link.
     */
    public static void  clearEpicMyChartDeepLink() {
        DeepLinkRegistry.clearDeepLink();
    }

    /**
     * An interface to receive a callback when a deep link is tapped.
     */
    public interface IWPDeepLinkActionListener {

        /**
         * Implement this method to perform functionality on deep link tap events.
         * @param uriKeyValuePairs : The parsed key-value pairs of the uri.
         * @return whether you've consumed this event. Return false if you have not consumed the event.
         */
        boolean onDeepLinkInvoked(Map<String, String> uriKeyValuePairs);
    }
}
