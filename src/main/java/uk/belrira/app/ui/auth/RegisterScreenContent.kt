/*
 * Lays out the registration body. The padding it is invoked with goes on an outer box, decorative
 * dots fill that box, laid over the vibrant gradient, and a vertically scrolling column holds a
 * rounded card with the form. Every state holder and callback is received as a parameter and forwarded
 * unchanged to RegisterCardContent, so writes made there reach the caller's MutableState objects
 * directly.
 */
package uk.belrira.app.ui.auth

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import uk.belrira.app.core.auth.AuthService
import uk.belrira.app.core.contract.RegisterLocationOption
import uk.belrira.app.core.ui.PLCard
import uk.belrira.app.core.ui.PLDots
import uk.belrira.app.core.ui.PLPrimaryButton
import uk.belrira.app.core.ui.PLSticker
import uk.belrira.app.core.ui.PrintTheme
import uk.belrira.app.core.ui.PrintVibrantGradientBrush
import uk.belrira.app.core.ui.StatusColors
import uk.belrira.app.ui.print.PLWordmark
import uk.belrira.app.ui.print.PrintField
import uk.belrira.app.ui.print.PrintInput
import uk.belrira.app.ui.print.PrintSubmitButton

// ABOUTME: Composable content body for registration screen.
// ABOUTME: Renders decorative dots background and the auth card.
@Composable
internal fun RegisterScreenContent(
    padding: PaddingValues,
    onBack: () -> Unit,
    auth: AuthService,
    scope: CoroutineScope,
    successMessage: MutableState<String?>,
    firstName: MutableState<String>,
    lastName: MutableState<String>,
    email: MutableState<String>,
    password: MutableState<String>,
    phone: MutableState<String>,
    street: MutableState<String>,
    houseNumber: MutableState<String>,
    zipCode: MutableState<String>,
    city: MutableState<String>,
    country: MutableState<String>,
    locationId: MutableState<String?>,
    done: MutableState<Boolean>,
    canSubmit: Boolean,
    locationQuery: MutableState<String>,
    suggestions: List<RegisterLocationOption>,
    locationFocused: MutableState<Boolean>,
    locationsOpen: MutableState<Boolean>,
    focusManager: FocusManager,
) {
    // The incoming padding is applied after fillMaxSize, so the box takes the available space
    // while its children start inside the insets passed by the caller.
    Box(modifier = Modifier.fillMaxSize().padding(padding).background(PrintVibrantGradientBrush())) {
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
            PLCard {
                // canSubmit and suggestions are plain values of this composition; the other
                // arguments are state holders that are read live.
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

/*
 * Renders a registration card that shows either a sign-up form or, once registration succeeds, a
 * confirmation with a way back to login. Every field value lives in a MutableState handed in by
 * the caller, so the caller owns the state and this function only reads and writes it. Keystrokes
 * write straight into those states, and the location type-ahead works through locationQuery,
 * locationId, locationsOpen and locationFocused together. Submitting launches a coroutine on the
 * given scope that calls registerAccount with the current values, and on success stores the
 * returned message and sets done. canSubmit and suggestions are plain values passed in by the
 * caller on each composition.
 */
// Content of the registration card: the form, or the confirmation once registered.
/**
 * Draws the whole card body on each recomposition, branching on done.value, so flipping that
 * state swaps the form for the confirmation without any other call.
 */
@Composable
internal fun RegisterCardContent(
    onBack: () -> Unit,
    auth: AuthService,
    scope: CoroutineScope,
    successMessage: MutableState<String?>,
    firstName: MutableState<String>,
    lastName: MutableState<String>,
    email: MutableState<String>,
    password: MutableState<String>,
    phone: MutableState<String>,
    street: MutableState<String>,
    houseNumber: MutableState<String>,
    zipCode: MutableState<String>,
    city: MutableState<String>,
    country: MutableState<String>,
    locationId: MutableState<String?>,
    done: MutableState<Boolean>,
    canSubmit: Boolean,
    locationQuery: MutableState<String>,
    suggestions: List<RegisterLocationOption>,
    locationFocused: MutableState<Boolean>,
    locationsOpen: MutableState<Boolean>,
    focusManager: FocusManager,
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(14.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The header block (wordmark, sticker, title and subtitle) sits outside the done
        // branch, so it stays visible in both the form and the confirmation.
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.Start
        ) {
            PLWordmark(36.dp, 22)
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                PLSticker(text = "Registracija", icon = Icons.Default.PersonAdd)
            }
            Text(
                "Ustvarite račun",
                style = PrintTheme.display(26),
                color = PrintTheme.ink
            )
            Text(
                "Za ekipo Belrira; račun potrdi administrator. Stranke tiska račun dobijo kar ob prvem naročilu.",
                style = MaterialTheme.typography.bodyMedium,
                color = PrintTheme.muted
            )
        }

        // done is set only by a successful submit in this class; while it is false the form is
        // shown and its field states keep whatever the user typed.
        if (done.value) {
            Icon(
                imageVector = Icons.Default.CheckCircle,
                contentDescription = null,
                modifier = Modifier.size(40.dp),
                tint = StatusColors.green
            )
            // Prefers the message returned by the server; when successMessage is null the
            // built-in pending-approval text is shown instead.
            Text(
                text = successMessage.value ?: "Racun je ustvarjen in caka na potrditev administratorja. Ko bo potrjen, se boste lahko prijavili.",
                style = MaterialTheme.typography.bodyMedium,
                color = PrintTheme.muted,
                textAlign = TextAlign.Center
            )
            // Leaves through the same onBack callback as the text button at the bottom of the
            // form.
            PLPrimaryButton(text = "Nazaj na prijavo", onClick = onBack)
        } else {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(10.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // Each field writes the raw text into its state on every keystroke, with no
                // trimming or validation here; any check happens wherever canSubmit is
                // computed.
                PrintField(
                    label = "Ime",
                    value = firstName.value,
                    onValueChange = { firstName.value = it }
                )
                PrintField(
                    label = "Priimek",
                    value = lastName.value,
                    onValueChange = { lastName.value = it }
                )
                PrintField(
                    label = "E-pošta",
                    value = email.value,
                    onValueChange = { email.value = it },
                    keyboardType = KeyboardType.Email
                )
                // isPassword asks PrintField for a hidden-text field; the value is still kept
                // in plain form in the password state.
                PrintField(
                    label = "Geslo",
                    value = password.value,
                    onValueChange = { password.value = it },
                    isPassword = true
                )
                // Static hint text only; this composable does not measure the password length
                // itself, and enabling the button depends on the canSubmit value passed in.
                Text(
                    "Vsaj 8 znakov.",
                    style = MaterialTheme.typography.bodySmall,
                    color = PrintTheme.muted
                )
                PrintField(
                    label = "Telefonska številka",
                    value = phone.value,
                    onValueChange = { phone.value = it },
                    placeholder = "041 234 567",
                    keyboardType = KeyboardType.Phone
                )

                // The address is grouped under one label and laid out as three rows, with
                // narrow fixed-width inputs next to flexible ones.
                Column(
                    verticalArrangement = Arrangement.spacedBy(6.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        "Domači naslov",
                        style = PrintTheme.display(12, FontWeight.SemiBold),
                        color = PrintTheme.inkSoft
                    )
                    // Street + house number, then postal code + city, then country.
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // weight(1f) lets the street take whatever width is left beside the
                        // fixed 92.dp house-number input.
                        PrintInput(
                            value = street.value,
                            onValueChange = { street.value = it },
                            placeholder = "Ulica",
                            modifier = Modifier.weight(1f)
                        )
                        // Capitalization is turned off because house numbers such as "12a"
                        // usually carry a lowercase letter.
                        PrintInput(
                            value = houseNumber.value,
                            onValueChange = { houseNumber.value = it },
                            placeholder = "Hišna št.",
                            modifier = Modifier.width(92.dp),
                            capitalization = KeyboardCapitalization.None
                        )
                    }
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // A numeric keyboard is requested for the postal code, but any text
                        // typed is still stored unchanged.
                        PrintInput(
                            value = zipCode.value,
                            onValueChange = { zipCode.value = it },
                            placeholder = "Pošta",
                            modifier = Modifier.width(96.dp),
                            keyboardType = KeyboardType.Number
                        )
                        PrintInput(
                            value = city.value,
                            onValueChange = { city.value = it },
                            placeholder = "Kraj",
                            modifier = Modifier.weight(1f)
                        )
                    }
                    // Blank optional fields, country included, are sent as null.
                    PrintInput(
                        value = country.value,
                        onValueChange = { country.value = it },
                        placeholder = "Država"
                    )
                }

                // Location — optional, type-ahead over the suggestions. Picking one
                // binds its id; typing clears the selection.
                Column(
                    verticalArrangement = Arrangement.spacedBy(6.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        "Lokacija, s katero imate opravka",
                        style = PrintTheme.display(12, FontWeight.SemiBold),
                        color = PrintTheme.inkSoft
                    )
                    // Any edit drops the previously chosen id and reopens the panel, so a
                    // locationId is only ever the id of a row picked from the list, never free
                    // text.
                    PrintInput(
                        value = locationQuery.value,
                        onValueChange = { typed ->
                            locationQuery.value = typed
                            locationId.value = null
                            locationsOpen.value = true
                        },
                        placeholder = "Začnite tipkati ime lokacije …",
                        modifier = Modifier.onFocusChanged { locationFocused.value = it.isFocused },
                        capitalization = KeyboardCapitalization.None,
                        leadingIcon = { Icon(Icons.Default.Search, contentDescription = null, modifier = Modifier.size(16.dp), tint = PrintTheme.muted) },
                        trailingIcon = if (locationId.value != null) {
                            { Icon(Icons.Default.Check, contentDescription = null, modifier = Modifier.size(16.dp), tint = StatusColors.green) }
                        } else null
                    )
                    // Shown only while the field is focused, the panel is open,
                    // and some locations match.
                    if (locationsOpen.value && locationFocused.value && suggestions.isNotEmpty()) {
                        // The panel is drawn inline below the input rather than as a popup, so
                        // it pushes the helper text and the submit button down while it is
                        // open.
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .shadow(8.dp, RoundedCornerShape(8.dp))
                                .background(PrintTheme.card, RoundedCornerShape(8.dp))
                        ) {
                            // Renders the suggestions list exactly as given; filtering against
                            // locationQuery happens wherever that list is built.
                            suggestions.forEachIndexed { index, option ->
                                Row(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .clickable {
                                            // Picking a row binds its id first, then replaces
                                            // the query with the option's name so the field
                                            // shows what was chosen.
                                            locationId.value = option.id
                                            locationQuery.value = option.name
                                            // Closing the panel matters even though focus is
                                            // cleared next: if the field is focused again
                                            // without typing, the panel stays hidden until the
                                            // next edit reopens it.
                                            locationsOpen.value = false
                                            // Clearing focus hides the keyboard, and through
                                            // onFocusChanged sets locationFocused to false,
                                            // which also keeps the panel hidden.
                                            focusManager.clearFocus()
                                        }
                                        .padding(horizontal = 12.dp, vertical = 9.dp),
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    Text(
                                        text = option.name,
                                        style = MaterialTheme.typography.bodyLarge,
                                        color = PrintTheme.ink
                                    )
                                    // The weighted spacer pushes the check icon to the right
                                    // edge of the row.
                                    Spacer(Modifier.weight(1f))
                                    // Marks the row whose id matches the current selection;
                                    // this can only be seen if the panel is reopened while an
                                    // id is still bound.
                                    if (option.id == locationId.value) {
                                        Icon(
                                            imageVector = Icons.Default.Check,
                                            contentDescription = null,
                                            modifier = Modifier.size(18.dp),
                                            tint = PrintTheme.brand600
                                        )
                                    }
                                }
                                // Dividers go only between rows: with two suggestions, index 0
                                // is less than lastIndex 1 and gets a divider, while index 1
                                // does not.
                                if (index < suggestions.lastIndex) {
                                    HorizontalDivider()
                                }
                            }
                        }
                    }
                    // The helper text switches along with the trailing check, so both reflect
                    // whether locationId is set.
                    Text(
                        text = if (locationId.value != null) "Lokacija izbrana." else "Ni obvezno. Izberite iz seznama, ko se odpre.",
                        style = MaterialTheme.typography.bodySmall,
                        color = PrintTheme.muted
                    )
                }
            }

            // Read on each recomposition; when errorMessage is null nothing is drawn, and when
            // it holds text the message appears above the submit button.
            auth.errorMessage?.let { message ->
                Text(
                    text = message,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.error,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.fillMaxWidth()
                )
            }

            // The button is disabled while auth reports isLoading, which blocks repeated taps
            // once a request is in flight, and also whenever the caller's canSubmit is false.
            PrintSubmitButton(
                label = "Registracija",
                enabled = !auth.isLoading && canSubmit,
                busy = auth.isLoading,
                onClick = {
                    scope.launch {
                        // Sends the values as they are at the moment the coroutine runs,
                        // reading every state at that point rather than capturing them when
                        // the button was composed. Only success changes done; a failure leaves
                        // the form and every typed value in place for another try, with the
                        // account pending admin approval after success.
                        registerAccount(
                            auth, firstName, lastName, email, password, phone, street, houseNumber,
                            zipCode, city, country, locationId, successMessage, done,
                        )
                    }
                }
            )

            // Returns to login without submitting; the field states are not cleared here.
            TextButton(onClick = onBack, modifier = Modifier.fillMaxWidth()) {
                Text("← Prijava", color = StatusColors.yellow)
            }
        }
    }
}
