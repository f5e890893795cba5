/*
 * Gathers the REST client's failures into one sealed IOException hierarchy whose messages are
 * already Slovenian user text, so callers can show e.message directly or match on the subtype.
 */
package uk.belrira.app.core.api

import java.io.IOException

/** Napake REST klienta — sporočila so v slovenščini za neposreden prikaz uporabniku. */
sealed class ApiException(message: String) : IOException(message) {
    class InvalidUrl : ApiException("Neveljaven URL")
    class Unauthorized : ApiException("Seja je potekla. Prijavi se znova.")
    class Server(val code: Int, val serverMessage: String) :
        ApiException("Strežnik ($code): $serverMessage")
    /**
     * Falls back to a generic message when the cause has none.
     */
    class Transport(cause: Throwable) : ApiException(cause.message ?: "Povezava ni uspela.")
    class Decoding(cause: Throwable) : ApiException("Napaka pri branju odgovora: ${cause.message}")
}
