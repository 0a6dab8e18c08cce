/*
 * Renders one course from a held list as a rounded card inside a lazy list item, passing the
 * stored context on to the card content.
 */
package xyz.syrenix.app.ui.screens

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import xyz.syrenix.app.data.local.CourseEntity

class CourseCardItem(private val items: List<CourseEntity>, private val context: Context) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        // An index outside the list throws IndexOutOfBoundsException.
        val item = items[index]
        Card(shape = RoundedCornerShape(18.dp)) { CourseCardContent(item, context) }
    }
}
