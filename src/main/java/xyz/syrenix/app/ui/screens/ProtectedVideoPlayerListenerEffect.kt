/*
 * Wraps protectedVideoPlayerEffect in the function type that DisposableEffect accepts. It captures
 * the player, context, video id, exam callback and the two shared states, so invoke can pass them
 * on together with the effect scope and return the disposable result that call builds.
 */
package xyz.syrenix.app.ui.screens

import android.content.Context
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer

internal class ProtectedVideoPlayerListenerEffect(
    val exoPlayer: ExoPlayer,
    val context: Context,
    val videoId: Int,
    val onStartMcqExam: (() -> Unit)?,
    val showCompletePrompt: MutableState<Boolean>,
    val controlsVisible: MutableState<Boolean>
) : Function1<DisposableEffectScope, DisposableEffectResult> {
    override operator fun invoke(p1: DisposableEffectScope): DisposableEffectResult = protectedVideoPlayerEffect(exoPlayer, context, videoId, onStartMcqExam, showCompletePrompt, controlsVisible, p1)
}
