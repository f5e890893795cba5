package uk.belrira.app.testing

import androidx.test.core.app.ApplicationProvider
import org.robolectric.shadows.ShadowLooper
import uk.belrira.app.AppContainer
import uk.belrira.app.BelriraApplication

/** The application Robolectric started for this test. */
val app: BelriraApplication get() = ApplicationProvider.getApplicationContext()

/** The app's own services (the process's container). */
val container: AppContainer get() = app.container

/**
 * Waits until [condition] (app state) holds, for tests without a compose rule. The test runs on the main thread, so
 * the work other threads posted there (socket events, loads) is let run before each check.
 */
fun waitFor(timeoutMillis: Long = 15_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMillis
    while (true) {
        ShadowLooper.idleMainLooper()
        if (condition()) return
        check(System.currentTimeMillis() < end) { "condition not met in $timeoutMillis ms" }
        Thread.sleep(10)
    }
}
