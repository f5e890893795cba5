package uk.belrira.app.core.contract

import kotlinx.serialization.Serializable

/** One country cell within a year row. eurCents is optional and defaults to null. */
@Serializable
data class YearlySalesCountryCellDTO(
    val country: String,
    val currency: String,
    val netAmountCents: Int,
    val eurCents: Int? = null,
)
