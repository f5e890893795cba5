/*
 * Runs the staff dashboard as an admin against TestBackend, checking what a staff session starts
 * and how its shell navigates. Rules run by order: the backend first, then the Accounts.admin
 * rule, then the activity launch, and the tests expect container.auth.user to be set. Tests poll
 * app state through container, edit TestBackend.store under its lock, and drive the UI through the
 * waitFor helpers before asserting.
 */
package uk.belrira.app.core

import uk.belrira.app.testing.container
import uk.belrira.app.testing.app
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.lifecycle.Lifecycle
import androidx.test.espresso.Espresso
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.work.WorkManager
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import uk.belrira.app.MainActivity
import uk.belrira.app.core.alerts.LiveCardManager
import uk.belrira.app.testing.waitForState
import uk.belrira.app.testing.Accounts
import uk.belrira.app.testing.TestBackend
import uk.belrira.app.testing.waitForDescription
import uk.belrira.app.testing.waitForText
import uk.belrira.stubs.jsonOf
import uk.belrira.stubs.str

/** Jobs 9, 13, 14, 27, 28 and 37: the staff dashboard shell. */
@RunWith(AndroidJUnit4::class)
class DashboardShellTest {
    @get:Rule(order = 0) val backend = TestBackend()
    @get:Rule(order = 1) val admin = Accounts.admin
    @get:Rule(order = 2) val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun theStaffSessionStartsRealtimeTheStatusCardChatAndTheBackgroundRefresh() {
        val userId = container.auth.user!!.id
        // All four conditions must hold in the same poll: realtime connected, at least one chat
        // conversation loaded, a stored live card with today's sales, and unfinished
        // live-card-refresh unique work.
        compose.waitForState {
            container.realtime.isConnected && container.chat.conversations.isNotEmpty() &&
                LiveCardManager.loadState(app)?.salesTodayCents != null &&
                WorkManager.getInstance(app).getWorkInfosForUniqueWork("live-card-refresh").get().any { !it.state.isFinished }
        }
        // The cache directory is named by the user id, and the check passes once it holds any
        // entry.
        compose.waitForState { File(app.filesDir, "BelriraCache/$userId").list().orEmpty().isNotEmpty() }
    }

    @Test
    fun anExpiredAccessTokenIsRefreshedSilentlyWhileTheUserGoesOn() {
        compose.waitForText("Lokacije")
        val before = container.api.currentAccessToken()
        // Expiring every access token in the store makes the next request fail, so the list behind
        // the following click can load only through a silent refresh.
        TestBackend.store.expireAccessTokens()
        compose.waitForText("Lokacije").performClick()
        compose.waitForText("po zaslužku danes", substring = true)
        // A changed token shows the refresh happened, the API client and the token store must
        // agree on it, and the unchanged role shows the user stayed signed in.
        assertNotEquals(before, container.api.currentAccessToken())
        assertEquals(container.api.currentAccessToken(), container.tokens.accessToken)
        assertEquals("admin", container.auth.user?.role)
    }

    @Test
    fun comingBackToTheAppRefreshesTheChatList() {
        compose.waitForText("Klepet").performClick()
        compose.waitForState { container.chat.conversations.isNotEmpty() }
        val store = TestBackend.store
        val body = "Sporočilo med odsotnostjo ${System.nanoTime()}"
        // A second account is needed as the other participant and the sender of the message.
        val (otherId, _) = newAccount("caretaker")
        // The conversation and its message are written straight into the store under its lock,
        // without going through the app, so the app has to fetch them itself.
        synchronized(store) {
            val now = store.now().toString()
            val conversation = store.chatConversations.add(jsonOf("kind" to "direct", "title" to null, "createdByUserId" to otherId,
                "createdAt" to now, "lastMessageAt" to now, "participants" to listOf(container.auth.user!!.id, otherId).map {
                    jsonOf("userId" to it, "joinedAt" to now, "lastReadAt" to null, "leftAt" to null)
                })).str("id")
            store.chatMessages.add(jsonOf("conversationId" to conversation, "senderId" to otherId, "kind" to "text", "body" to body,
                "attachments" to emptyList<Any>(), "replyToId" to null, "reactions" to emptyList<Any>(), "createdAt" to now))
        }
        // Stepping the activity down to STARTED and back to RESUMED stands for leaving and
        // returning; the new message body must then appear in the chat list.
        compose.activityRule.scenario.moveToState(Lifecycle.State.STARTED)
        compose.activityRule.scenario.moveToState(Lifecycle.State.RESUMED)
        compose.waitForText(body, substring = true)
    }

    @Test
    fun theConnectionIndicatorShowsLiveDataAndATapAsksForFreshData() {
        compose.waitForText("Tiskalniki").performClick()
        compose.waitForDescription("Povezano, podatki so sveži").performClick()
        val token = container.cache.refreshToken
        // The second tap must raise cache.refreshToken by exactly one, so a value of 4 read after
        // the first tap must become 5.
        compose.waitForDescription("Povezano, podatki so sveži").performClick()
        assertEquals(token + 1, container.cache.refreshToken)
    }

    @Test
    fun tabsAndModulesOpenFromTheBottomBarTheVecListAndTheTopBar() {
        compose.waitForText("Lokacije").performClick()
        compose.waitForText("po zaslužku danes", substring = true)
        compose.waitForText("Več").performClick()
        compose.waitForText("Koledar postavitev").performClick()
        compose.waitForDescription("Pomočnik").performClick()
        compose.waitForText("Pomočnik Claude")
        Espresso.pressBack()
        // Waits until the assistant screen is gone so that the next back press acts on the
        // calendar module and leads to the screen showing "Moj profil".
        compose.waitUntil(15_000) { compose.onAllNodesWithText("Pomočnik Claude").fetchSemanticsNodes().isEmpty() }
        compose.waitForText("Koledar postavitev")
        Espresso.pressBack()
        compose.waitForText("Moj profil")
    }

    @Test
    fun thePublicSiteOpensFromVecAndLeadsBackToTheDashboard() {
        compose.waitForText("Več").performClick()
        compose.waitForText("Javna stran").performScrollTo().performClick()
        compose.waitForText("Naroči tisk fotografij")
        compose.waitForDescription("Nazaj na Dashboard").performClick()
        compose.waitForText("Javna stran")
        // The public-site text must be gone entirely, not merely covered by the dashboard.
        assertTrue(compose.onAllNodesWithText("Naroči tisk fotografij").fetchSemanticsNodes().isEmpty())
    }
}
