// Stand-in for the real backend (it can't be had here): the in-memory state every endpoint reads and
// changes. Editable records are JsonObjects in Tables; the generated sales history is typed.
package uk.belrira.stubs

import java.time.Duration
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.util.UUID
import kotlinx.serialization.json.JsonObject

/** Records of one kind by id, in insertion order; new ids are "<prefix>-<n>". */
class Table(private val prefix: String) {
    private val rows = LinkedHashMap<String, JsonObject>()
    private var next = 1

    fun add(fields: JsonObject): JsonObject {
        val id = fields.str("id") ?: "$prefix-${next++}"
        val row = JsonObject(linkedMapOf<String, kotlinx.serialization.json.JsonElement>("id" to toJson(id)).apply { putAll(fields) })
        rows[id] = row
        return row
    }

    operator fun get(id: String?): JsonObject? = id?.let { rows[it] }

    /** The record, or 404 "[what] ne obstaja.". */
    fun need(id: String, what: String): JsonObject = rows[id] ?: throw HttpError(404, "$what ne obstaja.")

    fun update(id: String, change: (JsonObject) -> JsonObject): JsonObject {
        val row = change(rows.getValue(id))
        rows[id] = row
        return row
    }

    fun remove(id: String): JsonObject? = rows.remove(id)

    fun all(): List<JsonObject> = rows.values.toList()
}

/** One card or coin payment (or a refund row) at a booth. */
data class Tx(
    val id: String,
    val locationId: String,
    val computerId: String,
    val sessionId: String?,
    val paymentMethod: String,
    val status: String,
    val amountCents: Int,
    val currency: String,
    val copies: Int,
    val createdAt: Instant,
)

/** One customer session at a booth; [transactionId] is set when it ended in a purchase. */
data class BoothSession(
    val id: String,
    val locationId: String,
    val startedAt: Instant,
    val endedAt: Instant,
    val lang: String,
    val photoCount: Int,
    val retakes: Int,
    val transactionId: String?,
    val copies: Int?,
    val amountCents: Int?,
)

class StoredFile(val id: String, val fileName: String, val contentType: String, val bytes: ByteArray)

class StubStore(
    /** How long an access token lives; a shorter one lets tests see the 401 -> refresh path. */
    var accessTokenTtl: Duration = Duration.ofMinutes(15),
) {
    val tenantId = "tenant-1"
    val zone: ZoneId = ZoneId.of("Europe/Ljubljana")

    val users = Table("user")
    val locations = Table("loc")
    val boxes = Table("box")
    val computers = Table("pc")
    val programs = Table("prog")
    val printers = Table("printer-report")
    val boothCameras = Table("cam")
    val surveillanceCameras = Table("scam")
    val shellyDevices = Table("shelly")
    val coinAcceptors = Table("coin")
    val mediaPacks = Table("mp")
    val kioskFlows = Table("flow")
    val kioskFlowRevisions = Table("flowrev")
    val flowApplyStatuses = Table("apply")
    val contracts = Table("contract")
    val priceChanges = Table("price")
    val notifications = Table("notif")
    val placements = Table("plc")
    val placementFiles = Table("plcfile")
    val teamDays = Table("team")
    val printOrders = Table("order")
    val chatConversations = Table("conv")
    val chatMessages = Table("msg")
    val assistantConversations = Table("asst")
    val assistantMessages = Table("amsg")
    val suggestions = Table("sug")
    val suggestionComments = Table("sugc")

    /** locationId -> Wi-Fi rows, locationId -> manual placement section, locationId -> assigned flow. */
    val wifi = mutableMapOf<String, List<JsonObject>>()
    val locationSections = linkedMapOf<String, String>()
    val locationFlows = mutableMapOf<String, JsonObject>()

    val transactions = mutableListOf<Tx>()
    val sessions = mutableListOf<BoothSession>()

    var printPricing: JsonObject = JsonObject(emptyMap())

    // Accounts: passwords kept apart from the user records so they never go out.
    val passwords = mutableMapOf<String, String>()
    private class AccessToken(val userId: String, val expiresAt: Instant)
    private val accessTokens = mutableMapOf<String, AccessToken>()
    private val refreshTokens = mutableMapOf<String, String>()
    /** Password-reset token -> (userId, expiry). */
    val resetTokens = mutableMapOf<String, Pair<String, Instant>>()
    /** userId -> time of the last authenticated request ("online" in chat). */
    val lastSeen = mutableMapOf<String, Instant>()

    val files = mutableMapOf<String, StoredFile>()

    /** Where [emit] sends events; the Socket.IO side (StubRealtime) sets it when it starts. */
    internal var realtimeSink: (String, JsonObject) -> Unit = { _, _ -> }

    init {
        seed()
    }

    fun now(): Instant = Instant.now()
    fun today(): LocalDate = LocalDate.now(zone)
    fun day(instant: Instant): LocalDate = instant.atZone(zone).toLocalDate()
    fun startOf(day: LocalDate): Instant = day.atStartOfDay(zone).toInstant()
    fun uuid(): String = UUID.randomUUID().toString()

    // -- sessions and tokens

    /** Issues a new access/refresh pair for [userId]. */
    fun issueTokens(userId: String): Pair<String, String> {
        val access = "at_" + uuid().replace("-", "")
        val refresh = "rt_" + uuid().replace("-", "")
        accessTokens[access] = AccessToken(userId, now().plus(accessTokenTtl))
        refreshTokens[refresh] = userId
        return access to refresh
    }

    fun userForAccessToken(token: String?): JsonObject? {
        val entry = accessTokens[token ?: return null] ?: return null
        if (entry.expiresAt <= now()) {
            accessTokens.remove(token)
            return null
        }
        val user = users[entry.userId] ?: return null
        lastSeen[entry.userId] = now()
        return user
    }

    /** Rotates a refresh token: the old one stops working. Null when it is unknown. */
    fun rotateRefreshToken(refresh: String): Pair<String, Pair<String, String>>? {
        val userId = refreshTokens.remove(refresh) ?: return null
        if (users[userId] == null) return null
        return userId to issueTokens(userId)
    }

    fun revokeRefreshToken(refresh: String?) {
        refresh?.let { refreshTokens.remove(it) }
    }

    fun revokeAccessToken(access: String?) {
        access?.let { accessTokens.remove(it) }
    }

    /** Ends every session of a user (account deleted, password changed). */
    fun revokeUser(userId: String) {
        accessTokens.values.removeAll { it.userId == userId }
        refreshTokens.values.removeAll { it == userId }
    }

    /** Lets every access token expire now, so the next call gets 401 and refreshes. */
    fun expireAccessTokens() {
        accessTokens.replaceAll { _, t -> AccessToken(t.userId, now().minusSeconds(1)) }
    }

    /** Pushes a Socket.IO [event] with [payload] to every app connected for this tenant. */
    fun emit(event: String, payload: JsonObject) = realtimeSink(event, payload)

    // -- files

    fun saveFile(fileName: String, contentType: String, bytes: ByteArray): StoredFile =
        StoredFile("file-" + uuid(), fileName, contentType, bytes).also { files[it.id] = it }

    fun fileUrl(base: String, fileId: String) = "$base/files/$fileId"

    // -- names used by many renderers

    fun userName(id: String?): String? = users[id]?.str("name")
    fun locationName(id: String?): String? = locations[id]?.str("name")

    /** The box standing at a location, if any. */
    fun boxAt(locationId: String?): JsonObject? = locationId?.let { id -> boxes.all().firstOrNull { it.str("locationId") == id } }

    fun computerOfBox(boxId: String?): JsonObject? = boxId?.let { id -> computers.all().firstOrNull { it.str("physicalBoxId") == id } }

    fun userJson(user: JsonObject): JsonObject =
        user.with("tenantId" to tenantId, "locationName" to locationName(user.str("locationId")))

    /** EUR rate: 1 EUR = this many units of [currency]. */
    fun ratePerEur(currency: String): Double = when (currency.uppercase()) {
        "RSD" -> 117.2
        "BAM" -> 1.95583
        else -> 1.0
    }

    fun eurCents(cents: Long, currency: String): Long = Math.round(cents / ratePerEur(currency))
}
