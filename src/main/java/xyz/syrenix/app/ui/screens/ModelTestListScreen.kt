/*
 * Lists the synced model tests whose category belongs to the active class. A card that opens the
 * self test is always placed first. All model tests are observed, then filtered against
 * activeClassCategories on each recomposition, so the count in the top bar always matches the list
 * below it. Tapping a test passes its id to onOpenTest.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Quiz
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import xyz.syrenix.app.data.local.T20Dao
import xyz.syrenix.app.ui.components.T20EmptyStateCard
import xyz.syrenix.app.ui.components.T20SurfaceCard
import xyz.syrenix.app.ui.components.T20TopBar
import xyz.syrenix.app.ui.theme.T20Purple

/** The synced model tests of the active class, below the way into the self test. */
@Composable
fun ModelTestListScreen(
    dao: T20Dao,
    onOpenDrawer: () -> Unit,
    onOpenTest: (Int) -> Unit,
    onSelfTest: () -> Unit,
) {
    val categories = activeClassCategories(dao)
    // The flow is remembered per dao so it is not recreated on every recomposition; the list is
    // empty until the first emission.
    val allTests by remember(dao) { dao.observeAllModelTests() }.collectAsState(initial = emptyList())
    // A test is kept only if its categoryId matches one of the active class's categories. With no
    // categories, the list is empty and the empty card shows.
    val tests = allTests.filter { mt -> categories.any { it.id == mt.categoryId } }

    Column(Modifier.fillMaxSize()) {
        T20TopBar("মডেল টেস্ট", "${tests.size}টি মডেল টেস্ট অফলাইনে", onOpenDrawer = onOpenDrawer)
        LazyColumn(
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // The self-test card comes before the empty-state card, so it stays reachable when no
            // model test is saved.
            item {
                T20SurfaceCard(onClick = onSelfTest) {
                    Text("অফলাইন সেল্ফ টেস্ট", fontWeight = FontWeight.Bold, color = T20Purple, style = MaterialTheme.typography.titleSmall)
                    Text("অধ্যায় ও প্রশ্নসংখ্যা বেছে নিজের পরীক্ষা তৈরি করুন", style = MaterialTheme.typography.bodySmall)
                }
            }
            if (tests.isEmpty()) {
                item {
                    T20EmptyStateCard(
                        title = "কোনো মডেল টেস্ট নেই",
                        message = "এই শ্রেণির কোনো মডেল টেস্ট অফলাইনে সেভ নেই। সিঙ্ক করে আবার দেখুন।",
                        icon = Icons.Default.Quiz
                    )
                }
            }
            // Items are keyed by test id so each row keeps its identity when the filtered list
            // changes.
            items(tests, key = { it.id }) { mt ->
                T20SurfaceCard(onClick = { onOpenTest(mt.id) }) {
                    Text(mt.name, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleSmall)
                    // Only a description that is neither null nor blank gets its own line.
                    if (!mt.description.isNullOrBlank()) {
                        Text(mt.description, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                    }
                    // Shows the test's marks and duration as stored, with no conversion.
                    Text("${mt.marks} নম্বর • ${mt.duration} মিনিট", style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.primary)
                }
            }
        }
    }
}
