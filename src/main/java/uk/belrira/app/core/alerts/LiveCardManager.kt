/*
 * Keeps the latest sales and alert figures in memory, merges them into one LiveCardState, and
 * hands that state to a background coroutine. The coroutine stores it as JSON in shared
 * preferences, asks LiveCardWidget to refresh, and posts or replaces a single ongoing status
 * notification. updateSalesStatus and updateIssueStatus each replace only their own half and then
 * republish the whole merged state, so either half can arrive first. endStatusCard clears both
 * halves, the stored JSON and the notification. The companion functions take a Context instead of
 * instance state, so loadState, buildNotification and publish work without a manager.
 */
package uk.belrira.app.core.alerts

import android.Manifest
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import uk.belrira.app.MainActivity
import uk.belrira.app.R
import uk.belrira.app.core.contract.AlertSeverity
import uk.belrira.app.core.contract.IssueSummaryDTO
import uk.belrira.app.core.contract.LiveCardMoney
import uk.belrira.app.core.contract.LiveCardState

/**
 * Hrani zadnje stanje nadzorne plošče (prodaja in opozorila) in ga prikaže kot
 * stalno obvestilo ter v widgetu.
 */
class LiveCardManager(private val context: Context) {

    /**
     * Sales half of the card. Amounts are whole cents, and the highlight pair is shown only when
     * both label and cents are non-null.
     */
    data class SalesPart(
        val totalCents: Int,
        val currency: String,
        val highlightLabel: String?,
        val highlightCents: Int?,
    )

    /**
     * Alert half of the card. openAlertCount comes from the cloudCount argument, not from the
     * summary.
     */
    data class AlertsPart(
        val offlineCount: Int,
        val offlineMessage: String?,
        val openAlertCount: Int,
        val latestTitle: String?,
        val latestMessage: String?,
        val severity: AlertSeverity,
    )

    /**
     * SupervisorJob keeps one failed publish from cancelling the scope, so later updates can still
     * launch.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    /**
     * Null means this half has not been reported since creation or since endStatusCard.
     * composeState then treats it as absent or zero.
     */
    private var salesPart: SalesPart? = null
    private var alertsPart: AlertsPart? = null
    private val publishLock = Any()
    private var publishGeneration = 0L

    /** Razlog, zakaj zadnja objava stalnega obvestila ni uspela. */
    var lastStartError: String? = null
        /**
         * Written only by publishStatus, which resets it to null whenever a publish is launched
         * with notifications allowed.
         */
        private set

    /** Ali je stalno obvestilo trenutno prikazano. */
    val hasActiveCard: Boolean
        get() = _hasActiveCard

    /**
     * Records whether the last publishStatus launched with notifications allowed. It does not
     * confirm that notify succeeded, because that happens later on the background scope.
     */
    private var _hasActiveCard = false

    /**
     * Re-evaluated on every read. It covers both the runtime permission and the user's app-level
     * notification switch.
     */
    val areNotificationsEnabled: Boolean
        get() = canPostNotifications(context)

    /** Posodobi prodajni del in vrne true, če so obvestila dovoljena. */
    fun updateSalesStatus(
        totalCents: Int,
        currency: String,
        highlightLabel: String?,
        highlightCents: Int?,
    ): Boolean {
        // Replaces the previous sales figures entirely; fields that are not passed do not survive.
        salesPart = SalesPart(totalCents, currency, highlightLabel, highlightCents)
        return publishStatus()
    }

    /** Posodobi opozorilni del in vrne true, če so obvestila dovoljena. */
    fun updateIssueStatus(summary: IssueSummaryDTO, cloudCount: Int): Boolean {
        // latestTitle is kept only when summary.count is positive. A null title makes composeState
        // fall back to the all-clear text.
        alertsPart = AlertsPart(
            offlineCount = summary.machineCount,
            offlineMessage = summary.message,
            openAlertCount = cloudCount,
            latestTitle = if (summary.count > 0) summary.title else null,
            latestMessage = summary.message,
            severity = summary.alertSeverity,
        )
        return publishStatus()
    }

    /**
     * Runs on the calling thread. It removes the stored key, so loadState returns null and the
     * widget finds no state when it refreshes.
     */
    fun endStatusCard() {
        synchronized(publishLock) { publishGeneration++ }
        salesPart = null
        alertsPart = null
        _hasActiveCard = false
        context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
            .edit().remove(stateKey).apply()
        NotificationManagerCompat.from(context).cancel(statusNotificationId)
        LiveCardWidget.requestUpdate(context)
    }

    /**
     * Builds a fresh state with the current time instead of reading the stored copy.
     */
    fun currentState(): LiveCardState = composeState()

    private fun composeState(): LiveCardState {
        val alerts = alertsPart
        val offlineCount = alerts?.offlineCount ?: 0
        val cloudCount = alerts?.openAlertCount ?: 0
        val title: String
        val message: String
        val severity: AlertSeverity
        // The all-clear text wins whenever there is no title, even if counts are positive. For
        // example, offlineCount 2 with latestTitle null still gives INFO with the all-clear text.
        // Offline 2 with a title shows that title.
        if (alerts == null || (offlineCount <= 0 && cloudCount <= 0) ||
            alerts.latestTitle == null
        ) {
            title = "Vse deluje"
            message = "Vsi avtomati so dosegljivi, ni odprtih opozoril."
            severity = AlertSeverity.INFO
        } else {
            title = alerts.latestTitle
            // The message falls back from the latest message, to the offline message, to a fixed
            // prompt.
            message = alerts.latestMessage
                ?: alerts.offlineMessage
                ?: "Preverite avtomate."
            severity = alerts.severity
        }
        // updatedAtMillis is stamped here, so every compose carries a new time. buildNotification
        // shows that time as HH:mm.
        return LiveCardState(
            title = title,
            message = message,
            severity = severity,
            updatedAtMillis = System.currentTimeMillis(),
            false,
            offlineCount = offlineCount,
            salesTodayCents = salesPart?.totalCents,
            salesCurrency = salesPart?.currency,
            highlightLocationLabel = salesPart?.highlightLabel,
            highlightLocationCents = salesPart?.highlightCents,
            openAlertCount = cloudCount,
            offlineMessage = alerts?.offlineMessage,
        )
    }

    private fun publishStatus(): Boolean {
        // Without permission, the state is still stored and the widget refreshed, but the method
        // reports false and marks no active card.
        if (!areNotificationsEnabled) {
            lastStartError = "Obvestila so izklopljena v nastavitvah telefona."
            _hasActiveCard = false
            // Stanje se shrani in widget osveži tudi brez dovoljenja za obvestila.
            val fallbackState = composeState()
            launchPublish(fallbackState)
            return false
        }
        // The state is composed before launch, so the coroutine publishes this snapshot even if
        // the halves change meanwhile.
        val state = composeState()
        // Objava teče v ozadju; napake ujame publish().
        launchPublish(state)
        // Returns true as soon as the publish is scheduled. A later failure inside publish is not
        // reflected here.
        lastStartError = null
        _hasActiveCard = true
        return true
    }

    private fun launchPublish(state: LiveCardState) {
        val generation = synchronized(publishLock) { ++publishGeneration }
        scope.launch {
            synchronized(publishLock) {
                if (generation == publishGeneration) publish(context, state) else false
            }
        }
    }

    companion object {
        const val statusChannelId = "dashboard-status"
        const val alertsChannelId = "alerts"
        const val statusNotificationId = 1_001
        private const val prefsName = "belrira_live_card"
        private const val stateKey = "state"
        /**
         * Extra keys in stored JSON are ignored. With explicitNulls off, null fields are left out
         * when encoding and read back as null when missing.
         */
        private val json = Json { ignoreUnknownKeys = true; explicitNulls = false }

        fun loadState(context: Context): LiveCardState? {
            val prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
            val raw = prefs.getString(stateKey, null) ?: return null
            // A malformed stored value yields null, the same as no stored value.
            return runCatching { json.decodeFromString(LiveCardState.serializer(), raw) }.getOrNull()
        }

        /**
         * Channels are created with fixed ids, so repeated calls do not add duplicates.
         */
        fun ensureChannels(context: Context) {
            val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val status = NotificationChannel(
                statusChannelId,
                context.getString(R.string.notification_channel_status),
                NotificationManager.IMPORTANCE_LOW,
            ).apply {
                description = context.getString(R.string.notification_channel_status_desc)
                setShowBadge(false)
                // Vsebina je vidna tudi na zaklenjenem zaslonu.
                lockscreenVisibility = NotificationCompat.VISIBILITY_PUBLIC
            }
            val alerts = NotificationChannel(
                alertsChannelId,
                context.getString(R.string.notification_channel_alerts),
                NotificationManager.IMPORTANCE_HIGH,
            ).apply { description = context.getString(R.string.notification_channel_alerts_desc) }
            nm.createNotificationChannel(status)
            nm.createNotificationChannel(alerts)
        }

        fun buildNotification(context: Context, state: LiveCardState): Notification {
            // Null counts display as zero, and a null sales amount formats as zero.
            val offlineCount = state.offlineCount ?: 0
            val openAlertCount = state.openAlertCount ?: 0
            val sales = LiveCardMoney.format(
                state.salesTodayCents ?: 0,
                state.salesCurrency,
            )
            // Time uses the Slovenian locale with a 24-hour pattern.
            val updatedAt = SimpleDateFormat("HH:mm", Locale("sl", "SI"))
                .format(Date(state.updatedAtMillis))
            // Both parts are required. Label "Center" with 1250 cents becomes "Center" followed by
            // the formatted 1250 cents, and is appended to the title after a separator.
            val highlightSuffix = run {
                val label = state.highlightLocationLabel
                val cents = state.highlightLocationCents
                if (label != null && cents != null) {
                    "$label ${LiveCardMoney.format(cents, state.salesCurrency)}"
                } else null
            }
            val collapsedTitle = buildString {
                append("Danes $sales")
                if (highlightSuffix != null) append(" · $highlightSuffix")
            }
            // Offline machines take precedence. With offlineCount 1 and openAlertCount 3, the
            // offline message (or the title) is shown rather than "title: message".
            val collapsedText = when {
                offlineCount > 0 -> state.offlineMessage ?: state.title
                openAlertCount > 0 -> "${state.title}: ${state.message}"
                else -> "Vse deluje · $updatedAt"
            }
            val expandedText = buildString {
                append(collapsedTitle)
                append("\n")
                append(collapsedText)
                // The refresh time is appended only in problem states, because the all-clear text
                // already contains it.
                if (offlineCount > 0 || openAlertCount > 0) {
                    append("\nOsveženo $updatedAt")
                }
            }
            // Fixed request code 1 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes
            // its extras each time. The extra tells MainActivity which screen to open.
            val openIntent = PendingIntent.getActivity(
                context,
                1,
                Intent(context, MainActivity::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP
                    putExtra("open", "analiza")
                },
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
            )
            // Barva kartona glede na stanje avtomatov in opozoril.
            val accentColor = when {
                offlineCount > 0 -> 0xFFE05C57.toInt() // rdeča
                // A critical severity shares the offline colour. Any other severity with open
                // alerts gets the second colour.
                openAlertCount > 0 -> if (state.severity == AlertSeverity.CRITICAL) {
                    0xFFE05C57.toInt() // rdeča
                } else {
                    0xFFF59E0B.toInt() // oranžna
                }
                else -> 0xFF4DB873.toInt() // zelena
            }
            // The fixed notification id means each publish replaces the same card. Silent and
            // only-alert-once keep updates from making sound, and colorization applies only while
            // machines are offline. The collapsed text shows just the first line of the message.
            return NotificationCompat.Builder(context, statusChannelId)
                .setSmallIcon(R.drawable.ic_stat_belrira)
                .setContentTitle(collapsedTitle)
                .setContentText(collapsedText.lineSequence().first())
                .setStyle(NotificationCompat.BigTextStyle().bigText(expandedText))
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setSilent(true)
                .setColor(accentColor)
                .setColorized(offlineCount > 0)
                .setCategory(NotificationCompat.CATEGORY_STATUS)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setShowWhen(true)
                .setWhen(state.updatedAtMillis)
                .setContentIntent(openIntent)
                .build()
        }

        fun canPostNotifications(context: Context): Boolean {
            // Below Android 13 there is no runtime permission to check, so only the app-level
            // switch decides.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.POST_NOTIFICATIONS,
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                return false
            }
            return NotificationManagerCompat.from(context).areNotificationsEnabled()
        }

        /**
         * The state is saved and the widget refreshed before the permission check, so the widget
         * stays current even when notifications are blocked.
         */
        fun publish(context: Context, state: LiveCardState): Boolean {
            // Widget se posodobi ne glede na dovoljenje za obvestila.
            context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit()
                .putString(stateKey, json.encodeToString(LiveCardState.serializer(), state))
                .apply()
            LiveCardWidget.requestUpdate(context)
            if (!canPostNotifications(context)) return false
            // Channels are ensured before every notify, because the notification is posted to
            // statusChannelId.
            ensureChannels(context)
            // Any exception from notify is caught and reported as false instead of propagating
            // into the coroutine.
            return runCatching {
                NotificationManagerCompat.from(context).notify(statusNotificationId, buildNotification(context, state))
            }.isSuccess
        }
    }
}
