/*
 * Hosts LiveCardWidget so the system can create and update it through Glance.
 */
package uk.belrira.app.core.alerts

import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.GlanceAppWidgetReceiver

class LiveCardWidgetReceiver : GlanceAppWidgetReceiver() {
    override val glanceAppWidget: GlanceAppWidget = LiveCardWidget()
}
