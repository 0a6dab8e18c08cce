/*
 * A reusable click handler: invoking it switches the shared subView state to the merit view for
 * its subject.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.runtime.MutableState
import xyz.syrenix.app.data.local.SubjectEntity

internal class SubjectMeritAction(
    private val subject: SubjectEntity,
    private val subView: MutableState<LiveExamSubView>,
) : () -> Unit {
    override fun invoke() {
        subView.value = LiveExamSubView.SubjectMerit(subject)
    }
}
