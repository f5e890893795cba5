package uk.belrira.app.testing

import android.content.Context
import android.os.Looper
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.startup.AppInitializer
import androidx.startup.InitializationProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import uk.belrira.stubs.StubServer

/**
 * The stand-in backend (stubs/) on a free port of this machine, one per test JVM, and the two settings that
 * point the app at it. AppConfig reads them at the app's first request, so this is the outermost rule: it runs inside
 * Robolectric's sandbox after the application is set up and before an activity starts.
 * It also starts the manifest's androidx.startup provider (WorkManager, ProcessLifecycleOwner), which a device starts
 * with the process and Robolectric doesn't. androidx.startup initialises once per JVM, so after the first test
 * ProcessLifecycleOwner still follows the first test's Application: it is attached to this one. At the end the main
 * looper runs what is left (Compose's snapshot apply loop posts there); Robolectric drops it between tests, which
 * would leave that loop stuck and later tests' Compose never idle. The process ends with the test, so its socket and
 * background work go with it (left running, they would post the backend's events to the next test's main thread and
 * fail in a torn-down app while the next test runs).
 */
class TestBackend : ExternalResource() {
    override fun before() {
        start()
        Robolectric.setupContentProvider(InitializationProvider::class.java, "uk.belrira.app.androidx-startup")
        val startedWith = AppInitializer::class.java.getDeclaredField("mContext").apply { isAccessible = true }
        if (startedWith.get(AppInitializer.getInstance(app)) !== app) {
            ProcessLifecycleOwner::class.java.getMethod("init\$lifecycle_process_release", Context::class.java).invoke(null, app)
        }
    }

    override fun after() {
        container.realtime.disconnect()
        for ((owner, scope) in listOf(container.liveCard to "scope", container.cache to "io")) {
            (owner.javaClass.getDeclaredField(scope).apply { isAccessible = true }.get(owner) as CoroutineScope).cancel()
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    companion object {
        private var server: StubServer? = null

        val store get() = start().store

        @Synchronized
        fun start(): StubServer = server ?: StubServer().start(0).also {
            server = it
            System.setProperty("belrira.apiBaseUrl", it.url)
            System.setProperty("belrira.wsBaseUrl", it.wsUrl)
        }
    }
}
