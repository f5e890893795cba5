package uk.belrira.app.ui.chat

/** Akcije za izbiro priponk v klepetu. */
class ChatAttachmentPicker(
    val isCameraAvailable: Boolean,
    val takePhoto: () -> Unit,
    val recordVideo: () -> Unit,
    val pickFromGallery: () -> Unit,
    val pickFiles: () -> Unit,
)
