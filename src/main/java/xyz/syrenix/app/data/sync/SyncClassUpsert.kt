/*
 * Writes a server StructureResponse into local storage through the repository's dao, with one
 * upsert call per content section. Each non-empty list is mapped to entities and upserted. Empty
 * lists are skipped, so those sections are neither written nor cleared. Academic classes are read
 * before they are written, so that counts the server sends as zero can keep their stored values.
 */
package xyz.syrenix.app.data.sync

import xyz.syrenix.app.data.local.CategorySubjectCrossRef
import xyz.syrenix.app.data.remote.StructureResponse

internal suspend fun SyncRepository.upsertSyncedStructure(structure: StructureResponse) {
    if (structure.academicClasses.isNotEmpty()) {
        // Each class slug gets its own DAO lookup, and this runs before upsertClasses overwrites
        // the rows. A slug with no stored row maps to null.
        val existingClasses = structure.academicClasses.associate { dto ->
            dto.slug to dao.getClassBySlug(dto.slug)
        }
        // A server count of 0 or below is replaced. For example, mcqsCount 0 with a stored 40
        // gives 40, and with no stored row gives 0. A positive server count such as 12 is kept.
        dao.upsertClasses(
            structure.academicClasses.map { dto ->
                val existing = existingClasses[dto.slug]
                // Counts the server reports as zero fall back to the locally stored ones.
                dto.toEntity().copy(
                    subjectsCount = dto.subjectsCount.takeIf { it > 0 } ?: existing?.subjectsCount ?: 0,
                    mcqsCount = dto.mcqsCount.takeIf { it > 0 } ?: existing?.mcqsCount ?: 0,
                    questionBanksCount = dto.questionBanksCount.takeIf { it > 0 } ?: existing?.questionBanksCount ?: 0,
                    notesCount = dto.notesCount.takeIf { it > 0 } ?: existing?.notesCount ?: 0
                )
            }
        )
    }
    if (structure.categories.isNotEmpty()) {
        dao.upsertCategories(structure.categories.map { it.toEntity() })
    }
    if (structure.subjects.isNotEmpty()) {
        dao.upsertSubjects(structure.subjects.map { it.toEntity() })
    }
    if (structure.categorySubjects.isNotEmpty()) {
        dao.upsertCategorySubjects(
            structure.categorySubjects.map {
                // Links are built directly from the category and subject IDs in the response,
                // without a toEntity conversion.
                CategorySubjectCrossRef(
                    categoryId = it.categoryId,
                    subjectId = it.subjectId
                )
            }
        )
    }
    if (structure.chapters.isNotEmpty()) {
        dao.upsertChapters(structure.chapters.map { it.toEntity() })
    }
    if (structure.questionBanks.isNotEmpty()) {
        dao.upsertQuestionBanks(structure.questionBanks.map { it.toEntity() })
    }
    if (structure.modelTests.isNotEmpty()) {
        dao.upsertModelTests(structure.modelTests.map { it.toEntity() })
    }
    if (structure.liveExams.isNotEmpty()) {
        dao.upsertLiveExams(structure.liveExams.map { it.toEntity() })
    }
    if (structure.syllabuses.isNotEmpty()) {
        dao.upsertSyllabuses(structure.syllabuses.map { it.toEntity() })
    }
    if (structure.videos.isNotEmpty()) {
        dao.upsertVideos(structure.videos.map { it.toEntity() })
    }
    if (structure.courses.isNotEmpty()) {
        dao.upsertCourses(structure.courses.map { it.toEntity() })
    }
    if (structure.blogs.isNotEmpty()) {
        dao.upsertBlogs(structure.blogs.map { it.toEntity() })
    }
}
