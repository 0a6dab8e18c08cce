/*
 * Renders one lazy-list item as a full-width card with rounded corners whose whole body is
 * CreatePlanCard, passing along every value this class was built with. The class has no logic of
 * its own. Form state lives in the MutableState and SnapshotStateList holders passed in, so
 * anything CreatePlanCard writes to them is seen by whoever owns those same holders. The plain
 * values (isSubmitting and the subject and category lists) are fixed per instance, so the caller
 * must build a new item to change them.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import xyz.syrenix.app.data.remote.SimpleSubjectDto
import xyz.syrenix.app.data.remote.TrackerCreatePlanRequest

/**
 * The plain lists and isSubmitting are read as they were when the item was built, while every
 * MutableState and SnapshotStateList here is a shared reference and not a copy.
 */
internal class SimpleTrackerSetupCardItem(
    private val availableSubjects: List<SimpleSubjectDto>,
    private val isSubmitting: Boolean,
    private val onCreatePlan: Function1<TrackerCreatePlanRequest, Unit>,
    private val title: MutableState<String>,
    private val daysUntilExam: MutableState<Int>,
    private val dailyMinutes: MutableState<Int>,
    private val categories: List<String>,
    private val filteredSubjects: List<SimpleSubjectDto>,
    private val selectedSubjectIds: SnapshotStateList<Int>,
    private val selectedChapterIds: SnapshotStateList<Int>,
    private val searchQuery: MutableState<String>,
    private val selectedCategory: MutableState<String>,
    private val expandedSubjectId: MutableState<Int?>,
    private val parentName: MutableState<String>,
    private val parentPhone: MutableState<String>,
    private val parentPin: MutableState<String>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // Card only supplies full width, 20.dp corners and the theme surface colour; all fields
        // and actions come from CreatePlanCard.
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(20.dp),
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
            content = { CreatePlanCard(
                availableSubjects,
                isSubmitting,
                onCreatePlan,
                title,
                daysUntilExam,
                dailyMinutes,
                categories,
                filteredSubjects,
                selectedSubjectIds,
                selectedChapterIds,
                searchQuery,
                selectedCategory,
                expandedSubjectId,
                parentName,
                parentPhone,
                parentPin,
            ) },
        )
    }

}
