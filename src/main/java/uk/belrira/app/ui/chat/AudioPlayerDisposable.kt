/*
 * Releases the wrapped AudioPlayback when Compose disposes the effect that returned this.
 */
package uk.belrira.app.ui.chat

import androidx.compose.runtime.DisposableEffectResult

class AudioPlayerDisposable(
    private val player: AudioPlayback,
) : DisposableEffectResult {
    override fun dispose() {
        player.release()
    }
}
