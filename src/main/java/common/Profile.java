package common;

import java.util.Set;

/** A saved choice of apps and DNS servers under a name. */
public final class Profile {
    public final String name;
    public final Set<String> apps;
    public final Set<String> dnsIds;
    public boolean pinned;

    public Profile(String name, Set<String> apps, Set<String> dnsIds, boolean pinned) {
        this.name = name;
        this.apps = apps;
        this.dnsIds = dnsIds;
        this.pinned = pinned;
    }
}
