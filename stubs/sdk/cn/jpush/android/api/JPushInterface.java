/* Stand-in for the vendor push SDK (not served by any registry): the members the app calls, keeping values and sending nothing. The tags set last are kept per sequence number. */
package cn.jpush.android.api;

import android.content.Context;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public final class JPushInterface {
    private static final Map<Integer, Set<String>> TAGS = new HashMap<>();

    private JPushInterface() {
    }

    public static void setTags(Context context, int sequence, Set<String> tags) {
        TAGS.put(sequence, tags == null ? Collections.<String>emptySet() : new LinkedHashSet<>(tags));
    }

    /** The tags that the request with this sequence number set, or null. */
    public static Set<String> getTags(int sequence) {
        return TAGS.get(sequence);
    }
}
