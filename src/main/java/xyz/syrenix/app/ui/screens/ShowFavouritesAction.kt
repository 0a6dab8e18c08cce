package xyz.syrenix.app.ui.screens

import androidx.compose.runtime.MutableState

import xyz.syrenix.app.data.local.SubjectEntity

/** Click handler that switches to the Favourites sub-view for the subject. */
internal fun showFavouritesAction(
    subject: SubjectEntity,
    subViewState: MutableState<LiveExamSubView>,
): () -> Unit = { subViewState.value = LiveExamSubView.Favourites(subject) }
