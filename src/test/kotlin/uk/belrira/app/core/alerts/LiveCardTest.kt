/*
 * With notifications permitted and an admin signed in, launches MainActivity and waits until the
 * status notification shows today's sales as its title and the issue summary's message as its
 * text. Both expected values are computed independently, the sales through
 * SalesLiveCardUpdater.fetchSales and the message from TestBackend.store's issue rows, and the
 * notification must sit on the status channel.
 */
package uk.belrira.app.core.alerts

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import uk.belrira.app.MainActivity
import uk.belrira.app.testing.app
import uk.belrira.app.testing.container
import uk.belrira.app.core.contract.LiveCardMoney
import uk.belrira.app.testing.waitForState
import uk.belrira.app.testing.Accounts
import uk.belrira.app.testing.TestBackend
import uk.belrira.stubs.issueRows
import uk.belrira.stubs.issuesResponse
import uk.belrira.stubs.obj
import uk.belrira.stubs.str

/** Jobs 16 and 17: the status notification shows the open issues and today's sales. */
@RunWith(AndroidJUnit4::class)
class LiveCardTest {
    @get:Rule(order = 0) val backend = TestBackend()
    @get:Rule(order = 1) val admin = Accounts.admin
    /**
     * Order 2 grants the permission before the compose rule starts the activity at order 3.
     */
    @get:Rule(order = 2) val notificationsAllowed = object : ExternalResource() {
        override fun before() = shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
    }
    @get:Rule(order = 3) val compose = createAndroidComposeRule<MainActivity>()

    private fun statusNotification(): Notification? =
        shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(LiveCardManager.statusNotificationId)

    private fun Notification.text(key: String) = extras.getCharSequence(key)?.toString()

    @Test
    fun theStatusNotificationShowsTodaysSalesAndTheOpenIssues() {
        val sales = runBlocking { SalesLiveCardUpdater.fetchSales(container.api) }
        // The highlight amount must be present for the expected title to be built.
        val title = "Danes ${LiveCardMoney.format(sales.totalCents, sales.currency)} · Opatija ${LiveCardMoney.format(sales.highlightCents!!, sales.currency)}"
        val store = TestBackend.store
        val issuesMessage = synchronized(store) { store.issuesResponse(store.issueRows()).obj("summary")!!.str("message") }
        // Title and text must match in the same poll, so a notification showing only one of the
        // two halves does not pass.
        compose.waitForState {
            statusNotification()?.let { it.text(Notification.EXTRA_TITLE) == title && it.text(Notification.EXTRA_TEXT) == issuesMessage } == true
        }
        assertEquals(LiveCardManager.statusChannelId, statusNotification()!!.channelId)
    }
}
