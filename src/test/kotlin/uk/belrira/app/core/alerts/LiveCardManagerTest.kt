/*
 * Tests LiveCardManager and AlertCoordinator directly on the application context, without an
 * activity. One test feeds the issue and sales halves in turn and reads the merged state, one
 * builds notifications from fixed LiveCardState values, and one checks how the notification
 * permission decides between storing the state alone and also posting the status notification.
 * Posted notifications are read back through Robolectric's shadow NotificationManager.
 */
package uk.belrira.app.core.alerts

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.time.LocalDateTime
import java.time.ZoneId
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import uk.belrira.app.testing.app
import uk.belrira.app.core.contract.AlertSeverity
import uk.belrira.app.core.contract.IssueRowDTO
import uk.belrira.app.core.contract.IssueSummaryDTO
import uk.belrira.app.core.contract.IssuesResponse
import uk.belrira.app.core.contract.LiveCardMoney
import uk.belrira.app.core.contract.LiveCardState
import uk.belrira.app.testing.waitFor

@RunWith(AndroidJUnit4::class)
class LiveCardManagerTest {
    private val manager = LiveCardManager(app)

    /**
     * Builds an IssueSummaryDTO with its two middle counts left at zero.
     */
    private fun summary(count: Int, machines: Int, title: String, message: String?, severity: String) =
        IssueSummaryDTO(count, 0, 0, machines, title, message, severity)

    private fun row(key: String, source: String) = IssueRowDTO(key, source, "warning", "generic", "Naslov", "Sporočilo")

    /**
     * A fixed state timed at local 09:05 with 125000 cents of sales, 40000 of them at the
     * highlight location; only the two counts and the severity vary between calls.
     */
    private fun state(offline: Int, alerts: Int, severity: AlertSeverity = AlertSeverity.WARNING) = LiveCardState(
        "2 težavi", "Račun zapade", severity, nineOhFive, offlineCount = offline, openAlertCount = alerts, salesTodayCents = 125_000,
        salesCurrency = "EUR", highlightLocationLabel = "Opatija", highlightLocationCents = 40_000, offlineMessage = "Beograd: box ni povezan.",
    )

    /**
     * Local 09:05 on a fixed day, so the refresh-time texts checked below hold in any time zone.
     */
    private val nineOhFive = LocalDateTime.of(2026, 1, 1, 9, 5).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()

    private fun Notification.text() = extras.getCharSequence(Notification.EXTRA_TEXT).toString()

    private val statusNotification
        get() = shadowOf(app.getSystemService(NotificationManager::class.java)!!).getNotification(LiveCardManager.statusNotificationId)

    @Test
    fun theCardMergesTheIssueAndSalesHalvesWhicheverComesFirst() {
        // Before any update the card reports the all-clear title.
        assertEquals("Vse deluje", manager.currentState().title)
        // With count 2, machines 1 and cloudCount 1 the expected state has offlineCount 1 and
        // openAlertCount 1, so openAlertCount follows cloudCount rather than the summary's count.
        manager.updateIssueStatus(summary(2, 1, "2 težavi", "Box ni povezan", "critical"), cloudCount = 1)
        manager.updateSalesStatus(1250, "EUR", "Opatija", 500)
        manager.currentState().let {
            assertEquals(listOf("2 težavi", "Box ni povezan"), listOf(it.title, it.message))
            assertEquals(AlertSeverity.CRITICAL, it.severity)
            assertEquals(listOf(1, 1, 1250, 500), listOf(it.offlineCount, it.openAlertCount, it.salesTodayCents, it.highlightLocationCents))
        }
        // An all-clear update with a null message gets a default message and INFO severity, while
        // the sales total set earlier stays.
        manager.updateIssueStatus(summary(0, 0, "Vse deluje", null, "info"), cloudCount = 0)
        manager.currentState().let {
            assertEquals("Vsi avtomati so dosegljivi, ni odprtih opozoril.", it.message)
            assertEquals(AlertSeverity.INFO, it.severity)
            assertEquals(1250, it.salesTodayCents)
        }
    }

    @Test
    fun theNotificationPutsOfflineMachinesBeforeAlertsBeforeTheAllClear() {
        // With offline machines the text is the offline message, and the title joins today's total
        // and the highlight location's total, each formatted by LiveCardMoney.
        val offline = LiveCardManager.buildNotification(app, state(offline = 2, alerts = 3))
        assertEquals("Danes ${LiveCardMoney.format(125_000, "EUR")} · Opatija ${LiveCardMoney.format(40_000, "EUR")}",
            offline.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals("Beograd: box ni povezan.", offline.text())
        assertTrue(offline.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString().endsWith("Osveženo 09:05"))
        assertEquals(0xFFE05C57.toInt(), offline.color)

        // Without offline machines the text becomes the title, a colon and the message, and the
        // colour follows severity: a CRITICAL state gets the same colour as the offline case.
        val alerts = LiveCardManager.buildNotification(app, state(offline = 0, alerts = 3))
        assertEquals("2 težavi: Račun zapade", alerts.text())
        assertEquals(0xFFF59E0B.toInt(), alerts.color)
        assertEquals(0xFFE05C57.toInt(), LiveCardManager.buildNotification(app, state(0, 3, AlertSeverity.CRITICAL)).color)

        // With no offline machines and no alerts the text is the all-clear line followed by the
        // refresh time.
        val clear = LiveCardManager.buildNotification(app, state(offline = 0, alerts = 0))
        assertEquals("Vse deluje · 09:05", clear.text())
        assertEquals(0xFF4DB873.toInt(), clear.color)
    }

    @Test
    fun withoutNotificationPermissionTheStateIsKeptForTheWidgetButNoCardShows() {
        val coordinator = AlertCoordinator(manager)
        val issues = IssuesResponse(listOf(row("a", "cloud"), row("b", "box")), summary(2, 1, "2 težavi", "Box ni povezan", "warning"), "2026-01-01T00:00:00Z")
        // This first apply runs before POST_NOTIFICATIONS is granted; of the two rows only "a"
        // comes from cloud, which matches the expected openAlertCount of 1.
        coordinator.applyIssues(issues)
        assertFalse(coordinator.liveCardActive)
        assertEquals("Obvestila so izklopljena v nastavitvah telefona.", coordinator.liveCardIssue)
        // Polled because the stored state may not be written by the time applyIssues returns.
        waitFor { LiveCardManager.loadState(app)?.openAlertCount == 1 }
        assertNull(statusNotification)

        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        coordinator.applyIssues(issues)
        assertTrue(coordinator.liveCardActive)
        assertNull(coordinator.liveCardIssue)
        waitFor { statusNotification != null }

        // Ending the card removes both the stored state and the posted notification.
        manager.endStatusCard()
        assertNull(LiveCardManager.loadState(app))
        assertNull(statusNotification)
    }
}
