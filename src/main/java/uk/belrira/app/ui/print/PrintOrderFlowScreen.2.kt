/*
 * Runs a print order through a wizard built on one PrintOrderStore that lives as long as this
 * composable stays in composition. The store's phase decides what the middle pane shows, and
 * AnimatedContent slides between phases in a direction taken from their progress values. Gallery
 * picks reach the store through a coroutine. The footer's submit and the error view's retry both
 * call the same routine, which passes the student's profile data to the store. A launched effect
 * attaches the context to the store once for each store instance.
 */
package uk.belrira.app.ui.print

import android.content.Intent
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddPhotoAlternate
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.core.net.toUri
import kotlin.math.max
import kotlinx.coroutines.launch
import uk.belrira.app.core.print.PrintOrderStore
import uk.belrira.app.core.ui.PLCard
import uk.belrira.app.core.ui.PrintTheme

/** Print-order wizard: photos, size, delivery and payment steps, then confirming and created. */
@Composable
fun PrintOrderFlowScreen(onBack: () -> Unit) {
    // remember keeps one store across recompositions, so photos and phase persist while the screen
    // is shown; leaving composition drops it and its state.
    val store = remember { PrintOrderStore() }
    val scope = rememberCoroutineScope()
    val ctx = LocalContext.current
    val student = LocalStudentSession.current

    // Keyed on the store, so attachContext runs once after the first composition and again only if
    // the store instance changes; it runs in an effect, not during the first composition itself.
    LaunchedEffect(store) {
        store.attachContext(ctx)
    }

    // GetMultipleContents hands back an empty list when the user cancels, and that case is
    // ignored; addFiles is a suspend call, so it runs in the composition's scope and is cancelled
    // if the screen leaves composition.
    val pickMedia = rememberLauncherForActivityResult(
        ActivityResultContracts.GetMultipleContents()
    ) { uris ->
        if (uris.isNotEmpty()) scope.launch { store.addFiles(uris) }
    }

    // Always calls submitCta before submit. With no profile, both studentDataId and knownPhoneE164
    // are passed as null. The payment callback refreshes the student session, so the profile read
    // further down, including the Created view's latest payment, can pick up new data.
    suspend fun submitIfValid() {
        store.submitCta()
        store.submit(
            studentDataId = student.profile?.studentDataId,
            knownPhoneE164 = student.profile?.phoneE164,
            paymentSucceededInApp = { student.refresh() },
        )
    }

    // The footer is always given isSubmitting = false; its submit launches the same routine that
    // the error view's retry uses.
    Scaffold(
        containerColor = PrintTheme.cream100,
        bottomBar = {
            FlowFooter(store, onBack, isSubmitting = false, onSubmit = {
                scope.launch { submitIfValid() }
            })
        }
    ) { pad ->
        Column(Modifier.fillMaxSize().padding(pad)) {
            FlowHeader(store, onBack)
            // weight(1f) gives the animated pane all the height left between the header and the
            // bottom bar.
            Box(Modifier.weight(1f).fillMaxWidth()) {
                // Direction comes from the two phases' progress values, with null counting as 0.
                // For example, a target of 0.5 and an initial value of 0.25 gives dir = 1, so both
                // screens slide left; going backwards slides right, and equal values count as
                // forward.
                AnimatedContent(
                    targetState = store.phase,
                    transitionSpec = {
                        val dir = if ((targetState.progress ?: 0f) >= (initialState.progress ?: 0f)) 1 else -1
                        slideIntoContainer(
                            if (dir > 0) AnimatedContentTransitionScope.SlideDirection.Left
                            else AnimatedContentTransitionScope.SlideDirection.Right,
                            tween(260)
                        ) + fadeIn(tween(200)) togetherWith
                            slideOutOfContainer(
                                if (dir > 0) AnimatedContentTransitionScope.SlideDirection.Left
                                else AnimatedContentTransitionScope.SlideDirection.Right,
                                tween(260)
                            ) + fadeOut(tween(200))
                    },
                    label = "printFlow"
                ) { phase ->
                    when (phase) {
                        is PrintOrderStore.Phase.WizardStep -> when (phase.step) {
                            PrintOrderStore.Step.PHOTOS ->
                                PhotosStep(store) { pickMedia.launch("image/*") }
                            PrintOrderStore.Step.SIZE -> SizeStep(store)
                            PrintOrderStore.Step.DELIVERY -> DeliveryStep(store)
                            // Editing photos from the payment step jumps straight back to the
                            // photos step through goToStep, with no intermediate steps.
                            PrintOrderStore.Step.PAYMENT -> PaymentStep(store, onEditPhotos = {
                                store.goToStep(PrintOrderStore.Step.PHOTOS)
                            })
                        }
                        // Confirming, Created and Error are non-wizard phases; Created and Error
                        // expose several callbacks that share targets, so some buttons behave
                        // identically.
                        PrintOrderStore.Phase.Confirming -> ConfirmingView()
                        // onDone and onScanAgain both call onBack, and onAnotherOrder and
                        // onNewOrderInApp both reset the store. lastPayment is the first entry of
                        // the profile's payments, or null. The store link uses
                        // FLAG_ACTIVITY_NEW_TASK so it can be started from a non-Activity context.
                        PrintOrderStore.Phase.Created -> CreatedView(
                            store = store,
                            onDone = onBack,
                            onAnotherOrder = { store.resetForAnotherOrder() },
                            onKeepPhotos = { store.beginPaymentAfterSaving() },
                            onRetryPayment = { store.openPaymentAfterSaved() },
                            lastPayment = student.profile?.payments?.firstOrNull(),
                            phoneE164 = student.profile?.phoneE164,
                            onOpenStore = {
                                ctx.startActivity(
                                    Intent(Intent.ACTION_VIEW, PrintTheme.STORE_URL.toUri())
                                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                )
                            },
                            onNewOrderInApp = {
                                store.resetForAnotherOrder()
                            },
                            onScanAgain = onBack,
                        )
                        is PrintOrderStore.Phase.Error -> ErrorView(
                            store = store,
                            message = phase.message,
                            onRetry = { scope.launch { submitIfValid() } },
                            onPaymentReturn = { student.refresh() },
                            onDone = onBack,
                            onStartNewOrderInApp = { store.resetForAnotherOrder() },
                        )
                        is PrintOrderStore.Phase.Importing ->
                            PhotosStep(store) { pickMedia.launch("image/*") }
                    }
                }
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

/**
 * Maps a phase to a step index. Wizard steps use their own index, importing counts as 0, and
 * Confirming, Created and Error all share 4.
 */
private fun PrintOrderStore.Phase.progressIndex(): Int = when (this) {
    is PrintOrderStore.Phase.WizardStep -> step.index + 0
    PrintOrderStore.Phase.Confirming,
    PrintOrderStore.Phase.Created,
    is PrintOrderStore.Phase.Error -> 4
    is PrintOrderStore.Phase.Importing -> 0
}
