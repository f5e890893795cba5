package uk.belrira.app.testing

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TestRule
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode
import uk.belrira.app.MainActivity

/**
 * Opens the app in its host (Robolectric) against the stand-in backend, as a device starts it: BelriraApplication,
 * MainActivity, the stored session, the shell. Not a test: surefire's name patterns leave it out of `mvn -B test`;
 * the README's command runs it alone. With -Dbelrira.email and -Dbelrira.password the user is signed in first, as
 * [SignedIn] does. Prints the texts the screen shows and saves a PNG of the window.
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RunApp {
    @get:Rule(order = 0) val backend = TestBackend()
    @get:Rule(order = 1) val signIn: TestRule = System.getProperty("belrira.email")
        ?.let { SignedIn(it, System.getProperty("belrira.password").orEmpty()) } ?: TestRule { statement, _ -> statement }
    @get:Rule(order = 2) val compose = createEmptyComposeRule()

    @Test
    fun open() {
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            // The screen has settled when its texts stay the same for two seconds (loads from the backend done).
            var shown = texts()
            var since = System.currentTimeMillis()
            compose.waitUntil(30_000) {
                val now = texts()
                if (now != shown) { shown = now; since = System.currentTimeMillis() }
                System.currentTimeMillis() - since > 2_000
            }
            println("Belrira (backend ${System.getProperty("belrira.apiBaseUrl")}) shows:")
            shown.forEach { println("  $it") }
            val png = File("target/belrira-window.png").absoluteFile
            scenario.onActivity { activity ->
                val view = activity.window.decorView
                val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                view.draw(Canvas(bitmap))
                png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            }
            println("Window saved to $png")
        }
    }

    /** The texts and descriptions on screen, in the order they are laid out. */
    private fun texts(): List<String> = compose.onAllNodes(SemanticsMatcher("any") { true }, useUnmergedTree = true)
        .fetchSemanticsNodes().flatMap { node ->
            node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
                node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()
        }
}
