/*
 * Supported printer family keys and the display label shown for each.
 */
package uk.belrira.app.core.contract

object PhotoPrinterFamilies {
    val all = listOf("dnp", "mitsubishi", "sinfonia")

    /**
     * Known families in the order of [all], each family's printers in report order, then the
     * printers of every other family in report order (the sort is stable).
     */
    fun ordered(printers: List<PhotoPrinterDeviceDTO>): List<PhotoPrinterDeviceDTO> =
        printers.sortedBy { all.indexOf(it.family).takeIf { i -> i >= 0 } ?: all.size }

    /**
     * Any key not matched here gets a generic label.
     */
    fun label(family: String): String = when (family) {
        "mitsubishi" -> "Mitsubishi CP-D90D"
        "dnp" -> "DNP DS-RX1"
        "sinfonia" -> "Sinfonia CHC-S2245"
        else -> "Foto tiskalnik"
    }
}
