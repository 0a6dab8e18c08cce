package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import xyz.syrenix.app.data.local.MistakeCardEntity
import xyz.syrenix.app.ui.theme.T20Indigo

/** The source badge of a mistake card: where the mistake was made (bank, test, exam name). */
internal class RevisionSurfaceContent(private val entity: MistakeCardEntity) {
    @Composable
    operator fun invoke() {
        Text(
            text = entity.sourceLabel,
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
            color = T20Indigo,
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}
