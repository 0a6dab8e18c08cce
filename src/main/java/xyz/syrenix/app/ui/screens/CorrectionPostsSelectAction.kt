/*
 * Click handler that marks one summary post as selected by writing it into shared selection state;
 * calling it again just rewrites the same value.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.runtime.MutableState
import xyz.syrenix.app.data.remote.CorrectionPostSummaryDto

internal class CorrectionPostsSelectAction(
    private val post: CorrectionPostSummaryDto,
    private val selectedPost: MutableState<CorrectionPostSummaryDto?>
) : Function0<Unit> {
    override fun invoke() {
        selectedPost.value = post
    }
}
