/*
 * Serializable sales summary of per-country rows, a EUR total, and FX rates, which default to
 * empty when omitted.
 */
package uk.belrira.app.core.contract

import kotlinx.serialization.Serializable

@Serializable
data class MasterSalesSummaryDTO(
    val rows: List<MasterSalesCountryRowDTO>,
    val totalEur: MasterSalesEurTotalDTO,
    val rates: List<MasterSalesRateInfoDTO> = emptyList(),
)
