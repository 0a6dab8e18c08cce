package xyz.syrenix.app.ui.screens

import androidx.compose.runtime.MutableState

import xyz.syrenix.app.data.local.SubjectEntity

/** Click handler that selects the given subject. */
internal fun selectSubjectAction(
    subject: SubjectEntity,
    selectedSubjectIdState: MutableState<Int?>,
): () -> Unit = { selectedSubjectIdState.value = subject.id }
