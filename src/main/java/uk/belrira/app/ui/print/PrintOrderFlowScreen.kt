/*
 * Drives a print order from picking photos through entering details to a summary, then hands off
 * to payment and a completion view. Everything reads and writes the shared PrintOrderStore, which
 * also holds the phase that decides whether the step wizard, a payment spinner or the done view is
 * shown. The current step index and the account fields live in saveable Compose state, so they
 * survive recreation. When the Next button is pressed, these state holders go to advance together
 * with the auth service and a remembered coroutine scope.
 */
package uk.belrira.app.ui.print

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import uk.belrira.app.LocalAppContainer
import uk.belrira.app.core.print.PrintOrderStore
import uk.belrira.app.core.ui.BelriraTopBar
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
                    val onDone: () -> Unit = { scope.launch { refreshPhase(store, phase) } }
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
                                    loggedIn = auth.isLoggedIn,
                                    errorMessage = auth.errorMessage,
                                    email = accountEmail,
                                    onEmailChange = { accountEmail = it },
                                    password = accountPassword,
                                    onPasswordChange = { accountPassword = it },
                                    phone = accountPhone,
                                    onPhoneChange = { accountPhone = it }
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
