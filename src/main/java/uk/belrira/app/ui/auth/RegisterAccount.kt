/*
 * Builds a registration request from the form's state holders, sends it through the auth service
 * (so it must run in a coroutine), and writes the outcome back into state: the returned message
 * goes to successMessage and a non-null message sets done.
 */
package uk.belrira.app.ui.auth

import androidx.compose.runtime.MutableState
import uk.belrira.app.core.auth.AuthService
import uk.belrira.app.core.contract.RegisterRequest

internal suspend fun registerAccount(
    auth: AuthService,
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
    successMessage: MutableState<String?>,
    done: MutableState<Boolean>,
) {
    val request =
        RegisterRequest(
            firstName = firstName.value.trim(),
            lastName = lastName.value.trim(),
            name = "${firstName.value.trim()} ${lastName.value.trim()}",
            email = email.value.trim(),
            password = password.value,
            phone = phone.value.nullIfEmpty(),
            street = street.value.nullIfEmpty(),
            houseNumber = houseNumber.value.nullIfEmpty(),
            zipCode = zipCode.value.nullIfEmpty(),
            city = city.value.nullIfEmpty(),
            country = country.value.nullIfEmpty(),
            preferredSetLocationId = locationId.value,
        )
    val message = auth.register(request)
    successMessage.value = message
    // A null result leaves done as it was rather than clearing it.
    if (successMessage.value != null) done.value = true
}
