/*
 * Wraps one subject as a no-argument callback that passes its id to onOpenSubject.
 */
package xyz.syrenix.app.ui.screens

import xyz.syrenix.app.data.local.SubjectEntity

internal class OpenSubjectAction(
    private val onOpenSubject: (Int) -> Unit,
    private val subj: SubjectEntity,
) : () -> Unit {
    override operator fun invoke() {
        onOpenSubject(subj.id)
    }
}
