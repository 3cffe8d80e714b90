/*
 * Builds the list for the DNS screen and keeps the user's own servers. loadAll reads the built-in
 * entries from a resource array, then appends custom ones parsed from a JSON array stored as a
 * string in prefs. addCustom and removeCustom rewrite that whole array through loadCustom and
 * saveCustom. Each instance also carries screen state, selection and ping progress, that the list
 * handlers and PingTask change in place.
 */
package common;

import android.content.Context;

import com.mibevik.netplus.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * A DNS server: the built-in ones come from the builtin_dns array ("id|name|address|address..."),
 * the user's own from the prefs key custom_dns.
 */
public final class DnsServer {
    public final String id;
    public final String name;
    public final List<String> addresses;
    public final boolean custom;
    /** A server without an address has nothing to ping. */
    public final boolean skipPing;
    /**
     * These three are changed in place by the row handlers and by PingTask. A pingMs of -1 means
     * no answer or not pinged yet.
     */
    public boolean selected;
    public boolean pinging;
    public long pingMs = -1;

    DnsServer(String id, String name, List<String> addresses, boolean custom) {
        this.id = id;
        this.name = name;
        this.addresses = addresses;
        this.custom = custom;
        this.skipPing = addresses.isEmpty();
    }

    public static ArrayList<DnsServer> loadAll(Context context) {
        ArrayList<DnsServer> servers = new ArrayList<>();
        for (String entry : context.getResources().getStringArray(R.array.builtin_dns)) {
            // split drops trailing empty fields. So "a|B|x|y" gives id a, name B and addresses [x,
            // y], while "a|B|" gives no addresses and skipPing is true. An entry with fewer than
            // two fields throws ArrayIndexOutOfBoundsException.
            String[] parts = entry.split("\\|");
            servers.add(new DnsServer(parts[0], parts[1],
                Arrays.asList(parts).subList(2, parts.length), false));
        }
        JSONArray own = loadCustom(context);
        try {
            // Custom servers follow all built-ins, in stored order, so built-ins always take the
            // first positions.
            for (int i = 0; i < own.length(); i++) {
                JSONObject o = own.getJSONObject(i);
                JSONArray array = o.getJSONArray("addresses");
                ArrayList<String> addresses = new ArrayList<>();
                for (int j = 0; j < array.length(); j++) addresses.add(array.getString(j));
                servers.add(new DnsServer(o.getString("id"), o.getString("name"), addresses, true));
            }
        } catch (JSONException e) {
            // An unreadable entry ends the user's list there.
        }
        return servers;
    }

    /** Keeps a server of the user's own; addresses are its primary and optional secondary. */
    public static void addCustom(Context context, String name, List<String> addresses) {
        try {
            JSONArray own = loadCustom(context);
            // The random UUID gives each entry its own id, which removeCustom matches on.
            own.put(new JSONObject().put("id", "custom-" + UUID.randomUUID()).put("name", name)
                .put("addresses", new JSONArray(addresses)));
            saveCustom(context, own);
        } catch (JSONException e) {
            // Rethrown unchecked so callers need no JSONException handling.
            throw new IllegalStateException(e);
        }
    }

    public static void removeCustom(Context context, String id) {
        JSONArray own = loadCustom(context);
        JSONArray kept = new JSONArray();
        for (int i = 0; i < own.length(); i++) {
            // optJSONObject yields null for an element that is not an object, so such an element
            // is dropped from the rewritten array and the others survive.
            JSONObject o = own.optJSONObject(i);
            if (o != null && !id.equals(o.optString("id"))) kept.put(o);
        }
        saveCustom(context, kept);
    }

    private static JSONArray loadCustom(Context context) {
        try {
            // A missing key reads as "[]", an empty list. Text that does not parse also gives an
            // empty array, so the next addCustom overwrites it.
            return new JSONArray(AppPrefs.getPrefs(context).getString("custom_dns", "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    private static void saveCustom(Context context, JSONArray own) {
        // apply writes to disk later but updates the in-memory prefs at once, so a loadAll right
        // after sees the new list.
        AppPrefs.getPrefs(context).edit().putString("custom_dns", own.toString()).apply();
    }
}
