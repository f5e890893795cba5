/*
 * Lays out the registration body. The padding it is invoked with goes on an outer box, decorative
 * dots fill that box behind everything, and a vertically scrolling column holds a rounded card
 * with the form. Every state holder and callback is received at construction and forwarded
 * unchanged to RegisterCardContent, so writes made there reach the caller's MutableState objects
 * directly.
 */
package uk.belrira.app.ui.auth

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import uk.belrira.app.core.auth.AuthService
import uk.belrira.app.core.contract.RegisterLocationOption
import uk.belrira.app.core.ui.PLCard
import uk.belrira.app.core.ui.PLDots

// ABOUTME: Composable content body for registration screen.
// ABOUTME: Renders decorative dots background and the auth card.
internal class RegisterScreenContent(
    private val onBack: () -> Unit,
    private val auth: AuthService,
    private val scope: CoroutineScope,
    private val successMessage: MutableState<String?>,
    private val firstName: MutableState<String>,
    private val lastName: MutableState<String>,
    private val email: MutableState<String>,
    private val password: MutableState<String>,
    private val phone: MutableState<String>,
    private val street: MutableState<String>,
    private val houseNumber: MutableState<String>,
    private val zipCode: MutableState<String>,
    private val city: MutableState<String>,
    private val country: MutableState<String>,
    private val locationId: MutableState<String?>,
    private val done: MutableState<Boolean>,
    private val canSubmit: Boolean,
    private val locationQuery: MutableState<String>,
    private val suggestions: List<RegisterLocationOption>,
    private val locationFocused: MutableState<Boolean>,
    private val locationsOpen: MutableState<Boolean>,
    private val focusManager: FocusManager,
) : @Composable (PaddingValues) -> Unit {
    @Composable
    override fun invoke(padding: PaddingValues) {
        // The incoming padding is applied after fillMaxSize, so the box takes the available space
        // while its children start inside the insets passed by the caller.
        Box(modifier = Modifier.fillMaxSize().padding(padding)) {
            // Emitted first, so it is drawn beneath the column; matchParentSize sizes it to the
            // box without letting it change the box's own measured size.
            PLDots(modifier = Modifier.matchParentSize())

            // Padding comes after verticalScroll, so the 20dp and 12dp margins belong to the
            // scrolled content and move with it instead of staying fixed at the viewport edges.
            Column(
                modifier =
                    Modifier
                        .fillMaxSize()
                        .verticalScroll(rememberScrollState())
                        .padding(horizontal = 20.dp, vertical = 12.dp),
            ) {
                PLCard(
                    rounded = 20.dp,
                ) {
                    // canSubmit and suggestions are plain values fixed when this object was built,
                    // so changes to them show only through a fresh instance; the other arguments
                    // are state holders that are read live.
                    RegisterCardContent(
                        onBack = onBack,
                        auth = auth,
                        scope = scope,
                        successMessage = successMessage,
                        firstName = firstName,
                        lastName = lastName,
                        email = email,
                        password = password,
                        phone = phone,
                        street = street,
                        houseNumber = houseNumber,
                        zipCode = zipCode,
                        city = city,
                        country = country,
                        locationId = locationId,
                        done = done,
                        canSubmit = canSubmit,
                        locationQuery = locationQuery,
                        suggestions = suggestions,
                        locationFocused = locationFocused,
                        locationsOpen = locationsOpen,
                        focusManager = focusManager,
                    )
                }
            }
        }
    }
}
