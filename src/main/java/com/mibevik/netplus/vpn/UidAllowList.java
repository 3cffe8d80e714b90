/*
 * Decides whether a packet's flow belongs to one of a fixed set of selected apps. isAllowed keys
 * every lookup by protocol number and source port: it checks a decision cache first, then resolves
 * the owning UID through ConnectivityManager, then through the /proc/net tables, retrying briefly
 * when neither answers. When no owner is found, it allows the flow only if a selected app appears
 * to be in the foreground, judged by running-process importance or recent usage events. forget
 * clears a port's cached entries so that a reused port is resolved again.
 */
package com.mibevik.netplus.vpn;

import android.app.ActivityManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;

import java.io.BufferedReader;
import java.io.FileReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

final class UidAllowList {
    private static final String TAG = "NetPlusUid";

    private final Context appContext;
    private final ConnectivityManager connectivityManager;
    private final Set<Integer> allowedUids;
    private final Set<String> allowedPackages;
    /**
     * Keys look like "6:51000" (protocol, colon, source port). A verdict that comes from the
     * foreground fallback is only ever stored as true.
     */
    private final Map<String, Boolean> decisionCache = new ConcurrentHashMap<>();
    /**
     * Uses the same keys as decisionCache and is filled only when a real owner UID was found.
     */
    private final Map<String, Integer> uidCache = new ConcurrentHashMap<>();
    /**
     * Time of the last foreground lookup. Together with fgPackage it forms a 700 ms cache read and
     * written from several caller threads, hence volatile.
     */
    private volatile long fgCacheAt;
    private volatile String fgPackage = "";

    private UidAllowList(Context app, ConnectivityManager cm,
                         Set<Integer> uids, Set<String> packages) {
        this.appContext = app.getApplicationContext();
        this.connectivityManager = cm;
        this.allowedUids = uids;
        this.allowedPackages = packages;
    }

    /**
     * Build an allow-list from a set of package names, using PackageManager
     * to translate them to UIDs. Skips packages that are not installed.
     */
    public static UidAllowList fromPackages(Context context, Set<String> packageNames) {
        // Packages that PackageManager cannot find are skipped, so both sets hold only installed
        // apps. Apps sharing a UID collapse to one entry in the UID set.
        PackageManager pm = context.getPackageManager();
        HashSet<Integer> uids = new HashSet<>();
        HashSet<String> pkgs = new HashSet<>();
        for (String pkg : packageNames) {
            try {
                ApplicationInfo info = pm.getApplicationInfo(pkg, 0);
                uids.add(info.uid);
                pkgs.add(pkg);
            } catch (PackageManager.NameNotFoundException missing) {
                // Missing package cannot be allowed.
            }
        }
        ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
        return new UidAllowList(context, cm, uids, pkgs);
    }

    private boolean isSelectedAppForeground() {
        long now = System.currentTimeMillis();
        // Queries at most once per 700 ms. Because fgCacheAt starts at 0, the first call always
        // queries.
        if (now - fgCacheAt > 700) {
            fgPackage = queryForegroundPackage();
            fgCacheAt = now;
        }
        return fgPackage != null && allowedPackages.contains(fgPackage);
    }

    private String queryForegroundPackage() {
        try {
            ActivityManager am = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null) {
                List<ActivityManager.RunningAppProcessInfo> procs = am.getRunningAppProcesses();
                if (procs != null) {
                    for (ActivityManager.RunningAppProcessInfo p : procs) {
                        // A larger importance value means less important, so anything beyond
                        // foreground is skipped. The first selected package found in a foreground
                        // process's package list is returned.
                        if (p == null || p.importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                            continue;
                        }
                        if (p.pkgList == null) continue;
                        for (String pkg : p.pkgList) {
                            if (allowedPackages.contains(pkg)) return pkg;
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }

        // Reached when the process scan found no selected package. It keeps the package of the
        // latest foreground usage event in the last 5 seconds, whichever app that is, and the
        // caller checks it against allowedPackages. Any failure yields an empty string.
        try {
            UsageStatsManager usm = (UsageStatsManager) appContext.getSystemService(Context.USAGE_STATS_SERVICE);
            if (usm == null) return "";
            long now = System.currentTimeMillis();
            UsageEvents events = usm.queryEvents(now - TimeUnit.SECONDS.toMillis(5), now);
            if (events == null) return "";
            UsageEvents.Event event = new UsageEvents.Event();
            String last = "";
            while (events.hasNextEvent()) {
                events.getNextEvent(event);
                boolean fg;
                // From Android Q, ACTIVITY_RESUMED also counts as moving to the foreground.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    fg = event.getEventType() == UsageEvents.Event.ACTIVITY_RESUMED || event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND;
                } else {
                    fg = event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND;
                }
                if (fg && event.getPackageName() != null) {
                    last = event.getPackageName();
                }
            }
            return last;
        } catch (Exception e) {
            return "";
        }
    }

    private int queryOwner(int protocol, InetAddress srcIp, int srcPort,
                           InetAddress dstIp, int dstPort) {
        try {
            return connectivityManager.getConnectionOwnerUid(protocol,
                    new InetSocketAddress(srcIp, srcPort),
                    new InetSocketAddress(dstIp, dstPort));
        } catch (Exception ignored) {
            // -1 means the owner is unknown, and callers treat it the same as finding no owner.
            return -1;
        }
    }

    /** Resolve owning UID of a flow (forward then reverse), using cached results. */
    private int resolveUid(int protocol, InetAddress srcIp, int srcPort,
                           InetAddress dstIp, int dstPort) {
        String key = protocol + ":" + srcPort;
        Integer cached = uidCache.get(key);
        if (cached != null) return cached;

        // getConnectionOwnerUid exists from Android Q. The tuple is tried as given and then with
        // source and destination swapped, and only a UID above 0 is accepted, so UID 0 counts as
        // unknown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && connectivityManager != null) {
            int uid = queryOwner(protocol, srcIp, srcPort, dstIp, dstPort);
            if (uid > 0 && uid != android.os.Process.INVALID_UID) return uid;
            uid = queryOwner(protocol, dstIp, dstPort, srcIp, srcPort);
            if (uid > 0 && uid != android.os.Process.INVALID_UID) return uid;
        }
        return uidFromProc(protocol, srcPort);
    }

    /** Fallback: parse /proc/net/{tcp,udp,...} when ConnectivityManager gives no owner. */
    private int uidFromProc(int protocol, int localPort) {
        String[] files;
        if (protocol == 6) {
            files = new String[]{"/proc/net/tcp", "/proc/net/tcp6"};
        } else if (protocol == 17) {
            files = new String[]{"/proc/net/udp", "/proc/net/udp6"};
        } else {
            return -1;
        }
        // The kernel tables print ports as uppercase hex, so port 443 becomes "01BB" and port
        // 51000 becomes "C738".
        String port = String.format(Locale.US, "%04X", localPort);
        for (String file : files) {
            try (BufferedReader r = new BufferedReader(new FileReader(file))) {
                r.readLine(); // header
                String line;
                while ((line = r.readLine()) != null) {
                    String[] parts = line.trim().split("\\s+");
                    // Lines with fewer than eight fields lack the uid column at index 7 and are
                    // skipped.
                    if (parts.length < 8) continue;
                    // field index 1 = local_address (hex_ip + ":" + hex_port)
                    String local = parts[1];
                    int idx = local.lastIndexOf(':');
                    if (idx < 0) continue;
                    String lport = local.substring(idx + 1);
                    // Only the local port is compared, so the first row on that port in the IPv4
                    // file, then the IPv6 file, wins. Unreadable files are skipped, and -1 means
                    // no match.
                    if (lport.equalsIgnoreCase(port)) {
                        return Integer.parseInt(parts[7]);
                    }
                }
            } catch (Exception ignored) {
            }
        }
        return -1;
    }

    public boolean isAllowed(int protocol, InetAddress srcIp, int srcPort,
                             InetAddress dstIp, int dstPort) {
        String key = protocol + ":" + srcPort;
        Boolean cached = decisionCache.get(key);
        if (cached != null) return cached;

        // Retry UID resolution a few times with a short sleep between attempts.
        int uid = resolveUid(protocol, srcIp, srcPort, dstIp, dstPort);
        // Tries up to 10 more times with 2 ms pauses, so at most about 20 ms of sleep on the
        // calling packet thread. An interrupt restores the flag and stops the retries.
        if (uid <= 0 || uid == android.os.Process.INVALID_UID) {
            for (int attempt = 0; attempt < 10; attempt++) {
                try {
                    Thread.sleep(2);
                } catch (InterruptedException ignored) {
                    Thread.currentThread().interrupt();
                    break;
                }
                uid = resolveUid(protocol, srcIp, srcPort, dstIp, dstPort);
                if (uid > 0 && uid != android.os.Process.INVALID_UID) break;
            }
        }
        // A real owner sets both caches, and they stay set until forget clears the key.
        if (uid > 0 && uid != android.os.Process.INVALID_UID) {
            boolean ok = allowedUids.contains(uid);
            uidCache.put(key, uid);
            decisionCache.put(key, ok);
            return ok;
        }

        // Fail closed for non-selected apps, yet permit if a selected app is clearly foreground.
        boolean selectedForeground = isSelectedAppForeground();
        // Only a positive fallback verdict is cached. A denial is not stored, so the next packet
        // from that port retries resolution.
        if (selectedForeground) {
            decisionCache.put(key, true);
        }
        return selectedForeground;
    }

    /** Drops what was learnt of a port once its flow has ended: another app may take it next. */
    public void forget(int protocol, int srcPort) {
        // Clears both caches for a key such as "17:53000", so the next isAllowed call resolves the
        // owner again.
        String key = protocol + ":" + srcPort;
        uidCache.remove(key);
        decisionCache.remove(key);
    }

    /**
     * True when none of the requested packages were installed.
     */
    public boolean isEmpty() {
        return allowedUids.isEmpty();
    }
}
