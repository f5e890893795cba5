/*
 * Renders a Glance home-screen card from a saved LiveCardState snapshot. provideGlance loads the
 * state once, and WidgetContent turns it into a coloured glyph, today's sales, a status line,
 * optional offline details and a refresh time. A null state shows a sign-in prompt instead. Other
 * code calls requestUpdate, which re-runs updateAll on a background scope so every placed card
 * loads the state again.
 */
package uk.belrira.app.core.alerts

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.glance.GlanceId
import androidx.glance.GlanceModifier
import androidx.glance.GlanceTheme
import androidx.glance.action.actionParametersOf
import androidx.glance.action.actionStartActivity
import androidx.glance.action.clickable
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.cornerRadius
import androidx.glance.appwidget.provideContent
import androidx.glance.appwidget.updateAll
import androidx.glance.background
import androidx.glance.layout.Alignment
import androidx.glance.layout.Column
import androidx.glance.layout.Row
import androidx.glance.layout.Spacer
import androidx.glance.layout.fillMaxSize
import androidx.glance.layout.fillMaxWidth
import androidx.glance.layout.height
import androidx.glance.layout.padding
import androidx.glance.layout.width
import androidx.glance.text.FontWeight
import androidx.glance.text.Text
import androidx.glance.text.TextStyle
import androidx.glance.unit.ColorProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import uk.belrira.app.MainActivity
import uk.belrira.app.core.contract.AlertSeverity
import uk.belrira.app.core.contract.LiveCardMoney
import uk.belrira.app.core.contract.LiveCardState

// Home-screen Live Card (Glance): a glance glyph (offline count, alert mark or check), today's sales,
// a status line and a small freshness line. Tapping the card opens the app.
class LiveCardWidget : GlanceAppWidget() {

    /**
     * The state is read once, before composition, so the content shows a fixed snapshot; later
     * changes appear only after requestUpdate triggers another provideGlance.
     */
    override suspend fun provideGlance(context: Context, id: GlanceId) {
        val state = LiveCardManager.loadState(context)
        provideContent {
            GlanceTheme {
                WidgetContent(state)
            }
        }
    }

    @Composable
    private fun WidgetContent(state: LiveCardState?) {
        // The clickable modifier covers the whole card, so a tap anywhere launches MainActivity
        // with no extra parameters.
        Column(
            modifier = GlanceModifier
                .fillMaxSize()
                .background(GlanceTheme.colors.widgetBackground)
                .cornerRadius(20.dp)
                .padding(horizontal = 14.dp, vertical = 10.dp)
                .clickable(actionStartActivity<MainActivity>(actionParametersOf())),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // With no saved state, the card shows only a title and a sign-in hint; return@Column
            // skips all sales, status and time rendering.
            if (state == null) {
                Text("Brightframe", style = TextStyle(color = GlanceTheme.colors.onSurface, fontWeight = FontWeight.Bold))
                Text(
                    "Prijavi se v aplikacijo za prikaz stanja.",
                    style = TextStyle(color = GlanceTheme.colors.onSurfaceVariant, fontSize = 12.sp),
                )
                return@Column
            }

            // Missing counts count as zero, so a null offlineCount with two open alerts behaves
            // like 0 offline and 2 alerts.
            val offline = state.offlineCount ?: 0
            val openAlerts = state.openAlertCount ?: 0
            // Offline machines take priority over alerts. For example, offline=2 and openAlerts=5
            // gives "2" in red. Offline=0 and openAlerts=3 gives "!", red only when severity is
            // CRITICAL and orange otherwise. Both at zero gives a green check.
            val (glanceText, glanceColor) = when {
                offline > 0 -> offline.toString() to red
                openAlerts > 0 -> "!" to (if (state.severity == AlertSeverity.CRITICAL) red else orange)
                else -> "\u2713" to green
            }
            // The status follows the same priority as the glyph. The highlighted location is used
            // only when both its label and its cents are non-null; otherwise the text falls back
            // to the all-working line.
            val status = when {
                offline > 0 -> "$offline ${LiveCardMoney.slovenianForm(offline, "avtomat", "avtomata", "avtomati", "avtomatov")} v napaki"
                openAlerts > 0 -> "$openAlerts ${LiveCardMoney.slovenianForm(openAlerts, "opozorilo", "opozorili", "opozorila", "opozoril")}"
                state.highlightLocationLabel != null && state.highlightLocationCents != null ->
                    "${state.highlightLocationLabel} ${LiveCardMoney.format(state.highlightLocationCents, state.salesCurrency)}"
                else -> "danes \u00b7 vse dela"
            }
            // Null sales show as zero in the state's currency, not as a blank.
            val money = LiveCardMoney.format(state.salesTodayCents ?: 0, state.salesCurrency)
            // updatedAtMillis is shown as hours and minutes in the device's default time zone; a
            // new formatter is built on each composition.
            val updated = SimpleDateFormat("HH:mm", Locale("sl", "SI")).format(Date(state.updatedAtMillis))

            // Glance glyph next to the sales / status column.
            Row(modifier = GlanceModifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = glanceText,
                    style = TextStyle(color = ColorProvider(glanceColor), fontSize = 26.sp, fontWeight = FontWeight.Bold),
                )
                Spacer(modifier = GlanceModifier.width(12.dp))
                Column {
                    Text(money, style = TextStyle(color = GlanceTheme.colors.onSurface, fontSize = 22.sp, fontWeight = FontWeight.Bold))
                    // The status colour depends only on the counts. Alerts always give orange
                    // here, even when a CRITICAL glyph is red.
                    val statusColor: ColorProvider = when {
                        offline > 0 -> ColorProvider(red)
                        openAlerts > 0 -> ColorProvider(orange)
                        else -> GlanceTheme.colors.onSurfaceVariant
                    }
                    // maxLines = 1 keeps long location labels or plural phrases from pushing the
                    // layout down.
                    Text(status, style = TextStyle(color = statusColor, fontSize = 13.sp), maxLines = 1)
                }
            }

            // Offline details, shown only while machines are offline.
            if (offline > 0 && state.offlineMessage != null) {
                Spacer(modifier = GlanceModifier.height(4.dp))
                // The offline message appears only while offline > 0 and a message exists, and is
                // capped at three lines.
                Text(
                    state.offlineMessage,
                    style = TextStyle(color = GlanceTheme.colors.onSurfaceVariant, fontSize = 11.sp),
                    maxLines = 3,
                )
            }

            // For any non-null state, the refresh time is always the last line.
            Text(
                "Osve\u017eeno $updated",
                style = TextStyle(color = GlanceTheme.colors.onSurfaceVariant, fontSize = 10.sp),
                maxLines = 1,
            )
        }
    }

    companion object {
        /**
         * SupervisorJob keeps one failed update from cancelling the scope, so later requestUpdate
         * calls still run.
         */
        private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

        val green = Color(0xFF4DB873)
        val red = Color(0xFFE05C57)
        val orange = Color(0xFFF59E0B)

        // Re-render all placed widgets off the caller's thread.
        fun requestUpdate(context: Context) {
            // runCatching discards any failure from updateAll, and the call returns at once
            // without waiting for the render.
            scope.launch {
                runCatching { LiveCardWidget().updateAll(context) }
            }
        }
    }
}
