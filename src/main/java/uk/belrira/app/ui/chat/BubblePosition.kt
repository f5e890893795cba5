package uk.belrira.app.ui.chat

/** Lega v skupini zaporednih sporočil istega pošiljatelja. */
enum class BubblePosition { SINGLE, FIRST, MIDDLE, LAST }
