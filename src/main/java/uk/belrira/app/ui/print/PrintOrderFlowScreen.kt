/*
 * Drives a print order from picking photos through entering details to a summary, then hands off
 * to payment and a completion view. Everything reads and writes the shared PrintOrderStore, which
 * also holds the phase that decides whether the step wizard, a payment spinner or the done view is
 * shown. The current step index and the account fields live in saveable Compose state, so they
 * survive recreation. When the Next button is pressed, these state holders go to advance together
 * with the auth service and a remembered coroutine scope.
 */
package uk.belrira.app.ui.print

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.AddPhotoAlternate
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.CreditCard
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material.icons.filled.Verified
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import kotlin.math.max
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import uk.belrira.app.LocalAppContainer
import uk.belrira.app.core.auth.AuthService
import uk.belrira.app.core.contract.PrintOrder
import uk.belrira.app.core.contract.PrintOrderStatus
import uk.belrira.app.core.contract.PrintOrderTotals
import uk.belrira.app.core.contract.PrintPricing
import uk.belrira.app.core.contract.RegisterCustomerRequest
import uk.belrira.app.core.print.PickedPhoto
import uk.belrira.app.core.print.PrintOrderStore
import uk.belrira.app.core.ui.BelriraTopBar
import uk.belrira.app.core.ui.PLCard
import uk.belrira.app.core.ui.PLPolaroid
import uk.belrira.app.core.ui.PLPrimaryButton
import uk.belrira.app.core.ui.PLSecondaryButton
import uk.belrira.app.core.ui.PLSticker
import uk.belrira.app.core.ui.PrintTheme

// Multi-step print order screen: photos, details and summary, followed by the payment and done states.
@Composable
fun PrintOrderFlowScreen(store: PrintOrderStore, nav: NavHostController, onBack: (() -> Unit)? = null) {
    val container = LocalAppContainer.current
    val auth = container.auth
    // The scope is remembered so it lives across recompositions; the SupervisorJob keeps one
    // failed child coroutine from cancelling the others.
    val scope = remember { CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate) }
    // The state holder itself is kept, not just the delegated value, so advance can change the
    // step from outside this composable.
    val stepIndexState = rememberSaveable { mutableIntStateOf(0) }
    var stepIndex by stepIndexState
    // The coerceIn clamp keeps a restored or out-of-range index from indexing past the enum
    // entries.
    val step = OrderStep.entries[stepIndex.coerceIn(0, OrderStep.entries.lastIndex)]

    // Account fields are saveable and exposed as holders for the same reason as the step index:
    // advance receives them directly.
    val accountEmailState = rememberSaveable { mutableStateOf("") }
    var accountEmail by accountEmailState
    val accountPasswordState = rememberSaveable { mutableStateOf("") }
    var accountPassword by accountPasswordState
    val accountPhoneState = rememberSaveable { mutableStateOf("") }
    var accountPhone by accountPhoneState

    // The remaining photo allowance is the pricing limit (or 100 before pricing loads) minus
    // photos already added, with a floor of 2, because PickMultipleVisualMedia requires maxItems
    // above 1. For example, a limit of 20 with 5 photos gives 15, and 19 photos gives 2.
    val maxPhotos = maxOf(2, (store.pricing?.maxPhotosPerOrder ?: 100) - store.photos.size)
    // The contract is keyed on maxPhotos, so a changed limit builds a new contract and the
    // launcher picks it up.
    val pickContract = remember(maxPhotos) { ActivityResultContracts.PickMultipleVisualMedia(maxPhotos) }
    val picker = rememberLauncherForActivityResult(pickContract) { uris ->
        onPhotosPicked(scope, store, uris)
    }

    // Keying on Unit makes this run once per entry into composition. Pricing is fetched only when
    // absent, and the logged-in user's name is copied in only when the address name is empty, so a
    // typed name is never overwritten.
    LaunchedEffect(Unit) {
        if (store.pricing == null) {
            store.loadPricing()
        }
        auth.user?.let { user ->
            if (store.address.name.isEmpty()) {
                store.address = store.address.copy(name = user.name)
            }
        }
    }

    val loggedIn = auth.isLoggedIn

    // The Next button is enabled only when the store is idle and the current step's rule holds. A
    // guest must supply an email containing "@" and a password of at least 8 characters. For
    // example, "a@b" with a 7-character password keeps DETAILS and SUMMARY blocked.
    val canAdvance = !store.isBusy && when (step) {
        OrderStep.PHOTOS -> store.photos.isNotEmpty() && store.totals != null
        OrderStep.DETAILS -> {
            val detailsOk = loggedIn || (accountEmail.contains("@") && accountPassword.length >= 8)
            store.addressComplete && detailsOk
        }
        OrderStep.SUMMARY -> {
            store.canOrder && (loggedIn || (accountEmail.contains("@") && accountPassword.length >= 8))
        }
    }

    Scaffold(
        topBar = { BelriraTopBar("Naročilo tiska", onBack = onBack) },
        containerColor = PrintTheme.background
    ) { padding ->
        Box(modifier = Modifier.fillMaxSize().padding(padding)) {
            // Done and Paying replace the whole wizard, so the step header and bottom bar appear
            // only in the other phases.
            when (val phase = store.phase) {
                is PrintOrderStore.Phase.Done -> {
                    // The captured Done phase is passed on, and the coroutine runs in the
                    // remembered scope rather than in composition.
                    val onDone: () -> Unit = { scope.launch { payPhaseOrder(store, phase) } }
                    // Resetting the store alone would leave the wizard on its last step, so the
                    // index is also returned to PHOTOS.
                    val onNew: () -> Unit = {
                        store.reset()
                        stepIndex = 0
                    }
                    DoneView(store, phase.order, onDone, onNew)
                }
                is PrintOrderStore.Phase.Paying -> {
                    Column(
                        modifier = Modifier.fillMaxSize(),
                        verticalArrangement = Arrangement.spacedBy(14.dp, Alignment.CenterVertically),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        CircularProgressIndicator(color = PrintTheme.brand600)
                        Text(
                            text = "Odpiram plačilo za naročilo ${phase.order.numberLabel} …",
                            color = PrintTheme.inkSoft,
                            textAlign = TextAlign.Center,
                            style = PrintTheme.display(16, FontWeight.SemiBold),
                            modifier = Modifier.padding(horizontal = 24.dp)
                        )
                    }
                }
                else -> {
                    Column(modifier = Modifier.fillMaxSize()) {
                        StepHeader(step)
                        Column(
                            modifier = Modifier
                                .weight(1f)
                                .fillMaxWidth()
                                .verticalScroll(rememberScrollState())
                                .padding(horizontal = 18.dp, vertical = 14.dp),
                            verticalArrangement = Arrangement.spacedBy(16.dp)
                        ) {
                            when (step) {
                                OrderStep.PHOTOS -> PhotosStep(store) {
                                    // The picker is limited to images and capped by the maxPhotos
                                    // computed above.
                                    picker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
                                }
                                OrderStep.DETAILS -> DetailsStep(
                                    store = store,
                                    hasAccount = auth.isLoggedIn,
                                    authError = auth.errorMessage,
                                    accountEmail = accountEmail,
                                    onAccountEmail = { accountEmail = it },
                                    accountPassword = accountPassword,
                                    onAccountPassword = { accountPassword = it },
                                    accountPhone = accountPhone,
                                    onAccountPhone = { accountPhone = it }
                                )
                                OrderStep.SUMMARY -> SummaryStep(store)
                            }
                        }
                        // Going back never drops below the first step.
                        val onBackStep: () -> Unit = { stepIndex = maxOf(0, stepIndex - 1) }
                        // The current step, scope and raw state holders go to advance, which
                        // decides what to do next.
                        val onNext: () -> Unit = {
                            advance(
                                step, scope, stepIndexState, auth, store,
                                accountEmailState, accountPasswordState, accountPhoneState
                            )
                        }
                        BottomBar(store, step, canAdvance, onBackStep, onNext)
                    }
                }
            }
        }
    }
}

/*
 * Drives the print-order wizard: picked photos start an upload in a coroutine, advance moves the
 * shared step index forward, and StepHeader draws the title sticker and progress bar for the
 * current step. The step index and account fields live in Compose state held by the caller, and
 * these helpers read and write it directly. Leaving the summary step can register a customer
 * before the order is placed, and that runs in the caller's coroutine scope.
 */
private fun currentStepIndex(state: MutableIntState): Int = state.intValue

private fun readEmail(state: MutableState<String>): String = state.value

private fun readPassword(state: MutableState<String>): String = state.value

private fun readPhone(state: MutableState<String>): String = state.value

private var summaryJob: Job? = null

private fun setStepIndex(state: MutableIntState, value: Int) {
    state.intValue = value
}

internal fun onPhotosPicked(
    scope: CoroutineScope,
    store: PrintOrderStore,
    uris: List<Uri>,
) {
    // An empty selection, such as a cancelled picker, launches no coroutine and imports nothing.
    if (uris.isEmpty()) return
    // The upload runs in the caller's scope, so this returns at once and the upload is cancelled
    // with that scope.
    scope.launch { importPickedUris(store, uris) }
}

/**
 * Advance one step. Leaving [OrderStep.SUMMARY] registers a customer account first when not
 * logged in, and places the order only once that succeeds.
 */
internal fun advance(
    step: OrderStep,
    scope: CoroutineScope,
    stepIndex: androidx.compose.runtime.MutableIntState,
    service: AuthService,
    store: PrintOrderStore,
    accountEmail: MutableState<String>,
    accountPassword: MutableState<String>,
    accountPhone: MutableState<String>,
) {
    when (step) {
        OrderStep.PHOTOS, OrderStep.DETAILS -> {
            // The index is read from state rather than step.ordinal and clamped at the last entry;
            // with lastIndex 2, index 1 goes to 2 and index 2 stays 2.
            setStepIndex(stepIndex, minOf(currentStepIndex(stepIndex) + 1, OrderStep.entries.lastIndex))
        }
        OrderStep.SUMMARY -> if (summaryJob?.isActive != true) summaryJob = scope.launch {
            // The login check runs inside the coroutine, so it is made when the launch executes.
            if (!service.isLoggedIn) {
                val name = store.address.name.trim()
                val email = readEmail(accountEmail).trim()
                // Email and phone are trimmed but the password is passed exactly as typed, so
                // spaces stay part of it.
                val password = readPassword(accountPassword)
                // A blank or whitespace-only phone becomes null instead of an empty string.
                val phone = readPhone(accountPhone).trim().ifEmpty { null }
                val address = store.address
                val registered = service.registerCustomer(
                    RegisterCustomerRequest(
                        name = name,
                        email = email,
                        password = password,
                        phone = phone,
                        street = address.street,
                        houseNumber = address.houseNumber,
                        zipCode = address.zipCode,
                        city = address.city,
                        country = "SI",
                    ),
                )
                // On failure return to Details without placing the order.
                if (!registered) {
                    setStepIndex(stepIndex, OrderStep.DETAILS.ordinal)
                    return@launch
                }
            }
            // This is reached only when already logged in or after registration returned true.
            store.placeOrder()
        }
    }
}

@Composable
private fun StepHeader(step: OrderStep) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 18.dp).padding(top = 10.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Row(verticalAlignment = Alignment.Top) {
            PLSticker(step.title, rotation = -1.5f)
        }
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
            for (s in OrderStep.entries) {
                // The current step counts as reached, so every segment up to and including it gets
                // brand400 and later ones cream200.
                val reached = s.ordinal <= step.ordinal
                Box(
                    Modifier.weight(1f).height(5.dp)
                        .background(if (reached) PrintTheme.brand400 else PrintTheme.cream200, RoundedCornerShape(50)),
                )
            }
        }
    }
}

/** Gallery button, import progress, and either the format/price card or the picked photos in rows of two. */
@Composable
private fun PhotosStep(store: PrintOrderStore, onPickPhotos: () -> Unit) {
    // Whether the list is empty switches the button's shadow, colour and label, and chooses
    // between the info card and the photo grid below.
    val empty = store.photos.isEmpty()
    Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
        // The button is disabled whenever the store reports it is busy, and its disabled colours
        // are the enabled ones at 60% alpha, so it keeps its look.
        Button(
            onClick = onPickPhotos,
            modifier = Modifier
                .fillMaxWidth()
                .shadow(
                    elevation = if (empty) 10.dp else 0.dp,
                    shape = RoundedCornerShape(50),
                    spotColor = PrintTheme.brand500.copy(alpha = 0.4f),
                ),
            enabled = !store.isBusy,
            shape = RoundedCornerShape(50),
            colors = ButtonDefaults.buttonColors(
                containerColor = if (empty) PrintTheme.brand400 else PrintTheme.brand100,
                contentColor = PrintTheme.ink,
                disabledContainerColor = (if (empty) PrintTheme.brand400 else PrintTheme.brand100).copy(alpha = 0.6f),
                disabledContentColor = PrintTheme.ink.copy(alpha = 0.6f),
            ),
            contentPadding = PaddingValues(horizontal = 22.dp, vertical = 15.dp),
        ) {
            Icon(Icons.Default.AddPhotoAlternate, null, Modifier.size(20.dp))
            Spacer(Modifier.width(8.dp))
            Text(
                if (empty) "Izberi slike iz galerije" else "Dodaj še slike",
                style = PrintTheme.display(17, FontWeight.SemiBold),
            )
        }

        val phase = store.phase
        // The Importing phase also renders this step, so the progress row only appears while an
        // import is running.
        if (phase is PrintOrderStore.Phase.Importing) {
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(
                    "Pripravljam slike … ${phase.done}/${phase.total}",
                    color = PrintTheme.inkSoft,
                    style = MaterialTheme.typography.bodySmall,
                )
                // max(1, total) keeps the fraction finite when total is 0, giving 0/1 = 0 instead
                // of NaN; for example, 3 of 8 gives 0.375.
                LinearProgressIndicator(
                    progress = { phase.done.toFloat() / max(1, phase.total) },
                    modifier = Modifier.fillMaxWidth(),
                    color = PrintTheme.brand500,
                    trackColor = PrintTheme.cream200,
                )
            }
        }

        // With no photos, the card shows the pricing label and unit price, falling back to "10 ×
        // 15 cm" and 20 when pricing is null.
        if (empty) {
            PLCard {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text(
                        "Format ${store.pricing?.formatLabel ?: "10 × 15 cm"}",
                        color = PrintTheme.ink,
                        style = PrintTheme.display(16, FontWeight.SemiBold),
                    )
                    // PrintFormat.money formats the cents value, and the sentence after it is
                    // appended as plain text.
                    Text(
                        PrintFormat.money(store.pricing?.unitPriceCents ?: 20) +
                            " na sliko z DDV. Za vsako sliko lahko izberete število kopij; poštnina se doda po številu odtisov.",
                        color = PrintTheme.muted,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
            }
        } else {
            Text(
                "${store.photos.size} slik · ${store.printCount} odtisov",
                color = PrintTheme.inkSoft,
                style = PrintTheme.display(14, FontWeight.SemiBold),
            )
            Column(
                modifier = Modifier.padding(horizontal = 6.dp).padding(top = 10.dp),
                verticalArrangement = Arrangement.spacedBy(22.dp),
            ) {
                // chunked(2) lays the photos out two to a row, so five photos give rows of sizes
                // 2, 2 and 1.
                store.photos.chunked(2).forEachIndexed { rowIndex, row ->
                    Row(horizontalArrangement = Arrangement.spacedBy(22.dp)) {
                        // rowIndex * 2 is always even, so the parity depends only on colIndex:
                        // left cells get -1.2 and right cells get 1.2 in every row.
                        row.forEachIndexed { colIndex, photo ->
                            // Alternate the tilt of neighbouring cells
                            PhotoCell(
                                store,
                                photo,
                                if ((rowIndex * 2 + colIndex) % 2 == 0) -1.2f else 1.2f,
                                Modifier.weight(1f),
                            )
                        }
                        // A lone last photo gets a weighted spacer beside it, so it keeps half the
                        // width instead of stretching across the row.
                        if (row.size == 1) Spacer(Modifier.weight(1f))
                    }
                }
            }
        }
    }
}

/*
 * Renders one picked photo as an order item: the thumbnail inside a PLPolaroid frame (given the
 * tilt value), a round close badge over its top-right corner, and a pill-shaped stepper showing
 * the copy count. Every action goes through the shared PrintOrderStore passed in. The cell reads
 * only store.isBusy and photo.copies to decide which controls are enabled.
 */
// Draws one picked photo with its remove badge and its copy-count controls.
@Composable
private fun PhotoCell(store: PrintOrderStore, photo: PickedPhoto, tilt: Float, modifier: Modifier = Modifier) {
    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // The Box lets the close badge overlay the framed image, and the badge is declared second
        // so it draws on top.
        Box {
            PLPolaroid(tilt, false) {
                // Cropping to a full-width 3:2 box gives every photo the same height whatever its
                // own shape, and the file name serves as the accessibility description.
                Image(
                    bitmap = photo.thumbnail.asImageBitmap(),
                    contentDescription = photo.fileName,
                    modifier = Modifier.fillMaxWidth().aspectRatio(3f / 2f),
                    contentScale = ContentScale.Crop,
                )
            }
            // With an offset of 4dp right and 6dp up, the 26dp badge sits partly outside the
            // frame's corner. Clicks are disabled while store.isBusy is true, so removal cannot
            // start then.
            Box(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .offset(x = 4.dp, y = (-6).dp)
                    .size(26.dp)
                    .background(PrintTheme.ink.copy(alpha = 0.75f), CircleShape)
                    .clickable(enabled = !store.isBusy) { store.remove(photo) },
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    Icons.Default.Close,
                    contentDescription = "Odstrani sliko",
                    modifier = Modifier.size(14.dp),
                    tint = Color.White,
                )
            }
        }

        // Copy-count stepper
        Row(
            modifier = Modifier
                .background(PrintTheme.brand100, RoundedCornerShape(50)),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Enabled only above one copy, so this stepper never asks for fewer than one. At 2
            // copies a tap is allowed, and at 1 the button is passed enabled = false.
            CopiesButton(
                icon = Icons.Default.Remove,
                label = "Manj kopij",
                enabled = photo.copies > 1,
                onClick = { decrementCopies(store, photo) },
            )
            // Shows the count followed by a multiplication sign, so 3 becomes "3×". The minimum
            // width keeps at least 30dp for the label even when it is a single digit.
            Text(
                text = "${photo.copies}\u00d7",
                modifier = Modifier.widthIn(min = 30.dp),
                color = PrintTheme.ink,
                textAlign = TextAlign.Center,
                style = PrintTheme.display(15, FontWeight.SemiBold),
            )
            // Unlike the decrement button, this one has no upper limit here and ignores
            // store.isBusy.
            CopiesButton(
                icon = Icons.Default.Add,
                label = "Ve\u010d kopij",
                enabled = true,
                onClick = { incrementCopies(store, photo) },
            )
        }
    }
}

// Round icon button of the copy stepper; label is read out as its content description.
@Composable
private fun CopiesButton(icon: ImageVector, label: String, enabled: Boolean, onClick: () -> Unit) {
    IconButton(onClick = onClick, enabled = enabled, modifier = Modifier.size(34.dp)) {
        Icon(
            icon,
            contentDescription = label,
            modifier = Modifier.size(16.dp),
            tint = if (enabled) PrintTheme.ink else PrintTheme.ink.copy(alpha = 0.35f),
        )
    }
}

// The store clamps the count to its limits.
private fun incrementCopies(store: PrintOrderStore, photo: PickedPhoto) = store.setCopies(photo.copies + 1, photo)

private fun decrementCopies(store: PrintOrderStore, photo: PickedPhoto) = store.setCopies(photo.copies - 1, photo)

/*
 * Builds the details step of a print order as a column of cards. Account credentials are hoisted
 * to the caller as value and callback pairs, while the delivery address and note are read from and
 * written straight back to the PrintOrderStore. Each address edit replaces the whole address with
 * a copy that changes one property, so the other fields keep their values. The account card
 * appears only for callers without an account, and its error text appears only when authError is
 * not null.
 */
// Details step of the print order flow: account fields (only when not signed in),
// the shipping address and the order note.

@Composable
private fun DetailsStep(
    store: PrintOrderStore,
    hasAccount: Boolean,
    authError: String?,
    accountEmail: String,
    onAccountEmail: (String) -> Unit,
    accountPassword: String,
    onAccountPassword: (String) -> Unit,
    accountPhone: String,
    onAccountPhone: (String) -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
        // Signed-in users skip this whole card, so the email, password and phone values passed in
        // are neither shown nor edited.
        if (!hasAccount) {
            PLCard(padding = 18.dp) {
                Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    Text("Vaš račun", color = PrintTheme.ink, style = PrintTheme.display(18))
                    Text(
                        "Račun ustvarimo ob oddaji, da lahko spremljate stanje naročila.",
                        color = PrintTheme.muted, style = MaterialTheme.typography.bodySmall,
                    )
                    PrintField("E-pošta", accountEmail, onAccountEmail, keyboardType = KeyboardType.Email)
                    PrintField("Geslo (vsaj 8 znakov)", accountPassword, onAccountPassword, isPassword = true)
                    PrintField("Telefon (neobvezno)", accountPhone, onAccountPhone, keyboardType = KeyboardType.Phone)
                    // A null authError shows no message; any non-null string, even an empty one,
                    // adds a Text row below the phone field.
                    if (authError != null) {
                        Text(authError, color = MaterialTheme.colorScheme.error,
                            style = MaterialTheme.typography.bodySmall)
                    }
                }
            }
        }

        PLCard(padding = 18.dp) {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                Text("Naslov za dostavo", color = PrintTheme.ink, style = PrintTheme.display(18))
                // Assigning a copy of store.address keeps the street, house number, zip code and
                // city intact when only the name changes.
                PrintField("Ime in priimek", store.address.name, { store.address = store.address.copy(name = it) })
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                    // weight(1f) gives the street field all the row width left after the fixed 96
                    // dp house number field and the 10 dp gap.
                    PrintField("Ulica", store.address.street, { store.address = store.address.copy(street = it) },
                        modifier = Modifier.weight(1f))
                    PrintField("Hišna št.", store.address.houseNumber,
                        { store.address = store.address.copy(houseNumber = it) },
                        modifier = Modifier.width(96.dp))
                }
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                    // Same layout as the row above, reversed: the zip field has a fixed 110 dp
                    // width and the city field takes the remaining space.
                    PrintField("Poštna št.", store.address.zipCode,
                        { store.address = store.address.copy(zipCode = it) },
                        modifier = Modifier.width(110.dp), keyboardType = KeyboardType.Number)
                    PrintField("Kraj", store.address.city,
                        { store.address = store.address.copy(city = it) },
                        modifier = Modifier.weight(1f))
                }
                Text("Pošiljamo v Slovenijo.", color = PrintTheme.muted, style = MaterialTheme.typography.labelSmall)
                // Unlike the address fields, the note is a plain property that is assigned the new
                // text directly, with no copy step.
                PrintField("Opomba (neobvezno)", store.note, { store.note = it })
            }
        }
    }
}

/*
 * Renders the review step of a print order from one PrintOrderStore: a thumbnail grid of the
 * chosen photos, the delivery address with an optional note, and the totals with a payment and
 * legal notice, followed by the order progress. The composable only reads the store's photos,
 * address, note, totals, pricing and card-payment flag and never writes to it, so what appears
 * depends entirely on the store's state at composition time.
 */
// Summary step: photo grid, delivery address and totals, each in its own card.
@Composable
private fun SummaryStep(store: PrintOrderStore) {
    // The cards stack vertically with 16 dp gaps; OrderProgress closes the column below them.
    Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
        // Thumbnail grid, four photos per row, cropped to fill each cell.
        PLCard(padding = 18.dp) {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                Text("Slike", color = PrintTheme.ink, style = PrintTheme.display(18))
                val columns = 4
                // chunked splits the photos into rows of at most four, keeping their order: ten
                // photos give rows of 4, 4 and 2, and an empty list gives no rows, which leaves
                // only the title in the card.
                val rows = store.photos.chunked(columns)
                Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    rows.forEach { row ->
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(6.dp),
                            verticalAlignment = Alignment.Top,
                        ) {
                            // Each cell takes weight 1, so a row's width is split evenly and the
                            // 3:2 aspect ratio derives the height from that width; the rounded
                            // clip also trims the image and badge drawn inside the Box.
                            row.forEach { photo ->
                                Box(
                                    modifier = Modifier
                                        .weight(1f)
                                        .aspectRatio(3f / 2f)
                                        .clip(RoundedCornerShape(8.dp)),
                                    contentAlignment = Alignment.TopStart,
                                ) {
                                    // Crop scales the thumbnail to cover the whole cell and cuts
                                    // off the overflow, so every cell looks uniform whatever the
                                    // photo's own ratio.
                                    Image(
                                        bitmap = photo.thumbnail.asImageBitmap(),
                                        contentDescription = photo.fileName,
                                        modifier = Modifier.fillMaxSize(),
                                        contentScale = ContentScale.Crop,
                                    )
                                    // A single copy shows no badge; from two copies up, the count
                                    // is overlaid on the image's bottom-right corner because later
                                    // Box children draw on top.
                                    if (photo.copies > 1) {
                                        CopiesBadge(
                                            photo.copies,
                                            Modifier.align(Alignment.BottomEnd),
                                        )
                                    }
                                }
                            }
                            // Pad a short last row so its cells keep the same width.
                            repeat(columns - row.size) { Spacer(Modifier.weight(1f)) }
                        }
                    }
                }
            }
        }

        // Delivery card: the address is shown as three lines, with the name, then street and house
        // number, then postcode and city.
        PLCard(padding = 18.dp) {
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Text("Dostava", color = PrintTheme.ink, style = PrintTheme.display(18))
                Text(
                    "${store.address.name}\n${store.address.street} ${store.address.houseNumber}\n" +
                        "${store.address.zipCode} ${store.address.city}",
                    color = PrintTheme.inkSoft,
                    style = MaterialTheme.typography.bodyMedium,
                )
                // The note line is omitted entirely when the note is empty.
                if (store.note.isNotEmpty()) {
                    Text(
                        "Opomba: ${store.note}",
                        color = PrintTheme.muted,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
        }

        // Totals breakdown.
        PLCard(padding = 18.dp) {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                // The pricing is passed as it is, even when null, and the currency falls back to
                // "EUR" only when there is no pricing.
                PrintTotalsView(store.totals, store.pricing, store.pricing?.currency ?: "EUR")
                // Legal note; the payment sentence depends on whether card payment is enabled.
                val base = if (store.cardPaymentEnabled) {
                    "Po oddaji sledi plačilo s kartico ali Google Pay (varno prek Stripa). "
                } else {
                    "Plačilo s kartico bo na voljo kmalu; do takrat vam po prejemu naročila pošljemo navodila za plačilo. "
                }
                // The chosen payment sentence always comes before the fixed notice about
                // withdrawal and complaints, joined into a single Text.
                Text(
                    base + "Tiskane lastne fotografije so izdelane po vaših navodilih, zato "
                        + "odstop od naročila po oddaji ni mogoč (135. člen ZVPot-1); reklamacija "
                        + "za poškodovan ali napačen tisk seveda velja.",
                    color = PrintTheme.muted,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
        }

        // The progress view gets the same store.
        OrderProgress(store)
    }
}

/**
 * Price breakdown of the order being composed: prints, shipping, total and the VAT included in
 * it. Nothing is shown until pricing has produced totals.
 */
@Composable
private fun PrintTotalsView(totals: PrintOrderTotals?, pricing: PrintPricing?, currency: String) {
    if (totals == null) return
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        PrintSummaryRow("Tisk · ${totals.printCount} odtisov", PrintFormat.money(totals.printTotalCents, currency))
        PrintSummaryRow("Poštnina", PrintFormat.money(totals.shippingCents, currency))
        Box(Modifier.fillMaxWidth().height(1.5.dp).background(PrintTheme.cream200))
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("Skupaj", color = PrintTheme.ink, style = PrintTheme.display(18))
            Spacer(Modifier.weight(1f))
            Text(PrintFormat.money(totals.totalCents, currency), color = PrintTheme.ink, style = PrintTheme.display(22))
        }
        pricing?.let { PrintSummaryRow("DDV ${it.vatRateBp / 100} % (vštet)", PrintFormat.money(totals.vatCents, currency)) }
    }
}

/*
 * Shows the state of a print order. One composable draws a pill-shaped badge for a copy count. The
 * others turn the current phase of a PrintOrderStore into a status view. Creating and Submitting
 * share a spinner row, Uploading shows a counter with a bar, and Failed shows the error with a
 * resume hint. Any other phase draws nothing.
 */
/**
 * Draws the count followed by a multiplication sign, so 3 becomes "3×". The first padding sits
 * outside the background and acts as a 3dp margin. The second padding spaces the text inside the
 * pill. RoundedCornerShape(50) rounds by half the height, which gives fully rounded ends.
 */
@Composable
fun CopiesBadge(count: Int, modifier: Modifier = Modifier) {
    Text(
        text = "${count}×",
        modifier = modifier
            .padding(3.dp)
            .background(PrintTheme.brand400, RoundedCornerShape(50))
            .padding(horizontal = 6.dp, vertical = 2.dp),
        color = PrintTheme.ink,
        style = PrintTheme.display(size = 11, weight = FontWeight.Bold),
    )
}

/**
 * Reads store.phase during composition, so the view follows the phase as the store changes it.
 * Phases without a branch fall to else and render nothing.
 */
@Composable
private fun OrderProgress(store: PrintOrderStore) {
    // Binding phase here lets each branch smart-cast it and read its own fields, such as done,
    // total and message.
    when (val phase = store.phase) {
        is PrintOrderStore.Phase.Creating -> ProgressLine("Ustvarjam naročilo …")
        is PrintOrderStore.Phase.Uploading -> {
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(
                    text = "Nalagam slike … ${phase.done}/${phase.total}",
                    color = PrintTheme.inkSoft,
                    style = MaterialTheme.typography.bodySmall,
                )
                // With done 2 and total 5 the bar is at 0.4 and the label reads 2/5.
                LinearProgressIndicator(
                    // Guard against a zero total so the progress never divides by zero
                    progress = { phase.done.toFloat() / maxOf(1, phase.total) },
                    modifier = Modifier.fillMaxWidth(),
                    color = PrintTheme.brand500,
                    trackColor = PrintTheme.cream200,
                )
            }
        }
        is PrintOrderStore.Phase.Submitting -> ProgressLine("Oddajam naročilo …")
        is PrintOrderStore.Phase.Failed -> {
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Text(
                    text = phase.message,
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall,
                )
                // Fixed second line stating that images already uploaded are kept, and that
                // pressing Naroči resumes the order.
                Text(
                    text = "Že naložene slike so shranjene — pritisnite Naroči za nadaljevanje.",
                    color = PrintTheme.muted,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
        }
        else -> Unit
    }
}

/**
 * Spinner and label row shared by the Creating and Submitting phases.
 */
@Composable
private fun ProgressLine(text: String) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        CircularProgressIndicator(
            modifier = Modifier.size(18.dp),
            color = PrintTheme.brand500,
            strokeWidth = 2.dp,
        )
        Text(text = text, color = PrintTheme.inkSoft, style = MaterialTheme.typography.bodyMedium)
    }
}

/*
 * Draws the bottom bar of the print order flow from the state in PrintOrderStore. The step passed
 * in decides which parts appear, and the store supplies the totals, the pricing currency and the
 * busy flag. The back and submit actions are handed in by the caller.
 */
// Bottom bar of the order flow: a totals line (hidden on the summary step), the back button and the submit button.
@Composable
private fun BottomBar(store: PrintOrderStore, step: OrderStep, submitEnabled: Boolean, onBack: () -> Unit, onSubmit: () -> Unit) {
    Column(Modifier.fillMaxWidth()) {
        // This one-dp cream200 strip draws a divider between the bar and the content above it.
        Box(Modifier.fillMaxWidth().height(1.dp).background(PrintTheme.cream200))
        Column(
            Modifier.fillMaxWidth().background(PrintTheme.cream100).padding(horizontal = 18.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // Totals is read once into a local, so the null check below and both texts use the
            // same value.
            val totals = store.totals
            // The totals row shows only off the summary step and once totals exist, so with null
            // totals on PHOTOS only the buttons appear.
            if (step != OrderStep.SUMMARY && totals != null) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("${totals.printCount} odtisov", color = PrintTheme.muted, style = MaterialTheme.typography.bodySmall)
                    Spacer(Modifier.weight(1f))
                    // This falls back to "EUR" whenever pricing, or its currency, is null.
                    val currency = store.pricing?.currency ?: "EUR"
                    Text("Skupaj ${PrintFormat.money(totals.totalCents, currency)}", color = PrintTheme.ink, style = PrintTheme.display(16, FontWeight.SemiBold))
                }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
                // Back is hidden on the first step, PHOTOS, and disabled while the store is busy.
                if (step != OrderStep.PHOTOS) {
                    PLSecondaryButton("Nazaj", onClick = onBack, enabled = !store.isBusy, modifier = Modifier.width(110.dp))
                }
                // The label switches to "Naroči" on SUMMARY. The weight makes the button fill the
                // width left beside the 110dp back button, or the whole row on PHOTOS.
                PrintSubmitButton(
                    label = if (step == OrderStep.SUMMARY) "Naroči" else "Naprej",
                    onClick = onSubmit,
                    enabled = submitEnabled,
                    busy = store.isBusy,
                    modifier = Modifier.weight(1f),
                )
            }
        }
    }
}

/*
 * Renders the confirmation screen for a placed print order. It reads the order for its number,
 * counts, total and customer email, and reads the store for an optional payment notice and whether
 * card payment is on. Payment state decides the middle of the screen: an unpaid, payable order
 * gets a pay button, and a paid one gets a badge. Both actions go back to the caller through the
 * two callbacks, so the screen changes no state itself.
 */
@Composable
private fun DoneView(
    store: PrintOrderStore,
    order: PrintOrder,
    onPay: () -> Unit,
    onNewOrder: () -> Unit,
) {
    // Vertical scroll keeps the bottom button reachable on short screens, because the column
    // stacks many fixed-size items.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(28.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        Box(modifier = Modifier.padding(top = 24.dp)) {
            PLSticker(text = "Hvala!", icon = Icons.Default.Favorite, rotation = -3f)
        }
        // The null content description marks the icon as decorative for accessibility services,
        // since the heading below carries the meaning.
        Icon(
            Icons.Default.Verified,
            null,
            modifier = Modifier.size(64.dp),
            tint = PrintTheme.brand500,
        )
        Text(
            "Naročilo ${order.numberLabel} je oddano",
            style = PrintTheme.display(26),
            color = PrintTheme.ink,
            textAlign = TextAlign.Center,
        )
        // This summary and the pay button format the same totalCents and currency, so the shown
        // total always matches the pay label.
        Text(
            "${order.photoCount} slik, ${order.printCount} odtisov · ${PrintFormat.money(order.totalCents, order.currency)}",
            style = PrintTheme.display(16, FontWeight.SemiBold),
            color = PrintTheme.inkSoft,
            textAlign = TextAlign.Center,
        )
        // The notice appears only when the store has one. Its colour follows payment state: brand
        // tone while paidAt is null, green once it is set.
        store.paymentNotice?.let { notice ->
            Text(
                notice,
                style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.Medium),
                color = if (order.paidAt == null) PrintTheme.brand700 else PrintFormat.green,
                textAlign = TextAlign.Center,
            )
        }
        // All three conditions must hold for the pay button to appear. An unpaid order that is
        // cancelled, or whose card payment is disabled, fails this test and also misses the paid
        // branch, so it shows nothing here.
        if (order.paidAt == null && store.cardPaymentEnabled && order.status != PrintOrderStatus.CANCELLED) {
            PLPrimaryButton(
                "Plačaj ${PrintFormat.money(order.totalCents, order.currency)}",
                onPay,
                icon = Icons.Default.CreditCard,
            )
            Text(
                "Kartica ali Google Pay, varno prek Stripa.",
                style = MaterialTheme.typography.labelSmall,
                color = PrintTheme.muted,
            )
        } else if (order.paidAt != null) {
            // Reached whenever paidAt is non-null, whatever the status or card setting.
            PLSticker(
                "Plačano",
                Icons.Default.Check,
                backgroundColor = PrintFormat.greenFill,
                contentColor = PrintFormat.green,
                rotation = 2f,
            )
        }
        Text(
            "Stanje naročila spremljate v zavihku Moja naročila. Potrdilo pošljemo tudi na ${order.customer.email}.",
            style = MaterialTheme.typography.bodyMedium,
            color = PrintTheme.muted,
            textAlign = TextAlign.Center,
        )
        // This top padding adds to the column's 16 dp spacing, setting the new-order action apart
        // from the text above.
        Box(modifier = Modifier.padding(top = 8.dp)) {
            PLSecondaryButton("Novo naročilo", onNewOrder)
        }
    }
}
