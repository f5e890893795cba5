/*
 * A share percent as form text: at most two decimals, no trailing zeros and a decimal comma, so
 * 12.5 gives "12,5" and 40.0 gives "40". The share parsers accept the comma.
 */
package uk.belrira.app.ui.placements

import java.math.BigDecimal
import java.math.RoundingMode

internal fun percentPlain(value: Double): String =
    BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString().replace(".", ",")
