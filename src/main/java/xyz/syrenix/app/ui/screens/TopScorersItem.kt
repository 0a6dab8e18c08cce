/*
 * Forwards three shared MutableState holders to the podium card, reading their current values on
 * each composition and writing period changes back, so the state stays with whoever constructed
 * this instance.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import xyz.syrenix.app.data.remote.TopScorerDto

internal class TopScorersItem(
    private val isDark: Boolean,
    private val onNavigate: (String) -> Unit,
    private val scorerPeriod: MutableState<String>,
    private val topScorers: MutableState<List<TopScorerDto>>,
    private val loadingScorers: MutableState<Boolean>
) {

    @Composable
    operator fun invoke(item: LazyItemScope) {
        // Only scorerPeriod is written here; topScorers and loadingScorers are read only.
        LuxuryTopScorersPodiumCard(isDark, scorerPeriod.value, { scorerPeriod.value = it }, topScorers.value, loadingScorers.value, { onNavigate("live_exams") })
    }
}
