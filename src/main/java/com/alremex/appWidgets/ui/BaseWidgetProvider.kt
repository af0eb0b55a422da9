/*
 * Shared drawing code for the home-screen widgets. Each subclass passes its layout, role and link
 * map to updateWidget. That method builds one RemoteViews, colours it from WidgetsConfigProvider
 * and shows either the warning or the content. It then wires the links through pendingIntent, runs
 * the bind block and pushes the result to every placed instance.
 */
package com.alremex.appWidgets.ui

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.RemoteViews
import com.alremex.R
import com.alremex.appWidgets.WidgetsConfigProvider

abstract class BaseWidgetProvider : AppWidgetProvider() {

    companion object {
        /** Opens the url in this app; the url's hash keeps one PendingIntent apart from another. */
        fun pendingIntent(context: Context, url: String): PendingIntent {
            // setPackage keeps the link inside this app even if other apps could handle the url.
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).setPackage(context.packageName)
            // FLAG_IMMUTABLE stops the widget host from changing the intent; FLAG_UPDATE_CURRENT
            // refreshes a matching PendingIntent instead of creating another.
            return PendingIntent.getActivity(
                context,
                url.hashCode(),
                intent,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
        }

        /**
         * Draws every placed instance of a widget whose views open links. A user whose role isn't
         * the widget's (forTrainer; null for everyone) sees only the warning. Background and texts
         * take the theme's colours.
         */
        fun updateWidget(
            context: Context,
            provider: Class<out BaseWidgetProvider>,
            layout: Int,
            forTrainer: Boolean?,
            links: Map<Int, String>,
            branded: Boolean = false,
            bind: RemoteViews.() -> Unit = {}
        ) {
            val mgr = AppWidgetManager.getInstance(context)
            val appWidgetIds = mgr.getAppWidgetIds(ComponentName(context, provider))
            // With no placed instance, nothing is built or pushed.
            if (appWidgetIds.isEmpty()) {
                return
            }
            // One RemoteViews serves every instance, so all copies of a widget look alike.
            val views = RemoteViews(context.packageName, layout)
            views.setInt(R.id.widget_container, "setBackgroundColor", WidgetsConfigProvider.backgroundColor(branded))
            views.setTextColor(R.id.widget_title, WidgetsConfigProvider.textColor())
            views.setTextColor(R.id.widget_warning_layout, WidgetsConfigProvider.warningTextColor())

            // For example, forTrainer false with a trainer's config gives true != false, so the
            // warning shows; forTrainer null never warns.
            val warning = forTrainer != null && WidgetsConfigProvider.appConfig(context).isTrainer != forTrainer
            views.setViewVisibility(R.id.widget_warning_layout, if (warning) View.VISIBLE else View.GONE)
            views.setViewVisibility(R.id.widget_content_layout, if (warning) View.GONE else View.VISIBLE)
            // Links and bind apply only to the visible content.
            if (!warning) {
                links.forEach { (viewId, url) -> views.setOnClickPendingIntent(viewId, pendingIntent(context, url)) }
                views.bind()
            }
            mgr.updateAppWidget(appWidgetIds, views)
        }
    }
}
