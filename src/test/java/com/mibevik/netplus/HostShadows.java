package com.mibevik.netplus;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowParcelFileDescriptor;

public final class HostShadows {

    /** VpnService.Builder: no address parsing on the JVM; a file as tun. */
    @Implements(VpnService.Builder.class)
    public static class Builder {
        @RealObject VpnService.Builder real;

        @Implementation
        protected VpnService.Builder addAddress(String a, int p) { return real; }

        @Implementation
        protected VpnService.Builder addRoute(String a, int p) { return real; }

        @Implementation
        protected ParcelFileDescriptor establish() throws Exception {
            return ParcelFileDescriptor.createPipe()[0];
        }
    }

    /** Closing needs java.io opened, which the build lacks. */
    @Implements(ParcelFileDescriptor.class)
    public static class Pfd extends ShadowParcelFileDescriptor {
        @Implementation
        protected void close() { }
    }

    /** Updates a provider's widgets; Robolectric skips it. */
    @Implements(AppWidgetManager.class)
    public static class Widgets extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName c, RemoteViews v) {
            updateAppWidget(getAppWidgetIds(c), v);
        }
    }
}
