/*
 * Lists the locally stored question banks that belong to the active class, with a category filter.
 * `activeClassCategories` turns the active class slug from the app prefs into that class's
 * categories. The screen keeps only banks whose `categoryId` is among them, then derives the
 * filter options from the categories that still have banks. The chosen filter lives in
 * `selectedCategoryId`, where null means all. Tapping a card passes only the bank id to
 * `onBankSelected`.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LibraryBooks
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import xyz.syrenix.app.SyreNixApp
import xyz.syrenix.app.data.local.CategoryEntity
import xyz.syrenix.app.data.local.T20Dao
import xyz.syrenix.app.ui.components.T20EmptyStateCard
import xyz.syrenix.app.ui.components.T20FilterRow
import xyz.syrenix.app.ui.components.T20SurfaceCard
import xyz.syrenix.app.ui.components.T20TopBar

/**
 * Categories of the active class, empty until they are read. A slug the classes table doesn't
 * hold (such as "all") keeps every category.
 */
@Composable
internal fun activeClassCategories(dao: T20Dao): List<CategoryEntity> {
    // Casting throws ClassCastException if the application object is not a `SyreNixApp`.
    val app = LocalContext.current.applicationContext as SyreNixApp
    // Keyed on `dao`, so recomposition reuses the same flow instead of resubscribing. `combine`
    // waits until both the prefs-derived flow and the category flow have emitted, and each later
    // emission from either side refilters.
    val categories by remember(dao) {
        // Each prefs emission looks the class up by slug again. An unknown slug gives null, and a
        // null class keeps every category.
        app.prefs.state.map { dao.getClassBySlug(it.activeClassSlug) }
            .combine(dao.observeAllCategories()) { activeClass, all ->
                all.filter { activeClass == null || it.academicClassId == activeClass.id }
            }
    }.collectAsState(initial = emptyList())
    // This is an empty list on the first frames, before both flows have emitted.
    return categories
}

/** The synced question banks of the active class, filtered by category. */
@Composable
fun QuestionBankListScreen(dao: T20Dao, onOpenDrawer: () -> Unit, onBankSelected: (Int) -> Unit) {
    // While `categories` is still empty, `banks` is empty too, so the empty-state card shows
    // during the first load.
    val categories = activeClassCategories(dao)
    val allBanks by remember(dao) { dao.observeAllQuestionBanks() }.collectAsState(initial = emptyList())
    // A bank row survives only if its `categoryId` matches an active category. A bank stored under
    // two categories stays as two rows here.
    val banks = allBanks.filter { bank -> categories.any { it.id == bank.categoryId } }
    // Only categories that have at least one surviving bank become filter options.
    val bankCategories = categories.filter { cat -> banks.any { it.categoryId == cat.id } }
    // `rememberSaveable` keeps the chosen filter across configuration changes. Null stands for
    // "all".
    var selectedCategoryId by rememberSaveable { mutableStateOf<Int?>(null) }
    // A bank stored under several categories is listed once under "all".
    val shown = remember(banks, selectedCategoryId) {
        // Example: bank 7 stored under categories 2 and 3 gives rows (7,2) and (7,3). "All" keeps
        // only the first row for id 7, while filter 3 shows (7,3).
        if (selectedCategoryId == null) banks.distinctBy { it.id } else banks.filter { it.categoryId == selectedCategoryId }
    }

    Column(Modifier.fillMaxSize()) {
        // The count follows the current filter, not the full bank list.
        T20TopBar("প্রশ্নব্যাংক", "বোর্ড ও বাছাই করা প্রশ্ন • ${shown.size}টি", onOpenDrawer = onOpenDrawer)
        LazyColumn(
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // With a single category, filtering would change nothing, so the row is hidden.
            if (bankCategories.size > 1) {
                item {
                    T20FilterRow(
                        options = listOf<Int?>(null) + bankCategories.map { it.id },
                        selected = selectedCategoryId,
                        label = { id -> bankCategories.firstOrNull { it.id == id }?.name ?: "সব" },
                        onSelect = { selectedCategoryId = it }
                    )
                }
            }
            // This also shows while the flows are still loading.
            if (shown.isEmpty()) {
                item {
                    T20EmptyStateCard(
                        title = "কোনো প্রশ্নব্যাংক নেই",
                        message = "এই শ্রেণির কোনো প্রশ্নব্যাংক অফলাইনে সেভ নেই। সিঙ্ক করে আবার দেখুন।",
                        icon = Icons.Default.LibraryBooks
                    )
                }
            }
            // The key pairs id with `categoryId`, which matches how rows are formed: one per bank
            // per category.
            items(shown, key = { "${it.id}_${it.categoryId}" }) { bank ->
                T20SurfaceCard(onClick = { onBankSelected(bank.id) }) {
                    Text(bank.name, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleSmall)
                    // Null and blank descriptions are both skipped.
                    if (!bank.description.isNullOrBlank()) {
                        Text(bank.description, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                    }
                    // Every shown bank passed the category filter, so this lookup finds a category
                    // and the badge is drawn.
                    categories.firstOrNull { it.id == bank.categoryId }?.let {
                        Text(it.name, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.primary)
                    }
                }
            }
        }
    }
}
