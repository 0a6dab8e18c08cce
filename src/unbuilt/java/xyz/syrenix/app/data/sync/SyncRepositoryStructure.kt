/*
 * Writes a structure response into the local database with one upsert per non-empty list, skipping
 * empty lists so they leave stored rows unchanged. Classes are merged with their stored rows so
 * counts that arrive as zero keep their stored values. Every other list is mapped straight to
 * entities.
 */
package xyz.syrenix.app.data.sync

import xyz.syrenix.app.data.local.CategorySubjectCrossRef
import xyz.syrenix.app.data.remote.StructureResponse

/**
 * Writes each non-empty slice of a structure response into the local database.
 */
internal suspend fun SyncRepository.syncStructure(structure: StructureResponse) {
    if (structure.academicClasses.isNotEmpty()) {
        // Stored classes by slug, so counts the response reports as zero keep their stored value.
        val preExisting = structure.academicClasses
            .associate { it.slug to dao.getClassBySlug(it.slug) }
        // The stored rows are all read before this upsert, so each prev value is the state from
        // before this sync.
        dao.upsertClasses(
            structure.academicClasses.map { dto ->
                val prev = preExisting[dto.slug]
                // A positive count from the response wins; otherwise the stored value is kept, or
                // 0 for a new class. For example, a response count of 0 with 12 stored gives 12,
                // while a response count of 5 gives 5.
                val resolvedSubjects = if (dto.subjectsCount > 0) dto.subjectsCount
                else if (prev != null) prev.subjectsCount else 0
                toEntity(dto).copy(
                    subjectsCount = resolvedSubjects,
                    mcqsCount = if (dto.mcqsCount > 0) dto.mcqsCount
                    else if (prev != null) prev.mcqsCount else 0,
                    questionBanksCount = if (dto.questionBanksCount > 0) dto.questionBanksCount
                    else if (prev != null) prev.questionBanksCount else 0,
                    notesCount = if (dto.notesCount > 0) dto.notesCount
                    else if (prev != null) prev.notesCount else 0,
                )
            },
        )
    }
    if (structure.categories.isNotEmpty()) dao.upsertCategories(structure.categories.map { it.toEntity() })
    if (structure.subjects.isNotEmpty()) dao.upsertSubjects(structure.subjects.map { it.toEntity() })
    if (structure.categorySubjects.isNotEmpty()) {
        // Each category-subject pair becomes a cross-reference row built from the two ids.
        dao.upsertCategorySubjects(structure.categorySubjects.map {
            CategorySubjectCrossRef(it.categoryId, it.subjectId)
        })
    }
    if (structure.chapters.isNotEmpty()) {
        dao.upsertChapters(structure.chapters.map { it.toEntity() })
    }
    if (structure.questionBanks.isNotEmpty()) {
        dao.upsertQuestionBanks(structure.questionBanks.map { it.toEntity() })
    }
    // The same rule holds down to blogs: an empty list never deletes existing rows.
    if (structure.modelTests.isNotEmpty()) dao.upsertModelTests(structure.modelTests.map { it.toEntity() })
    if (structure.liveExams.isNotEmpty()) dao.upsertLiveExams(structure.liveExams.map { it.toEntity() })
    if (structure.videos.isNotEmpty()) dao.upsertVideos(structure.videos.map { it.toEntity() })
    if (structure.courses.isNotEmpty()) dao.upsertCourses(structure.courses.map { it.toEntity() })
    if (structure.blogs.isNotEmpty()) dao.upsertBlogs(structure.blogs.map { it.toEntity() })
}
