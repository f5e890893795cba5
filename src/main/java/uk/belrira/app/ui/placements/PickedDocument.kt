package uk.belrira.app.ui.placements

/// Wybrany załącznik (nazwa, typ MIME, zawartość).
private class PickedDocument(val name: String, val mimeType: String, val bytes: ByteArray)
