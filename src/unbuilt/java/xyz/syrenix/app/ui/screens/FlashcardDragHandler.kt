/*
 * Installs horizontal drag detection that moves a flashcard with the finger, using Compose state
 * that the caller holds. Each drag step snaps dragX by that step. A cancelled drag springs dragX
 * back to zero. A finished drag passes the card, haptics and every state holder to
 * flashcardSwipeCompleted.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import xyz.syrenix.app.data.local.T20Dao
import xyz.syrenix.app.data.sync.SyncRepository

// Moves the card with the finger; on release the swipe is evaluated, on cancel the card springs back.
private suspend fun PointerInputScope.flashcardDragHandler(
    scope: CoroutineScope,
    dragX: Animatable<Float, AnimationVector1D>,
    card: FlashcardItem,
    haptics: HapticFeedback,
    masteredCount: MutableIntState,
    syncRepository: SyncRepository,
    dao: T20Dao,
    reviewAgainList: MutableState<List<FlashcardItem>>,
    currentIndex: MutableIntState,
    deck: MutableState<List<FlashcardItem>>,
    isFlipped: MutableState<Boolean>,
    stage: MutableState<String>
) {
        // The gesture callbacks do not suspend, so each Animatable call is launched in scope. This
        // call keeps suspending and handles one gesture after another while the pointer input
        // stays active.
        detectHorizontalDragGestures(
            onHorizontalDrag = { _, dragAmount -> scope.launch { dragDeltaSnap(dragX, dragAmount) } },
            onDragCancel = { scope.launch { resetDragAnimation(dragX) } },
            onDragEnd = {
                scope.launch {
                    // scope is passed along, so the completion step uses the same coroutine scope
                    // as the drag updates.
                    flashcardSwipeCompleted(dragX, card, haptics, scope, masteredCount, syncRepository, dao, reviewAgainList, currentIndex, deck, isFlipped, stage)
                }
            }
        )
}
