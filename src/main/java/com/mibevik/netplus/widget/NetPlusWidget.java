/*
 * Draws the home-screen widget from LocalVpnService's running flag. The system calls onUpdate for
 * the placed instances, and LocalVpnService calls update after each change of state. Both use
 * views, which builds the title, the status text and a start button that opens the main screen
 * with request_start.
 */
package com.mibevik.netplus.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.widget.RemoteViews;

import com.mibevik.netplus.R;
import com.mibevik.netplus.vpn.LocalVpnService;

import common.AppPrefs;
import common.AppUtils;

/** The home-screen widget: the VPN's status and a button that opens the app to start it. */
public class NetPlusWidget extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager manager, int[] ids) {
        // One RemoteViews serves every id, since all instances show the same state.
        manager.updateAppWidget(ids, views(context));
    }

    /** Refreshes every placed widget, as the VPN's state changed. */
    public static void update(Context context) {
        // The ComponentName covers every placed instance of this provider, so no ids are needed.
        AppWidgetManager.getInstance(context).updateAppWidget(
            new ComponentName(context, NetPlusWidget.class), views(context));
    }

    static RemoteViews views(Context context) {
        // The saved language is applied to this context's resources, so the texts below follow it.
        Context local = AppPrefs.wrapContext(context);
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_netplus);
        views.setTextViewText(R.id.widgetTitle, local.getString(R.string.app_name));
        views.setTextViewText(R.id.widgetStatus, local.getString(LocalVpnService.isRunning()
            ? R.string.status_connected : R.string.status_idle));
        views.setTextViewText(R.id.widgetButton, local.getString(R.string.start));
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across refreshes and
        // replaces its extras.
        views.setOnClickPendingIntent(R.id.widgetButton, PendingIntent.getActivity(context, 0,
            AppUtils.requestStartIntent(context),
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        return views;
    }
}
