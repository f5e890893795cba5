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
