/*
 * Supplies the body of a lazy-list item on the self-test screen: a card with rounded corners and
 * the surface colour, whose content is SelfTestCardContent. The class holds no logic of its own.
 * It carries the coroutine scope, chapter list, data access object, question count, unseen-only
 * flag, chapter selection, answer selections, empty notice, submitted flag, countdown and active
 * questions, and passes all eleven on unchanged. Most of these are mutable state holders, so the
 * card content shares them with every other holder of the same objects.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.unit.dp

import kotlinx.coroutines.CoroutineScope

import xyz.syrenix.app.data.local.ChapterEntity
import xyz.syrenix.app.data.local.McqQuestionEntity
import xyz.syrenix.app.data.local.T20Dao

internal class SelfTestScreenItemLambda(
    private val scope: CoroutineScope,
    private val chapters: State<List<ChapterEntity>>,
    private val dao: T20Dao,
    private val questionCount: MutableIntState,
    private val unseenOnly: MutableState<Boolean>,
    private val selectedChapterIds: SnapshotStateList<Int>,
    private val selections: SnapshotStateMap<Int, String>,
    private val emptyNotice: MutableState<Boolean>,
    private val submitted: MutableState<Boolean>,
    private val secondsLeft: MutableIntState,
    private val activeQuestions: MutableState<List<McqQuestionEntity>>,
) {
    /**
     * The card's colour is read from MaterialTheme when the card composes, so it follows theme
     * changes.
     */
    @Composable
    operator fun LazyItemScope.invoke() = Card(
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)
    ) { SelfTestCardContent(scope, chapters, dao, questionCount, unseenOnly, selectedChapterIds, selections, emptyNotice, submitted, secondsLeft, activeQuestions) }
}
