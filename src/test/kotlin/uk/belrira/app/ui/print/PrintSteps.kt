package uk.belrira.app.ui.print

import uk.belrira.app.testing.container
import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.test.ext.junit.rules.ActivityScenarioRule
import androidx.test.platform.app.InstrumentationRegistry
import java.io.ByteArrayOutputStream
import java.io.File
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import uk.belrira.app.MainActivity
import uk.belrira.app.core.api.services.PrintOrdersService
import uk.belrira.app.core.contract.CreatePrintOrderItemRequest
import uk.belrira.app.core.contract.CreatePrintOrderRequest
import uk.belrira.app.core.contract.PrintOrder
import uk.belrira.app.core.contract.PrintShippingAddress
import uk.belrira.app.core.contract.RegisterCustomerRequest
import uk.belrira.app.testing.waitForText

internal typealias AppRule = AndroidComposeTestRule<ActivityScenarioRule<MainActivity>, MainActivity>

internal fun jpeg(width: Int = 1200, height: Int = 800, shade: Int = 0): ByteArray = ByteArrayOutputStream().also {
    Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(shade, 120, 200)) }
        .compress(Bitmap.CompressFormat.JPEG, 90, it)
}.toByteArray()

/** A submitted (received, unpaid) order of the signed-in user, placed through the app's PrintOrdersService. */
internal fun submittedOrder(vararg copies: Int = intArrayOf(1)): PrintOrder = runBlocking {
    val service = PrintOrdersService(container.api)
    val photo = jpeg()
    val draft = service.create(CreatePrintOrderRequest(
        shipping = PrintShippingAddress("Eva Horvat", "Celovška cesta", "12", "1000", "Ljubljana", "SI"),
        items = copies.mapIndexed { i, n -> CreatePrintOrderItemRequest("slika-${i + 1}.jpg", n, "image/jpeg", photo.size) },
    ))
    draft.items.forEach { service.uploadPhoto(draft.id, it.id, it.fileName, "image/jpeg", photo) }
    service.submit(draft.id)
}

/** Signs up a new print customer of its own through the app's AuthService (signed in afterwards). */
class NewCustomer : ExternalResource() {
    val email = "kupec-${System.nanoTime()}@belrira.test"

    override fun before() {
        val request = RegisterCustomerRequest(name = "Nova Stranka", email = email, password = "geslo1234", phone = null,
            street = "Trg 1", houseNumber = "1", zipCode = "2000", city = "Maribor", country = "SI")
        check(runBlocking { container.auth.registerCustomer(request) }) { container.auth.errorMessage.orEmpty() }
    }
}

/** JPEG files in the app's cache, as a gallery pick hands them over (file URIs). */
internal fun photoUris(count: Int, width: Int = 1200, height: Int = 800): List<Uri> = List(count) { i ->
    val file = File(container.appContext.cacheDir, "galerija-${System.nanoTime()}-$i.jpg")
    file.writeBytes(jpeg(width, height, 40 * i))
    Uri.fromFile(file)
}

/** Taps the wizard's gallery button and answers the system photo picker with [uris]. */
internal fun AppRule.pickPhotos(uris: List<Uri>) {
    waitForText("Izberi slike iz galerije").performClick()
    waitForIdle()
    val shadow = shadowOf(activity)
    val request = checkNotNull(shadow.nextStartedActivityForResult) { "no photo picker started" }.intent
    val result = Intent().apply {
        clipData = ClipData.newRawUri("", uris.first()).also { clip -> uris.drop(1).forEach { clip.addItem(ClipData.Item(it)) } }
    }
    runOnUiThread { shadow.receiveResult(request, Activity.RESULT_OK, result) }
}

/** The input that follows the label [label] (PrintField draws its label as a text above the field). */
internal fun ComposeTestRule.field(label: String): SemanticsNodeInteraction {
    val labelNode = onNodeWithText(label).fetchSemanticsNode()
    val siblings = labelNode.parent!!.children
    val input = siblings.drop(siblings.indexOfFirst { it.id == labelNode.id } + 1).first { SemanticsActions.SetText in it.config }
    return onNode(SemanticsMatcher("input after $label") { it.id == input.id })
}

internal fun ComposeTestRule.fill(vararg fields: Pair<String, String>) {
    for ((label, text) in fields) field(label).performScrollTo().performTextInput(text)
}

/**
 * The user leaves for the Custom Tab checkout and comes back through the belrira:// link the page
 * opens ([callback]), or with Back when [callback] is null.
 */
internal fun AppRule.returnFromCheckout(callback: String?) {
    val activity = activity
    activityRule.scenario.moveToState(Lifecycle.State.CREATED)
    // ProcessLifecycleOwner reports the pause 700 ms after the last activity paused.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    if (callback != null) {
        val launch = activity.intent
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(activity, Intent(Intent.ACTION_VIEW, Uri.parse(callback)))
        // MainActivity keeps the new intent (setIntent); ActivityScenario follows its activity by the launch intent.
        activity.intent = launch
    }
    activityRule.scenario.moveToState(Lifecycle.State.RESUMED)
    // Without a link the checkout gives the callback 1.5 s to arrive.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
}

/** Waits until the app opened the card checkout page (a VIEW intent to the stand-in's checkout URL). */
internal fun AppRule.waitForCheckout(): Intent {
    var opened: Intent? = null
    val app = shadowOf(activity.application)
    waitUntil(15_000) {
        waitForIdle()
        opened = opened ?: app.nextStartedActivity?.takeIf { it.action == Intent.ACTION_VIEW && it.dataString.orEmpty().contains("/checkout/") }
        opened != null
    }
    return opened!!
}

/** The wizard's "Naroči" button (not the customer shell's tab of the same name). */
internal fun ComposeTestRule.orderButton(): SemanticsNodeInteraction {
    val matcher = hasText("Naroči") and hasClickAction() and !SemanticsMatcher.keyIsDefined(SemanticsProperties.Selected)
    waitUntil(15_000) { onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }
    return onNode(matcher)
}

/** An amount as the app shows euros (a no-break space before the sign). */
internal fun eur(amount: String) = "$amount\u00a0€"

/** The button [text] (when the same words also stand as plain text on the screen). */
internal fun ComposeTestRule.button(text: String): SemanticsNodeInteraction {
    val matcher = hasText(text) and hasClickAction()
    waitUntil(15_000) { onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }
    return onNode(matcher).performScrollTo()
}

