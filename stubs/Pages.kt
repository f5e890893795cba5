// Stand-in for the real backend (it can't be had here): what it serves outside /api/v1 — stored files
// (contracts, placement files, print photos), generated booth photos (tiny PNGs), the card checkout
// page (no payment is taken) and the password-reset page.
package uk.belrira.stubs

import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.util.zip.CRC32
import java.util.zip.DeflaterOutputStream

/** A small RGB PNG with a diagonal gradient whose colours come from [seed]. */
fun tinyPng(width: Int, height: Int, seed: Int): ByteArray {
    val raw = ByteArrayOutputStream()
    val r0 = (seed and 0xFF)
    val g0 = (seed shr 8 and 0xFF)
    val b0 = (seed shr 16 and 0xFF)
    for (y in 0 until height) {
        raw.write(0) // filter: none
        for (x in 0 until width) {
            val t = (x + y) * 255 / (width + height)
            raw.write((r0 + t) and 0xFF); raw.write((g0 + t / 2) and 0xFF); raw.write((b0 + 255 - t) and 0xFF)
        }
    }
    val compressed = ByteArrayOutputStream().also { out -> DeflaterOutputStream(out).use { it.write(raw.toByteArray()) } }.toByteArray()
    val png = ByteArrayOutputStream()
    val data = DataOutputStream(png)
    data.write(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 13, 10, 26, 10))
    fun chunk(type: String, body: ByteArray) {
        data.writeInt(body.size)
        val typeBytes = type.toByteArray(Charsets.US_ASCII)
        data.write(typeBytes)
        data.write(body)
        data.writeInt(CRC32().apply { update(typeBytes); update(body) }.value.toInt())
    }
    val header = ByteArrayOutputStream().also { DataOutputStream(it).apply { writeInt(width); writeInt(height); write(byteArrayOf(8, 2, 0, 0, 0)) } }
    chunk("IHDR", header.toByteArray())
    chunk("IDAT", compressed)
    chunk("IEND", ByteArray(0))
    return png.toByteArray()
}

private fun escape(text: String) = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")

private fun page(title: String, body: String) = StubResponse.html(
    "<!doctype html><html lang=\"sl\"><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">" +
        "<title>${escape(title)}</title></head><body style=\"font-family:sans-serif;max-width:32em;margin:2em auto\">" +
        "<h1>${escape(title)}</h1>$body</body></html>",
)

internal fun pageRoutes(pages: Router, store: StubStore) {
    pages.get("") { _ ->
        page("Belrira – nadomestni strežnik", "<p>Nadomestek pravega strežnika za razvoj in teste. API: <code>/api/v1/…</code></p>")
    }

    pages.get("files/{id}") { req ->
        val file = store.files[req.param("id")] ?: throw HttpError(404, "Datoteka ne obstaja.")
        StubResponse.bytes(file.contentType, file.bytes)
    }

    pages.get("photos/{name}") { req ->
        val size = if (req.query["size"] == "thumb") 32 to 48 else 120 to 180
        StubResponse.bytes("image/png", tinyPng(size.first, size.second, req.param("name").hashCode()))
    }

    // Card checkout: the stand-in takes no payment; the link leads back to the app as a cancelled payment.
    pages.get("checkout/{sessionId}") { req ->
        val order = store.printOrders.all().firstOrNull { it.str("checkoutSessionId") == req.param("sessionId") }
            ?: throw HttpError(404, "Seja plačila ne obstaja.")
        page("Plačilo naročila ${order.str("numberLabel")}",
            "<p>Znesek: ${"%.2f".format(order.int("totalCents")!! / 100.0)} ${escape(order.str("currency").orEmpty())}</p>" +
                "<p>Nadomestni strežnik plačil s kartico ne sprejema; naročilo ostane neplačano.</p>" +
                "<p><a href=\"belrira://print/cancel\">Nazaj v aplikacijo</a></p>")
    }

    pages.get("reset-password/{token}") { req ->
        val (userId, expires) = store.resetTokens[req.param("token")] ?: throw HttpError(404, "Povezava ni veljavna.")
        if (expires.isBefore(store.now())) throw HttpError(410, "Povezava je potekla.")
        page("Novo geslo", "<p>Račun: ${escape(store.users[userId]?.str("email").orEmpty())}</p>" +
            "<form method=\"post\"><input type=\"password\" name=\"password\" minlength=\"8\" required> <button>Shrani</button></form>")
    }

    pages.post("reset-password/{token}") { req ->
        val token = req.param("token")
        val (userId, expires) = store.resetTokens[token] ?: throw HttpError(404, "Povezava ni veljavna.")
        if (expires.isBefore(store.now())) throw HttpError(410, "Povezava je potekla.")
        val password = StubRequest.parseQuery(req.body.toString(Charsets.UTF_8))["password"].orEmpty()
        if (password.length < 8) return@post page("Novo geslo", "<p>Geslo mora imeti vsaj 8 znakov.</p>")
        store.passwords[userId] = password
        store.resetTokens.remove(token)
        store.revokeUser(userId)
        page("Geslo je spremenjeno", "<p>Zdaj se lahko prijavite z novim geslom.</p>")
    }
}
