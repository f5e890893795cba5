package uk.belrira.app.core.contract

import kotlinx.serialization.Serializable

/** FX rate info for a single currency used in the summary. */
@Serializable
data class MasterSalesRateInfoDTO(
    val currency: String,
    val ratePerEur: Double,   // foreign units per 1 EUR
    val stale: Boolean = false,
)
