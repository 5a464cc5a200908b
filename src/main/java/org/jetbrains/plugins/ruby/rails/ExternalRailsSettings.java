/*
 * Holds static lookup data for Rails tooling: database type names, server gem identifiers and
 * their display titles. The static block fills TYPE_TO_TITLE, then derives SERVER_TYPES from its
 * keys and sorts them. The class is never instantiated.
 */
package org.jetbrains.plugins.ruby.rails;

import com.intellij.util.ArrayUtilRt;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class ExternalRailsSettings {
    private static final String[] DATABASE_TYPES = new String[]{"mysql", "oracle", "postgresql", "sqlite3"};
    private static final Map<String, String> TYPE_TO_TITLE;
    /**
     * Filled from TYPE_TO_TITLE's keys, so it holds the lowercase gem names rather than the
     * titles.
     */
    private static final String[] SERVER_TYPES;

    @NonNls
    public static final String SERVER_WEBRICK = "webrick";
    @NonNls
    public static final String SERVER_TRINIDAD = "trinidad";
    @NonNls
    public static final String TORQUEBOX_SERVER = "torquebox";
    @NonNls
    public static final String GLASSFISH_SERVER = "GlassFish";
    @NonNls
    public static final String UNICORN_SERVER = "unicorn";
    @NonNls
    public static final String PASSENGER_SERVER = "passenger";
    @NonNls
    public static final String THIN_SERVER = "thin";
    @NonNls
    public static final String DEFAULT_SERVER = "default";
    @NonNls
    public static final String ZEUS_SERVER = "zeus";

    static {
        Map<String, String> map = new HashMap<String, String>();
        map.put("default", "default");
        map.put("glassfish", "GlassFish");
        map.put("lighttpd", "Lighttpd");
        map.put("mongrel", "Mongrel");
        map.put("passenger", "Passenger");
        map.put("thin", "Thin");
        map.put("torquebox", "TorqueBox");
        map.put("trinidad", "Trinidad");
        map.put("unicorn", "Unicorn");
        map.put("webrick", "WEBrick");
        map.put("puma", "Puma");
        map.put("zeus", "Zeus");
        TYPE_TO_TITLE = Collections.unmodifiableMap(map);
        Collection<String> keys = TYPE_TO_TITLE.keySet();
        // HashMap key order is unspecified, which is why the array is sorted right after.
        SERVER_TYPES = ArrayUtilRt.toStringArray(keys);
        // Sorting puts "default" first and every other name in case-insensitive alphabetical
        // order, so the keys start with default, glassfish, lighttpd and end with zeus.
        Arrays.sort(SERVER_TYPES, (o1, o2) -> {
          if (o1.equals(DEFAULT_SERVER)) {
            return o2.equals(DEFAULT_SERVER) ? 0 : -1;
          }
          if (o2.equals(DEFAULT_SERVER)) {
            return o1.equals(DEFAULT_SERVER) ? 0 : 1;
          }
          return o1.compareToIgnoreCase(o2);
        });
    }

    /**
     * Falls back to the given name when it has no entry: "puma" yields "Puma", while an unlisted
     * gem name is returned unchanged.
     */
    public static String getServerGemTitle(@NotNull String serverGemName) {
        final String title = TYPE_TO_TITLE.get(serverGemName);
        return title != null ? title : serverGemName;
    }

    private ExternalRailsSettings() {
    }

    @NotNull
    public static String[] getRailsScriptDataBaseTypes() {
        return DATABASE_TYPES;
    }

    @NotNull
    public static String[] getRailsServersTypes() {
        return SERVER_TYPES;
    }

    @NotNull
    public static String getRailsServersTitlesByType(@NotNull String serverType) {
        // Unlike getServerGemTitle, this looks up the map directly with no fallback to the given
        // name.
        return TYPE_TO_TITLE.get(serverType);
    }
}
