/*
 * Bundles one location's sales, session, printer, payment and recent-photo summaries with a
 * generation time into one serializable payload.
 */
package uk.belrira.app.core.contract

import kotlinx.serialization.Serializable

/**
 * The lists fall back to empty when absent while decoding, but sales, sessions and generatedAt
 * have no default and must be present.
 */
@Serializable
data class LocationOverviewDTO(
    val sales: SalesSummaryDTO,
    val sessions: BoothSessionSummaryDTO,
    val printers: List<PhotoPrinterReportDTO> = emptyList(),
    val transactions: List<PaymentTransactionDTO> = emptyList(),
    val photos: List<LocationRecentBoothPhotoDTO> = emptyList(),
    val generatedAt: String,
)
