package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Article
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import xyz.syrenix.app.data.local.BlogEntity
import xyz.syrenix.app.data.local.T20Dao
import xyz.syrenix.app.ui.components.RichContentView
import xyz.syrenix.app.ui.components.T20EmptyStateCard
import xyz.syrenix.app.ui.components.T20TopBar

// Loads one blog into state and shows its title bar, and either an empty-state card
// or the scrollable article.
@Composable
fun BlogDetailScreen(blogId: Int, dao: T20Dao, onBack: () -> Unit) {
    val state = remember { mutableStateOf<BlogEntity?>(null) }
    // Restarts on each new blogId. The remembered state has no key, so the previous blog stays on
    // screen until the new lookup returns.
    LaunchedEffect(blogId) { state.value = dao.getBlog(blogId) }
    Column(modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
        val item = state.value
        T20TopBar(item?.title ?: "ব্লগ", onBack = onBack)
        // The state is null both while loading and when no blog came back, so the empty-state card
        // also shows briefly before a found blog appears.
        if (item == null) T20EmptyStateCard("ব্লগ পাওয়া যায়নি", "অনুগ্রহ করে আবার চেষ্টা করুন।", Icons.Default.Article) else Column(modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp).navigationBarsPadding()) {
            // The spacer sits inside the same branch so a blog without an image gets no leading
            // gap.
            if (!item.image.isNullOrBlank()) { AsyncImage(item.image, item.title, modifier = Modifier.fillMaxWidth().height(200.dp).clip(RoundedCornerShape(16.dp)), contentScale = ContentScale.Crop); Spacer(Modifier.height(14.dp)) }
            Text(item.title, fontWeight = FontWeight.ExtraBold, style = MaterialTheme.typography.headlineSmall)
            HorizontalDivider(modifier = Modifier.padding(vertical = 12.dp))
            RichContentView(item.body, fontSize = 15.5f)
        }
    }
}
