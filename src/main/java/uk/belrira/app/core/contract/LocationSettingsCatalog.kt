/*
 * Holds the fixed choice lists for location settings (countries, screen ratios, print routing
 * modes, languages) and the rules that turn free-typed settings input into stored values or
 * display labels. Lookups by id fall back to a default label instead of failing. The normalize
 * functions return null for input they reject, except normalizeLanguages, which falls back to a
 * default pair. Everything lives in one stateless object, so its functions can be called in any
 * order.
 */
package uk.belrira.app.core.contract

import java.util.Locale

object LocationSettingsCatalog {

    /**
     * Holds the accusative form of the country name for use inside sentences, and the currency
     * code that priceSymbol maps to a symbol.
     */
    data class Country(val code: String, val label: String, val accusative: String, val currency: String)
    data class Option(val id: String, val label: String)

    val countries: List<Country> = listOf(
        Country("SL", "Slovenija", "Slovenijo", "EUR"),
        Country("HR", "Hrvaška", "Hrvaško", "EUR"),
        Country("RS", "Srbija", "Srbijo", "RSD"),
        Country("BA", "Bosna in Hercegovina", "Bosno in Hercegovino", "BAM"),
    )

    /**
     * Matching ignores surrounding spaces and case, so " hr" finds HR; an unknown code gives null.
     */
    fun country(code: String): Country? {
        val norm = code.trim().uppercase()
        return countries.firstOrNull { it.code == norm }
    }

    /**
     * An unknown country gives a null currency, so it gets the euro sign, the same as SL and HR.
     */
    fun priceSymbol(country: String): String = when (country(country)?.currency) {
        "RSD" -> "din."
        "BAM" -> "KM"
        else -> "€"
    }

    /** Cena slike v lokalnem zapisu ("2,50" / "2.5"). Vrne null, če ni veljavno število v dovoljenem obsegu. */
    fun normalizePhotoPrice(raw: String): String? {
        var s = raw.trim()
        if (s.isEmpty()) return null
        // Whichever of comma or dot comes last is taken as the decimal separator. For example,
        // "1.234,50" becomes "1234.50" and "1,234.5" becomes "1234.5".
        val lastComma = s.lastIndexOf(',')
        val lastDot = s.lastIndexOf('.')
        s = when {
            lastComma >= 0 && lastDot >= 0 ->
                // zadnji ločilo je decimalno, drugo tisočice
                if (lastComma > lastDot) s.replace(".", "").replace(",", ".")
                else s.replace(",", "")
            // A single kind of separator that is a comma is read as a decimal comma, so "2,5"
            // becomes "2.5".
            lastComma >= 0 -> s.replace(",", ".")
            else -> s
        }
        val value = s.toDoubleOrNull() ?: return null
        if (!value.isFinite() || value < 0 || value > 99999) return null
        // Whole values are written with no decimals, so "2,00" becomes "2". Other values are
        // rounded to two decimals and lose trailing zeros. For example, 2.5 becomes "2.50", then
        // "2.5", then "2,5", and 3.999 rounds to "4.00", is trimmed to "4", and is returned as
        // "4".
        return if (value == kotlin.math.floor(value)) value.toLong().toString()
        else String.format(Locale.US, "%.2f", value)
            .trimEnd('0').trimEnd('.').replace(".", ",")
    }

    val screenRatios: List<Option> = listOf(
        Option("1080x1920", "Pokončno 1080×1920"),
        Option("768x1366", "Pokončno 768×1366"),
        Option("1920x1080", "Ležeče 1920×1080"),
    )

    /**
     * An unknown id is shown as it stands, and an empty id is shown as a dash.
     */
    fun screenRatioLabel(id: String): String =
        screenRatios.firstOrNull { it.id == id }?.label ?: id.ifEmpty { "—" }

    val printRoutingModes: List<Option> = listOf(
        Option("drain-first", "Najprej izprazni enega"),
        Option("balance", "Uravnoteženo"),
        Option("alternate", "Izmenično po sejah"),
    )

    /**
     * An unknown id shows the label of the first mode, so the order of this list sets the default.
     */
    fun printRoutingLabel(id: String): String =
        printRoutingModes.firstOrNull { it.id == id }?.label ?: printRoutingModes[0].label

    const val defaultScreenRatio = "1080x1920"
    const val defaultMaxPrints = 50

    fun normalizeMaxPrints(raw: String): Int? {
        val value = raw.trim().replace(",", ".").toDoubleOrNull() ?: return null
        if (!value.isFinite()) return null
        // Fractions are cut off, not rounded, so "12,9" gives 12 and "0,5" gives 0, which falls
        // outside 1..999 and returns null.
        val n = value.toLong().toInt()
        return if (n in 1..999) n else null
    }

    // -- jeziki: kode ISO 639-1, oznake v slovenščini.

    data class Language(val code: String, val label: String, val country: String)

    val languages: List<Language> = listOf(
        Language("sl", "Slovenščina",   "Slovenija"),
        Language("en", "Angleščina",    "Velika Britanija"),
        Language("hu", "Madžarščina",   "Madžarska"),
        Language("de", "Nemščina",      "Nemčija"),
        Language("hr", "Hrvaščina",     "Hrvaška"),
        Language("it", "Italijanščina", "Italija"),
        Language("fr", "Francoščina",   "Francija"),
        Language("es", "Španščina",     "Španija"),
        Language("pt", "Portugalščina", "Portugalska"),
        Language("nl", "Nizozemščina",  "Nizozemska"),
        Language("pl", "Poljščina",     "Poljska"),
        Language("cs", "Češčina",       "Češka"),
        Language("sk", "Slovaščina",    "Slovaška"),
        Language("uk", "Ukrajinščina",  "Ukrajina"),
        Language("ru", "Ruščina",       "Rusija"),
        Language("sr", "Srbščina",      "Srbija"),
        Language("bs", "Bošnjaščina",   "Bosna in Hercegovina"),
        Language("mk", "Makedonščina",  "Severna Makedonija"),
        Language("sq", "Albanščina",    "Albanija"),
        Language("el", "Grščina",       "Grčija"),
        Language("tr", "Turščina",      "Turčija"),
        Language("ro", "Romunščina",    "Romunija"),
        Language("bg", "Bolgarščina",   "Bolgarija"),
        Language("da", "Danščina",      "Danska"),
        Language("sv", "Švedščina",     "Švedska"),
        Language("no", "Norveščina",    "Norveška"),
        Language("fi", "Finščina",      "Finska"),
        Language("et", "Estonski jezik","Estonija"),
        Language("lv", "Latvijski jezik","Latvija"),
        Language("lt", "Litovski jezik","Litva"),
        Language("ja", "Japonščina",    "Japonska"),
        Language("ko", "Korejščina",    "Južna Koreja"),
        Language("zh", "Kitajščina",    "Kitajska"),
        Language("ar", "Arabščina",     "Saudova Arabija"),
        Language("he", "Hebrejščina",   "Izrael"),
        Language("hi", "Hindijščina",   "Indija"),
    )

    val defaultLanguages: List<String> = listOf("sl", "en")

    fun languageLabel(code: String): String {
        val norm = code.trim().lowercase()
        // An unknown code is shown uppercased, so "xx" gives "XX".
        return languages.firstOrNull { it.code == norm }?.label ?: norm.uppercase()
    }

    /** Normalizira kode in odstrani podvojene, vrstni red ohrani; če ne ostane nobena → privzeti par. */
    fun normalizeLanguages(codes: List<String>?): List<String> {
        val seen = LinkedHashSet<String>()
        val out = mutableListOf<String>()
        // A null list is treated as empty, so it returns the default pair.
        for (raw in codes.orEmpty()) {
            val code = raw.trim().lowercase()
            // Only codes of 2 to 10 letters are kept, so "en-GB" is dropped because of the hyphen.
            // Codes do not have to appear in the languages list.
            if (code.length !in 2..10) continue
            if (!code.all { it.isLetter() }) continue
            // Order follows the first time a code appears, so ["EN", " en", "sl"] gives ["en",
            // "sl"].
            if (seen.add(code)) out.add(code)
        }
        return out.ifEmpty { defaultLanguages }
    }

    // -- fiskalizacija: dobavitelj in polja se razlikujejo po državah --

    data class FiscalFields(
        val provider: String,
        val credentialLabel: String,
        val credentialPlaceholder: String,
        val testMode: Boolean,
        val deviceId: Boolean,
        val itemId: Boolean,
        val ioaNumber: Boolean,
        val qrText: Boolean,
    )

    /**
     * The country is compared after trimming and uppercasing. RS and BA have their own field sets,
     * and every other code, including unknown ones, gets the last set.
     */
    fun fiscalFields(country: String): FiscalFields = when (country.trim().uppercase()) {
        // Srbija: eSIR — namesto API ključa naslov naprave
        "RS" -> FiscalFields(
            "esir", "Naslov eSIR naprave", "npr. 192.168.1.50",
            testMode = false, deviceId = false, itemId = true, ioaNumber = false, qrText = true,
        )
        // Bosna: eracunba
        "BA" -> FiscalFields(
            "eracunba", "API ključ (eracunba)", "npr. eyJhbGciOi…",
            testMode = false, deviceId = true, itemId = true, ioaNumber = false, qrText = false,
        )
        // Slovenija, Hrvaška in privzeto: sopkomati
        else -> FiscalFields(
            "sopkomati", "API ključ (sopkomati)", "npr. eyJhbGciOi…",
            testMode = true,
            deviceId = false,
            itemId = false,
            ioaNumber = country.trim().uppercase() == "SL", // samo Slovenija
            qrText = false,
        )
    }

    /** IOP iz serijke box-a ("1003.…" → 1003); null, če prvi del ni prazen niz samih števk. */
    fun ioaNumber(boxSerial: String?): String? {
        // A null serial becomes an empty string, and split always returns at least one element.
        // For example, "1003.7" gives "1003", while null, "" and "A1.2" give null.
        val sequence = (boxSerial ?: "").trim().split(".").firstOrNull().orEmpty()
        return sequence.takeIf { it.isNotEmpty() && it.all(Char::isDigit) }
    }

    /**
     * Whitespace-only input becomes null.
     */
    fun trimToNil(value: String): String? =
        value.trim().ifEmpty { null }
}
