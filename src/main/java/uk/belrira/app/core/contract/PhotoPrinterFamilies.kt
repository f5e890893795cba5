/*
 * Supported printer family keys and the display label shown for each.
 */
package uk.belrira.app.core.contract

object PhotoPrinterFamilies {
    val all = listOf("dnp", "mitsubishi", "sinfonia")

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
