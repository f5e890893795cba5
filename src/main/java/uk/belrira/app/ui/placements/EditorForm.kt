/*
 * Holds the placement editor's state as Compose observable fields, so the UI recomposes whenever a
 * value changes. A full load from a PlacementDTO replaces every field, while a prefill overwrites
 * only the fields it carries and leaves the rest as they are. Share rows live in a snapshot list.
 * addShare copies the current name or arranger fields into a new row, so those fields should be
 * set before rows are added.
 */
package uk.belrira.app.ui.placements

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import java.util.Locale
import kotlin.math.roundToLong
import uk.belrira.app.core.contract.PlacementCatalog
import uk.belrira.app.core.contract.PlacementDTO
import uk.belrira.app.core.contract.PlacementDay

/// Pola formularza lokacji placement.
internal class EditorForm {
    var name by mutableStateOf("")
    var city by mutableStateOf("")
    var address by mutableStateOf("")
    var country by mutableStateOf("SL")
    var contactName by mutableStateOf("")
    var contactPhone by mutableStateOf("")
    var contactEmail by mutableStateOf("")
    /// Powiązanie z lokacją techniczną.
    var locationId by mutableStateOf("")
    /**
     * The default dates are computed from today's date once, when the form is constructed.
     */
    var dates by mutableStateOf(PlacementDay.defaultDates(PlacementDay.today()))
    var arrangedByUserId by mutableStateOf("")
    var arrangedByName by mutableStateOf("")
    /**
     * This is a val because the list itself is observable, and clearing or adding rows in place
     * triggers recomposition.
     */
    val shares = mutableStateListOf<ShareRowState>()
    var contractKind by mutableStateOf("none")
    var contractStatus by mutableStateOf("negotiating")
    var fixedMonthlyEur by mutableStateOf("")
    var contractNote by mutableStateOf("")
    var designName by mutableStateOf("")
    var boxId by mutableStateOf("")
    var status by mutableStateOf("planned")
    var notes by mutableStateOf("")

    fun fill(p: PlacementDTO) {
        name = p.name; city = p.city.orEmpty(); address = p.address.orEmpty(); country = p.country
        contactName = p.contactName.orEmpty(); contactPhone = p.contactPhone.orEmpty()
        contactEmail = p.contactEmail.orEmpty(); locationId = p.locationId.orEmpty()
        dates = p.dates
        arrangedByUserId = p.arrangedByUserId.orEmpty(); arrangedByName = p.arrangedByName.orEmpty()
        // The rows are cleared first so that loading the form again replaces the rows instead of
        // appending duplicates.
        shares.clear()
        shares.addAll(p.shareList.map { ShareRowState(it.kind, it.name, it.userId.orEmpty(), percentPlain(it.percent)) })
        contractKind = p.contractKind; contractStatus = p.contractStatus
        // Cents become comma-decimal text, so 12345 gives "123.45" and then "123,45". Null, zero
        // or negative amounts give an empty string. Locale.ROOT guarantees the dot that the
        // replace step expects.
        fixedMonthlyEur = p.fixedMonthlyEurCents?.takeIf { it > 0 }
            ?.let { String.format(Locale.ROOT, "%.2f", it / 100.0).replace(".", ",") } ?: ""
        contractNote = p.contractNote.orEmpty()
        designName = p.designName.orEmpty(); boxId = p.boxId.orEmpty()
        status = p.status; notes = p.notes.orEmpty()
    }

    /// Prefill (`PlacementPrefill`). Nie zeruje reszty formularza — nadpisuje
    /// tylko pola, które przenosi; nieznany kraj zastępuje domyślnym "SL".
    fun fill(prefill: PlacementPrefill?) {
        if (prefill == null) return
        name = prefill.name
        country = if (prefill.country in PlacementCatalog.countries) prefill.country else "SL"
        locationId = prefill.locationId.orEmpty()
        boxId = prefill.boxId.orEmpty()
        // The existing dates are kept when the prefill carries none.
        prefill.dates?.let { dates = it }
        status = prefill.status
        contractStatus = prefill.contractStatus
    }

    /// Dodaje udział; typ "location" wypełnia nazwą lokacji, a "arranger"
    /// nazwą i ID Zlecającego.
    fun addShare(kind: String) {
        // Names are copied when the row is added, so later edits to the location name or arranger
        // do not update existing rows.
        val pre = when (kind) { "arranger" -> arrangedByName; "location" -> name; else -> "" }
        val uid = if (kind == "arranger") arrangedByUserId else ""
        shares.add(ShareRowState(kind, pre, uid, ""))
    }

    /**
     * Each percent accepts a comma or a dot, and blank or unparseable text counts as 0. The total
     * is rounded to two decimals, so 33,333 + 33,333 = 66.666 becomes 66.67.
     */
    val sharesSum: Double
        get() = (shares.sumOf { it.percent.replace(",", ".").trim().toDoubleOrNull() ?: 0.0} * 100).roundToLong() / 100.0
}
