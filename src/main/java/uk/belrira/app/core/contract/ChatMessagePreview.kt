/*
 * Builds a one-line preview of a chat message, giving a retraction notice, its trimmed text or a
 * label for its kind.
 */
package uk.belrira.app.core.contract

object ChatMessagePreview {
    fun text(message: ChatMessageDTO, maxChars: Int = 80): String {
        if (message.deletedAt != null) return "Sporočilo je umaknjeno"
        // Runs of whitespace, newlines included, collapse to single spaces, and a null body counts
        // as empty.
        val collapsed = message.body.orEmpty().replace(Regex("\\s+"), " ").trim()
        if (collapsed.isNotEmpty()) {
            return if (collapsed.length > maxChars) {
                // With maxChars 80, 79 characters plus the ellipsis make 80.
                collapsed.take(maxChars - 1) + "…"
            } else {
                collapsed
            }
        }
        return when (message.kind) {
            "text", "system" -> ""
            else -> {
                val base =
                    when (message.kind) {
                        "image" -> "📷 Slika"
                        "video" -> "🎬 Video"
                        "audio" -> "🎤 Glasovno sporočilo"
                        else -> "📎 Datoteka"
                    }
                val count = message.attachments.size
                // Two attachments give the label followed by "(2)".
                if (count > 1) "$base ($count)" else base
            }
        }
    }
}
