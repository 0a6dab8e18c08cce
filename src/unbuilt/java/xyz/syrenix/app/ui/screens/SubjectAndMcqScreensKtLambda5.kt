/*
 * Stores the arguments for one call of subjectAndMcqScreensContent and replays that call when
 * invoked with a composer and change flags, so the call can be passed around as a two-argument
 * function.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.runtime.Composer

class SubjectAndMcqScreensKtLambda5(
    val index: Int,
    val label: String,
    val options: List<String>,
    val question: String,
    val optionA: String,
    val optionB: String,
    val selected: Boolean,
    val expanded: Boolean,
    val onClick: (McqFilterDifficulty) -> Unit,
    val onDismiss: () -> Unit,
    val mask1: Int,
    val mask2: Int,
) : Function2<Composer?, Int, Unit> {
    override fun invoke(composer: Composer?, changed: Int) {
        // Arguments pass through in constructor order with composer and changed appended last;
        // nothing here checks or transforms them.
        subjectAndMcqScreensContent(index, label, options, question, optionA, optionB, selected, expanded, onClick, onDismiss, mask1, mask2, composer, changed)
    }
}
