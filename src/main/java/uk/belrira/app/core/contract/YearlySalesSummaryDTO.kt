package uk.belrira.app.core.contract

import kotlinx.serialization.Serializable

/**
 * Годовая сводка продаж: строки, список стран и ставки.
 */
@Serializable
data class YearlySalesSummaryDTO(
    val rows: List<YearlySalesRowDTO>,
    val countries: List<String>,
    /** Ставки; если в данных нет, то пустой список. */
    val rates: List<MasterSalesRateInfoDTO> = emptyList(),
)
