package xyz.syrenix.app.ui.screens

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Article
import androidx.compose.material.icons.filled.WorkspacePremium
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import xyz.syrenix.app.data.local.T20Dao
import xyz.syrenix.app.ui.components.T20EmptyStateCard
import xyz.syrenix.app.ui.components.T20SurfaceCard
import xyz.syrenix.app.ui.components.T20TopBar

/**
 * Lists courses from the DAO and shows an empty-state card when there are none. The button only
 * shows a toast.
 */
@Composable
fun CoursesScreen(dao: T20Dao, onOpenDrawer: () -> Unit) {
    // Until the first list arrives from the DAO, courses is the empty initial value, so the
    // empty-state card shows briefly even when rows exist.
    val courses by dao.observeCourses().collectAsState(initial = emptyList())
    val context = LocalContext.current

    Column(modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
        T20TopBar(
            title = "কোর্সসমূহ (Courses)",
            subtitle = "SYRENIX প্রিমিয়াম ব্যাচ ও কোর্স",
            onOpenDrawer = onOpenDrawer
        )

        if (courses.isEmpty()) {
            T20EmptyStateCard(
                title = "কোনো কোর্স পাওয়া যায়নি",
                message = "নতুন কোর্স যুক্ত হলে এখানে দেখতে পারবেন।",
                icon = Icons.Default.WorkspacePremium
            )
        } else {
            LazyColumn(
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(14.dp)
            ) {
                // Keys must be unique across the list; two courses sharing an id make LazyColumn
                // throw. Stable ids also keep each card's state when the list reorders.
                items(courses, key = { it.id }) { course ->
                    T20SurfaceCard {
                        Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                                Box(modifier = Modifier.size(56.dp).clip(RoundedCornerShape(18.dp)).background(MaterialTheme.colorScheme.primaryContainer), contentAlignment = Alignment.Center) {
                                    // The icon is decorative; the title beside it carries the
                                    // meaning, so screen readers skip it.
                                    Icon(Icons.Default.WorkspacePremium, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
                                }
                                Column(verticalArrangement = Arrangement.spacedBy(3.dp)) {
                                    Text(course.title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Black)
                                    Text(course.subtitle, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                                }
                            }
                            Text(course.description, style = MaterialTheme.typography.bodyMedium)
                            val duration = "বিষয়: ${course.subjects}"
                            Text("${course.instructor} • ${course.status} • $duration", style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
                            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), modifier = Modifier.fillMaxWidth()) {
                                Button(
                                    onClick = {
                                        Toast.makeText(context, "🔔 আপনাকে ${course.title} কোর্স সম্পর্কে নোটিফাই করা হবে", Toast.LENGTH_SHORT).show()
                                    },
                                    modifier = Modifier.weight(1f)
                                ) {
                                    Text("বিস্তারিত")
                                }
                            }
                        }
                    }
                }
                // Adds 92dp of scrollable space after the last card, beyond the 16dp content
                // padding, so the final card can scroll higher than the bottom edge.
                item { Spacer(Modifier.height(92.dp)) }
            }
        }
    }
}

/**
 * Lists blogs from the DAO. Tapping a card passes its id to onOpenBlog.
 */
@Composable
fun BlogsScreen(dao: T20Dao, onOpenDrawer: () -> Unit, onOpenBlog: (Int) -> Unit) {
    val blogs by dao.observeBlogs().collectAsState(initial = emptyList())

    Column(modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
        T20TopBar(
            title = "ব্লগ ও সাজেশন",
            subtitle = "অফলাইন রিডিং",
            onOpenDrawer = onOpenDrawer
        )

        if (blogs.isEmpty()) {
            T20EmptyStateCard(
                title = "কোনো ব্লগ পাওয়া যায়নি",
                message = "সর্বশেষ সাজেশন ও টিপস পেতে ইন্টারনেটে যুক্ত হয়ে সিঙ্ক করুন।",
                icon = Icons.Default.Article
            )
        } else {
            LazyColumn(
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // Same uniqueness rule as the course list: a duplicate blog id throws.
                items(blogs, key = { it.id }) { blog ->
                    T20SurfaceCard(onClick = { onOpenBlog(blog.id) }) {
                        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                            Text(blog.title, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Black)
                            Text(blog.author, style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.primary)
                            // Caps the excerpt at three lines and ends it with an ellipsis, so
                            // long excerpts don't stretch the card.
                            Text(blog.excerpt, style = MaterialTheme.typography.bodyMedium, maxLines = 3, overflow = TextOverflow.Ellipsis)
                        }
                    }
                }
                // Same 92dp trailing space as the courses list, kept so both screens end alike.
                item { Spacer(Modifier.height(92.dp)) }
            }
        }
    }
}
