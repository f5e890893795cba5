package uk.belrira.app.core.api

/** Datoteka za večdelni upload. */
data class UploadFile(val field: String, val fileName: String, val mimeType: String, val bytes: ByteArray)
