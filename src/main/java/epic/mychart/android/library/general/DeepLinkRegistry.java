/*
 * Parses epicmychart links into ordered query maps held in static state. receiveDeepLink replaces
 * the stored map and notifies the single listener, and hasDeepLink and getDeepLinkInfo read that
 * map until clearDeepLink drops it.
 */
package epic.mychart.android.library.general;

import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps the last epicmychart: deep link the library received, as its query's key/value pairs,
 * until it is cleared, and hands each link to the registered listener.
 */
public final class DeepLinkRegistry {
    public static final String SCHEME = "epicmychart";

    /**
     * Null means no link is pending. An empty map means a link with no query was received.
     */
    private static Map<String, String> deepLinkInfo;
    /**
     * Only one listener is held at a time, and setting another replaces it.
     */
    private static DeepLinkListener listener;

    private DeepLinkRegistry() {
    }

    public static void setDeepLinkListener(DeepLinkListener deepLinkListener) {
        listener = deepLinkListener;
    }

    public static void removeDeepLinkListener() {
        listener = null;
    }

    public static boolean hasDeepLink() {
        return deepLinkInfo != null;
    }

    public static Map<String, String> getDeepLinkInfo() {
        return deepLinkInfo;
    }

    public static void clearDeepLink() {
        deepLinkInfo = null;
    }

    /**
     * Keeps an epicmychart: link and tells the listener; links of other schemes are ignored.
     * "epicmychart://open?feature=letters&amp;id=5" gives {feature=letters, id=5}.
     */
    public static void receiveDeepLink(Uri link) {
        if (link == null || !SCHEME.equalsIgnoreCase(link.getScheme())) {
            return;
        }
        // A LinkedHashMap keeps the keys in the order they appear in the query.
        Map<String, String> info = new LinkedHashMap<>();
        String query = link.getEncodedQuery();
        if (query != null) {
            // Empty pieces from "&&" are skipped, a pair without '=' maps to "", and a repeated
            // key keeps its first position but takes the later value; for example, "a=1&&b&a=2"
            // gives {a=2, b=""}.
            for (String pair : query.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int equals = pair.indexOf('=');
                // Pairs are split before decoding, so an encoded %26 or %3D inside a key or value
                // stays part of it.
                String key = Uri.decode(equals < 0 ? pair : pair.substring(0, equals));
                info.put(key, equals < 0 ? "" : Uri.decode(pair.substring(equals + 1)));
            }
        }
        // The map is stored before the listener is called, so the link stays available even when
        // no listener is set.
        deepLinkInfo = info;
        if (listener != null) {
            listener.onDeepLinkInvoked(info);
        }
    }

    public interface DeepLinkListener {
        /**
         * @return whether the listener consumed the link.
         */
        boolean onDeepLinkInvoked(Map<String, String> uriKeyValuePairs);
    }
}
