package xyz.syrenix.app.data.remote

/**
 * A chapter inside SimpleSubjectDto.chapters.
 */
data class SimpleChapterDto(
    val id: Int,
    val name: String,
)
