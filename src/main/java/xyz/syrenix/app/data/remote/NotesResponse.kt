/*
 * Wraps a list of note DTOs with a total count.
 */
package xyz.syrenix.app.data.remote

data class NotesResponse(
    val total: Int = 0,
    val items: List<NoteDto> = emptyList()
)
