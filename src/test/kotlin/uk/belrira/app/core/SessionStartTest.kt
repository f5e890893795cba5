/*
 * Exercises process start and session restore with an empty compose rule, so each test prepares
 * state first and then launches MainActivity itself through ActivityScenario. newAccount and
 * signInAndRestart build a stored session: they sign in through container.auth, optionally change
 * backend state in between, and then call app.onCreate() so the app starts with stored tokens but
 * no known user. The tests then check what the start path does with that session: schedule work,
 * restore it with a refreshed token, or show the server-unreachable screen and its retry and
 * sign-out choices.
 */
package uk.belrira.app.core

import uk.belrira.app.testing.container
import uk.belrira.app.testing.app
import android.app.NotificationManager
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.work.WorkManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import uk.belrira.app.MainActivity
import uk.belrira.app.core.alerts.LiveCardRefreshWorker
import uk.belrira.app.testing.TestBackend
import uk.belrira.app.testing.waitForDescription
import uk.belrira.app.testing.waitForText
import uk.belrira.stubs.with

/** Jobs 1, 3 and 4: process start, restoring a stored session, the server-unreachable screen. */
@RunWith(AndroidJUnit4::class)
class SessionStartTest {
    @get:Rule(order = 0) val backend = TestBackend()
    @get:Rule(order = 1) val compose = createEmptyComposeRule()

    /**
     * True while any live-card-refresh unique work has not yet finished.
     */
    private fun refreshScheduled() =
        WorkManager.getInstance(app).getWorkInfosForUniqueWork("live-card-refresh").get().any { !it.state.isFinished }

    @Test
    fun processStartCreatesTheChannelsAndSchedulesTheLiveCardRefreshOnlyWithAStoredToken() {
        val notifications = app.getSystemService(NotificationManager::class.java)!!
        assertEquals(NotificationManager.IMPORTANCE_LOW, notifications.getNotificationChannel("dashboard-status").importance)
        assertEquals(NotificationManager.IMPORTANCE_HIGH, notifications.getNotificationChannel("alerts").importance)
        // Without this cancel, work left from an earlier test would make the next assertFalse fail
        // even though onCreate without a stored token schedules nothing.
        LiveCardRefreshWorker.cancel(app) // WorkManager outlives a test
        app.onCreate()
        assertFalse(refreshScheduled())

        // After a sign-in followed by another onCreate, the stored token is enough for start to
        // schedule the refresh.
        signInAndRestart("bor@belrira.test", "bor12345")
        assertTrue(refreshScheduled())
    }

    @Test
    fun aStoredSessionIsRestoredAtStartRefreshingItsExpiredAccessToken() {
        val (_, email) = newAccount("caretaker")
        // Tokens expire after the sign-in but before the restart, so restoring at launch has to
        // refresh the access token; assertNull shows onCreate alone leaves the user unknown until
        // the activity starts.
        signInAndRestart(email) { TestBackend.store.expireAccessTokens() }
        assertNull(container.auth.user)
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.waitForText("Lokacije")
            assertEquals(email, container.auth.user?.email)
        }
    }

    @Test
    fun aSessionTheServerCannotConfirmShowsTheRetryScreenAndRetryOpensTheDashboard() {
        val (id, email) = newAccount("caretaker")
        val store = TestBackend.store
        // auth/me then answers with a user the app can't read: a failure that isn't a rejection.
        signInAndRestart(email) { synchronized(store) { store.users.update(id) { it.with("name" to null) } } }
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.waitForText("Strežnik ni dosegljiv")
            compose.waitForText("Napaka pri branju odgovora", substring = true)
            // The error screen also shows the configured API base URL, read here from the same
            // system property.
            compose.waitForText(System.getProperty("belrira.apiBaseUrl")!!)
            // The user's name is put back before the retry is tapped, so auth/me can succeed as
            // soon as the lock is released.
            synchronized(store) {
                store.users.update(id) { it.with("name" to "Test caretaker") }
                // The backend answers once the lock is let go: the screen stays up while its retry runs.
                compose.waitForText("Poskusi znova").performClick()
                compose.waitForIdle()
                assertTrue(container.auth.isRestoring)
                compose.onNodeWithText("Strežnik ni dosegljiv").assertExists()
            }
            // Once the synchronized block ends, the retry completes and the dashboard opens for
            // the same account.
            compose.waitForText("Lokacije")
            assertEquals(email, container.auth.user?.email)
        }
    }

    @Test
    fun signingInWithAnotherAccountFromTheRetryScreenDropsTheStoredSession() {
        val (id, email) = newAccount("caretaker")
        val store = TestBackend.store
        signInAndRestart(email) { synchronized(store) { store.users.update(id) { it.with("name" to null) } } }
        ActivityScenario.launch(MainActivity::class.java).use {
            // Choosing another account from the error screen must clear the stored tokens and land
            // on the public site with its sign-in entry.
            compose.waitForText("Prijava z drugim računom").performClick()
            compose.waitForText("Naroči tisk fotografij")
            assertNull(container.tokens.accessToken)
            compose.waitForDescription("Prijava")
        }
    }
}
