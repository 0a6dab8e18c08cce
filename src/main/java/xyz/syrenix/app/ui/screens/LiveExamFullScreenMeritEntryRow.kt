/*
 * Draws one merit list row: the entry at the given index goes to MeritEntryRowCard together with
 * the response's marks, which every row receives.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import xyz.syrenix.app.data.remote.MeritEntryDto
import xyz.syrenix.app.data.remote.MeritListResponse

class LiveExamFullScreenMeritEntryRow(
    private val items: List<MeritEntryDto>,
    private val response: MeritListResponse
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        MeritEntryRowCard(items[index], response.marks)
    }
}
