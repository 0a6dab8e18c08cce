/*
 * Renders the live exam at index i as a rounded card in a lazy list. It takes the Composer and the
 * change mask directly, so it can skip its body when the caller's bits and the composer allow it.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.unit.dp
import xyz.syrenix.app.data.local.LiveExamEntity

class LiveExamCardItemContent(
    private val items: List<LiveExamEntity>,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        i: Int,
        composer: Composer,
        changed: Int,
    ) {
        // Starts from the caller's mask and adds bits only for inputs the caller did not report.
        var dirty = changed
        // Bits 0x6 are unset, so ask the composer: 4 means the scope changed, 2 means it is
        // unchanged.
        if ((changed and 0x6) == 0) {
            dirty = dirty or if (composer.changed(scope)) 4 else 2
        }
        if ((changed and 0x30) == 0) {
            // Likewise for the index, 32 means changed and 16 means unchanged.
            dirty = dirty or if (composer.changed(i)) 32 else 16
        }
        // Skip when neither the scope nor the index changed
        if ((dirty and 0x93) == 0x92 && composer.skipping) {
            // The skip needs bits 0x2, 0x10 and 0x80 set and 0x1 clear.
            composer.skipToGroupEnd()
        } else {
            val exam = items[i]
            Card(shape = RoundedCornerShape(14.dp)) {
                LiveExamCardContent(exam)
            }
        }
    }
}
