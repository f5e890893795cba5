package uk.belrira.app.testing

import androidx.startup.InitializationProvider
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import uk.belrira.stubs.StubServer

/**
 * The stand-in backend (stubs/) on a free port of this machine, one for the whole test run, and the two settings that
 * point the app at it. AppConfig reads them at the app's first request, so this is the outermost rule: it runs inside
 * Robolectric's sandbox after the application is set up and before an activity starts.
 * It also starts the manifest's androidx.startup provider (WorkManager, ProcessLifecycleOwner), which a device starts
 * with the process and Robolectric doesn't.
 */
class TestBackend : ExternalResource() {
    override fun before() {
        start()
        Robolectric.setupContentProvider(InitializationProvider::class.java, "uk.belrira.app.androidx-startup")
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
