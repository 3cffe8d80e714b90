/*
 * Reads and writes the app's settings in one private SharedPreferences file. Chosen apps and DNS
 * ids are string sets, which are copied both ways. Profiles are kept as one JSON array string.
 * wrapContext changes the given context's own resources to the saved language.
 */
package common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

/**
 * The app's settings and choices, all kept in the "netplus_prefs" file.
 */
public final class AppPrefs {

    private AppPrefs() {
    }

    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("netplus_prefs", Context.MODE_PRIVATE);
    }

    /** The saved language_tag ("fa" while none is saved) applied to the context's resources. */
    public static Context wrapContext(Context base) {
        // Locale.forLanguageTag turns the tag into a locale, for example "fa" gives Persian.
        // setLayoutDirection then makes a right-to-left language lay out from the right.
        Locale locale = Locale.forLanguageTag(getPrefs(base).getString("language_tag", "fa"));
        Configuration config = new Configuration(base.getResources().getConfiguration());
        config.setLocale(locale);
        config.setLayoutDirection(locale);
        // updateConfiguration changes base's Resources in place, so other users of those Resources
        // see the new locale too. The same object is returned.
        base.getResources().updateConfiguration(config, base.getResources().getDisplayMetrics());
        return base;
    }

    public static HashSet<String> getSelectedApps(Context context) {
        return getSet(context, "selected_apps");
    }

    public static void setSelectedApps(Context context, Collection<String> packages) {
        putSet(context, "selected_apps", packages);
    }

    public static HashSet<String> getSelectedDns(Context context) {
        return getSet(context, "selected_dns");
    }

    public static void setSelectedDns(Context context, Collection<String> ids) {
        putSet(context, "selected_dns", ids);
    }

    static HashSet<String> getSet(Context context, String key) {
        // A copy: the set that getStringSet returns must not be changed.
        return new HashSet<>(getPrefs(context).getStringSet(key, new HashSet<>()));
    }

    static void putSet(Context context, String key, Collection<String> values) {
        // The values are copied into a new HashSet, so later changes to the caller's collection
        // are not written through.
        getPrefs(context).edit().putStringSet(key, new HashSet<>(values)).apply();
    }

    public static ArrayList<Profile> getProfiles(Context context) {
        ArrayList<Profile> profiles = new ArrayList<>();
        try {
            // Each entry is {name, apps[], dns[], pinned}. A missing "pinned" reads as false
            // through optBoolean, but a missing name, apps or dns throws, which ends the loop.
            JSONArray array = new JSONArray(getPrefs(context).getString("profiles", "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                profiles.add(new Profile(o.getString("name"), toSet(o.getJSONArray("apps")),
                    toSet(o.getJSONArray("dns")), o.optBoolean("pinned")));
            }
        } catch (JSONException e) {
            // An unreadable list is shown as empty.
        }
        return profiles;
    }

    public static void setProfiles(Context context, List<Profile> profiles) {
        JSONArray array = new JSONArray();
        try {
            for (Profile p : profiles) {
                array.put(new JSONObject().put("name", p.name).put("apps", new JSONArray(p.apps))
                    .put("dns", new JSONArray(p.dnsIds)).put("pinned", p.pinned));
            }
        } catch (JSONException e) {
            // put throws JSONException only for values JSON can't hold, so this becomes an
            // unchecked error.
            throw new IllegalStateException(e);
        }
        getPrefs(context).edit().putString("profiles", array.toString()).apply();
    }

    /**
     * Duplicate strings in the array collapse into one set entry.
     */
    static HashSet<String> toSet(JSONArray array) throws JSONException {
        HashSet<String> set = new HashSet<>();
        for (int i = 0; i < array.length(); i++) set.add(array.getString(i));
        return set;
    }
}
