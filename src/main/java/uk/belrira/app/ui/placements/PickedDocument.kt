package uk.belrira.app.ui.placements

/// Wybrany załącznik (nazwa, typ MIME, zawartość).
internal class PickedDocument(val name: String, val mimeType: String, val bytes: ByteArray)
